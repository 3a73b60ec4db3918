/*
 * JPA entity for one row of a tenant's balance history. It records the amount, the reason as an
 * Action, and the balance after the change. The tenant and the user who made the change are loaded
 * lazily. The creation time is filled in when the object is built.
 */
package com.vmops.model;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One change of a tenant's account balance: the amount, why, and the balance after it.
 */
@Entity
@Table(name = "account_balance_changes")
public class AccountBalanceChange implements EntityBase {

    private static final long serialVersionUID = 1L;

    /**
     * Why the balance changed.
     */
    public enum Action {
        /**
         * Stored by name because of EnumType.STRING. Reordering these constants leaves existing
         * rows valid, but renaming one leaves old rows that no longer map to a constant.
         */
        INVOICE_GENERATED, SERVICE_CREDIT, PAYMENT_RECEIVED, CHARGE_BACK
    }

    /**
     * Null until the row is inserted, because the database assigns the value through IDENTITY
     * generation.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Lazy, so the tenant is fetched on first access. Touching it after the persistence session
     * closes can fail.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tenant_id")
    private Tenant tenant;

    @Enumerated(EnumType.STRING)
    @Column(name = "action")
    private Action action;

    /**
     * Up to 19 digits, 4 of them after the point, so 15 are left for the whole part. For example,
     * 1234.5678 fits exactly, while a fifth decimal place is rounded by the database.
     */
    @Column(name = "amount", precision = 19, scale = 4)
    private BigDecimal amount;

    /**
     * The balance after this change is applied. Callers compute and set it; this class never
     * derives it from amount.
     */
    @Column(name = "account_balance", precision = 19, scale = 4)
    private BigDecimal accountBalance;

    @Column(name = "comment")
    private String comment;

    /**
     * Defaults to the moment the object is constructed, not the moment it is saved. Rows built
     * early and saved later carry the earlier time unless setCreatedAt is called.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_at")
    private Date createdAt = new Date();

    /**
     * Lazy like tenant, so it is fetched only when accessed.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "created_by")
    private User createdBy;

    @Override
    public Long getId() {
        return id;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public void setTenant(Tenant tenant) {
        this.tenant = tenant;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(BigDecimal accountBalance) {
        this.accountBalance = accountBalance;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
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
}
