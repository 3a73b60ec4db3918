/*
 * Maps one row of user_usages, one user's usage and spend for one product within a tenant's
 * billing period, as a Hibernate entity. UserUsageDAOImpl loads rows by user id and can keep only
 * those whose rated column is not 1. Unlike TenantUsage, every column but the id has a setter, so
 * callers can fill a new row and then record rating through setSpendToDate and setRated.
 */
package com.vmops.usage.model;

import com.vmops.model.EntityBase;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.apache.commons.lang.ObjectUtils;

/**
 * Usage of one product by a user of a tenant in one billing period, with the spend it was rated at (rated = 1).
 */
@Entity
@Table(name = "user_usages")
public class UserUsage implements EntityBase {

    private static final long serialVersionUID = 1L;

    /**
     * Generated by the database identity column on insert; null before the row is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * A primitive long, so a new instance holds 0 until setUserId is called; the column itself
     * rejects null.
     */
    @Column(name = "user_id", nullable = false)
    private long userId;

    @Column(name = "tenant_id")
    private Long tenantId;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "billing_period_start_date")
    private Date billingPeriodStartDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "billing_period_end_date")
    private Date billingPeriodEndDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "last_updated")
    private Date lastUpdated;

    @Column(name = "billing_period_sequence")
    private Integer billingPeriodSequence;

    @Column(name = "product_id")
    private Long productId;

    @Column(name = "product_type_id")
    private Long productTypeId;

    /**
     * The column keeps four decimal places, with up to 19 digits in all.
     */
    @Column(name = "usage_to_date", precision = 19, scale = 4)
    private BigDecimal usageToDate;

    @Column(name = "usage_unit")
    private String usageUnit;

    @Column(name = "spend_to_date", precision = 19, scale = 4)
    private BigDecimal spendToDate;

    @Column(name = "rated")
    private Integer rated;

    @Override
    public Long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        // The Long argument is unboxed, so passing null throws NullPointerException.
        this.userId = userId;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public Date getBillingPeriodStartDate() {
        return billingPeriodStartDate;
    }

    public void setBillingPeriodStartDate(Date billingPeriodStartDate) {
        this.billingPeriodStartDate = billingPeriodStartDate;
    }

    public Date getBillingPeriodEndDate() {
        return billingPeriodEndDate;
    }

    public void setBillingPeriodEndDate(Date billingPeriodEndDate) {
        this.billingPeriodEndDate = billingPeriodEndDate;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public Integer getBillingPeriodSequence() {
        return billingPeriodSequence;
    }

    public void setBillingPeriodSequence(Integer billingPeriodSequence) {
        this.billingPeriodSequence = billingPeriodSequence;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public Long getProductTypeId() {
        return productTypeId;
    }

    public void setProductTypeId(Long productTypeId) {
        this.productTypeId = productTypeId;
    }

    public BigDecimal getUsageToDate() {
        return usageToDate;
    }

    public void setUsageToDate(BigDecimal usageToDate) {
        this.usageToDate = usageToDate;
    }

    public String getUsageUnit() {
        return usageUnit;
    }

    public void setUsageUnit(String usageUnit) {
        this.usageUnit = usageUnit;
    }

    public BigDecimal getSpendToDate() {
        return spendToDate;
    }

    public void setSpendToDate(BigDecimal spendToDate) {
        this.spendToDate = spendToDate;
    }

    public Integer getRated() {
        return rated;
    }

    /**
     * Takes a primitive int, so rated cannot be set back to null here, though rows loaded from the
     * table may hold null.
     */
    public void setRated(int rated) {
        this.rated = rated;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UserUsage)) {
            return false;
        }
        UserUsage other = (UserUsage) obj;
        // Two usages are equal when user, product, period start, rated flag and spend match; id,
        // tenant, end date, sequence and usage are ignored, and BigDecimal.equals treats 2.0 and
        // 2.00 as different.
        return userId == other.userId && ObjectUtils.equals(productId, other.productId)
                && ObjectUtils.equals(billingPeriodStartDate, other.billingPeriodStartDate)
                && ObjectUtils.equals(rated, other.rated) && ObjectUtils.equals(spendToDate, other.spendToDate);
    }

    @Override
    public int hashCode() {
        // The cast keeps only the low 32 bits of userId; the hash uses just user and product, a
        // subset of the fields equals compares, so equal usages always share it.
        return (int) userId * 31 + ObjectUtils.hashCode(productId);
    }

    @Override
    public String toString() {
        return "UserUsage[id=" + id + ", userId=" + userId + ", productId=" + productId + ", spend=" + spendToDate
                + "]";
    }
}
