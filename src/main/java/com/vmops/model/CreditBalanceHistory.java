/*
 * Maps one row of credit_balance_histories. Each row is an amount posted to a tenant's balance,
 * who posted it, when and why, and the balance that resulted. The constructor fills everything
 * except the id and the resulting balance, which is set afterwards through setCreditBalance.
 * Equality compares the posting's inputs and ignores both the id and the resulting balance. Two
 * postings with the same tenant, time, author, comment and amount are therefore equal.
 */
package com.vmops.model;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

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
 * One posting to a tenant's credit balance and the balance after it.
 */
@Entity
@Table(name = "credit_balance_histories")
public class CreditBalanceHistory implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "tenant_id")
    private Tenant tenant;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_at")
    private Date createdAt;

    @ManyToOne
    @JoinColumn(name = "created_by")
    private User createdBy;

    @Column(name = "comment")
    private String comment;

    /**
     * Both amounts are stored with precision 19 and scale 4: up to 15 digits before the point and
     * 4 after, e.g. 123.4567. BigDecimal keeps these values exact in memory.
     */
    @Column(name = "posted_amount", precision = 19, scale = 4)
    private BigDecimal postedAmount;

    @Column(name = "credit_balance", precision = 19, scale = 4)
    private BigDecimal creditBalance;

    public CreditBalanceHistory() {
    }

    /**
     * Leaves creditBalance null until setCreditBalance is called.
     */
    public CreditBalanceHistory(Tenant tenant, Date createdAt, User createdBy, String comment,
            BigDecimal postedAmount) {
        this.tenant = tenant;
        this.createdAt = createdAt;
        this.createdBy = createdBy;
        this.comment = comment;
        this.postedAmount = postedAmount;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public void setTenant(Tenant tenant) {
        this.tenant = tenant;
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public BigDecimal getPostedAmount() {
        return postedAmount;
    }

    public void setPostedAmount(BigDecimal postedAmount) {
        this.postedAmount = postedAmount;
    }

    public BigDecimal getCreditBalance() {
        return creditBalance;
    }

    public void setCreditBalance(BigDecimal creditBalance) {
        this.creditBalance = creditBalance;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CreditBalanceHistory)) {
            return false;
        }
        CreditBalanceHistory other = (CreditBalanceHistory) obj;
        // BigDecimal.equals also compares scale, so a posted amount of 5.0 does not equal one of
        // 5.00.
        return Objects.equals(tenant, other.getTenant()) && Objects.equals(createdAt, other.getCreatedAt())
                && Objects.equals(createdBy, other.getCreatedBy()) && Objects.equals(comment, other.getComment())
                && Objects.equals(postedAmount, other.getPostedAmount());
    }

    @Override
    public int hashCode() {
        // Hashes the date's millisecond count in place of the Date itself, and keeps null as null.
        // Date.equals also matches on that millisecond value, so equal postings hash alike.
        return Objects.hash(tenant, createdAt == null ? null : createdAt.getTime(), createdBy, comment,
                postedAmount);
    }

    @Override
    public String toString() {
        return "CreditBalanceHistory[id=" + id + ", postedAmount=" + postedAmount + "]";
    }
}
