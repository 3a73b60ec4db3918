/*
 * Maps one row of tenant_usages, a tenant's usage and spend for one product in one billing period,
 * as a Hibernate entity. TenantUsageDAOImpl loads these rows by tenant and can filter on the rated
 * column, and callers record rating through setSpendToDate and setRated. Only spend and rated have
 * setters here; every other column is read as it was loaded.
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
 * Usage of one product by a tenant in one billing period, with the spend it was rated at (rated = 1).
 */
@Entity
@Table(name = "tenant_usages")
public class TenantUsage implements EntityBase {

    private static final long serialVersionUID = 1L;

    /**
     * Assigned by the database identity column on insert, so it is null until the entity is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "tenant_id", nullable = false)
    private Long tenantId;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "billing_period_start_date")
    private Date billingPeriodStartDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "billing_period_end_date")
    private Date billingPeriodEndDate;

    @Column(name = "product_id")
    private Long productId;

    @Column(name = "usage_to_date", precision = 19, scale = 4)
    private BigDecimal usageToDate;

    @Column(name = "spend_to_date", precision = 19, scale = 4)
    private BigDecimal spendToDate;

    /**
     * Rated rows hold 1; the DAO query counts null and every other value as unrated.
     */
    @Column(name = "rated")
    private Integer rated;

    @Override
    public Long getId() {
        return id;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public Date getBillingPeriodStartDate() {
        return billingPeriodStartDate;
    }

    public Date getBillingPeriodEndDate() {
        return billingPeriodEndDate;
    }

    public Long getProductId() {
        return productId;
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
     * Takes a primitive int, so this setter cannot put null back into the field.
     */
    public void setRated(int rated) {
        this.rated = rated;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TenantUsage)) {
            return false;
        }
        TenantUsage other = (TenantUsage) obj;
        // Equality leaves out id and the end date and compares spend with BigDecimal.equals, so
        // 1.5 and 1.50 differ; the hash uses only tenant and product, which equal objects always
        // share.
        return ObjectUtils.equals(tenantId, other.tenantId) && ObjectUtils.equals(productId, other.productId)
                && ObjectUtils.equals(billingPeriodStartDate, other.billingPeriodStartDate)
                && ObjectUtils.equals(rated, other.rated) && ObjectUtils.equals(spendToDate, other.spendToDate);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCode(tenantId) * 31 + ObjectUtils.hashCode(productId);
    }

    @Override
    public String toString() {
        return "TenantUsage[id=" + id + ", tenantId=" + tenantId + ", productId=" + productId + ", spend="
                + spendToDate + "]";
    }
}
