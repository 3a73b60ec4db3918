/*
 * JPA entity holding one account type's credit exposure limit in one currency, with audit fields
 * for who created or last updated it and when. It is the owning side of AccountType's exposure
 * list. It holds the foreign keys to the account type, the currency and the users, and all four
 * are loaded eagerly by JPA's many-to-one default. The class sets none of its timestamps itself,
 * so callers fill them in. It does not override equals, so two instances are equal only when they
 * are the same object.
 */
package com.vmops.model;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The credit exposure limit of an account type in one currency.
 */
@Entity
@Table(name = "account_type_credit_exposures")
public class AccountTypeCreditExposure implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Required (nullable = false). It must point at the AccountType whose list holds this object,
     * or the cascade from that list writes a row linked elsewhere or fails the constraint.
     */
    @ManyToOne
    @JoinColumn(name = "account_type_id", nullable = false)
    private AccountType accountType;

    /**
     * Required as well, so each row names exactly one currency.
     */
    @ManyToOne
    @JoinColumn(name = "currency_id", nullable = false)
    private CurrencyValue currencyValue;

    /**
     * No precision or scale is declared here, so the column size comes from the provider default
     * or the existing schema.
     */
    @Column(name = "credit_exposure_limit")
    private BigDecimal creditExposureLimit;

    /**
     * No default value. It stays null unless the caller sets it before saving.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_at")
    private Date createdAt;

    @ManyToOne
    @JoinColumn(name = "created_by")
    private User createdBy;

    /**
     * Not refreshed automatically on change; callers update it together with updatedBy.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "updated_at")
    private Date updatedAt;

    @ManyToOne
    @JoinColumn(name = "updated_by")
    private User updatedBy;

    public AccountTypeCreditExposure() {
    }

    @Override
    public Long getId() {
        return id;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    public CurrencyValue getCurrencyValue() {
        return currencyValue;
    }

    public void setCurrencyValue(CurrencyValue currencyValue) {
        this.currencyValue = currencyValue;
    }

    public BigDecimal getCreditExposureLimit() {
        return creditExposureLimit;
    }

    public void setCreditExposureLimit(BigDecimal creditExposureLimit) {
        this.creditExposureLimit = creditExposureLimit;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public User getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(User updatedBy) {
        this.updatedBy = updatedBy;
    }
}
