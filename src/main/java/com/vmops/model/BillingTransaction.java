/*
 * Maps a row of billing_transactions: a tenant, a billingRefId, the gateway's transaction id, an
 * amount, a status, an external flag, a comment and the creator. The full constructor fills every
 * value known at creation, while the status and the capture time stay changeable through setters.
 * The class does not override equals or hashCode, so instances compare by identity.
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
 * A payment attempt of a tenant against an invoice (billingRefId), with the gateway's transaction id.
 */
@Entity
@Table(name = "billing_transactions")
public class BillingTransaction implements EntityBase {

    private static final long serialVersionUID = 1L;

    /**
     * Outcome of the transaction.
     */
    public enum TransactionStatus {
        SUCCESS, ERROR
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Loaded lazily, so reading the tenant outside an open session may fail.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tenant_id")
    private Tenant tenant;

    @Column(name = "billing_ref_id")
    private Long billingRefId;

    @Column(name = "transaction_id")
    private String transactionId;

    /**
     * The amount is stored with up to 19 digits, 4 of them after the decimal point.
     */
    @Column(name = "amount", precision = 19, scale = 4)
    private BigDecimal amount;

    @Enumerated(EnumType.STRING)
    @Column(name = "status")
    private TransactionStatus status;

    /**
     * Being a primitive, this is false unless the constructor sets it.
     */
    @Column(name = "external", nullable = false)
    private boolean external;

    @Column(name = "comment")
    private String comment;

    /**
     * Null until setCapturedAt is called; no constructor sets it.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "captured_at")
    private Date capturedAt;

    /**
     * Set to the moment the object is built. For a row loaded from the database, the stored value
     * replaces it.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_at")
    private Date createdAt = new Date();

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "created_by")
    private User createdBy;

    public BillingTransaction() {
    }

    /**
     * Neither the id nor capturedAt is set here: the id comes from the database identity column on
     * insert.
     */
    public BillingTransaction(Tenant tenant, Long billingRefId, String transactionId, BigDecimal amount,
            TransactionStatus status, boolean external, String comment, User createdBy) {
        this.tenant = tenant;
        this.billingRefId = billingRefId;
        this.transactionId = transactionId;
        this.amount = amount;
        this.status = status;
        this.external = external;
        this.comment = comment;
        this.createdBy = createdBy;
    }

    @Override
    public Long getId() {
        return id;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public Long getBillingRefId() {
        return billingRefId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public TransactionStatus getStatus() {
        return status;
    }

    /**
     * The status can be changed after creation, for example from ERROR to SUCCESS.
     */
    public void setStatus(TransactionStatus status) {
        this.status = status;
    }

    public boolean isExternal() {
        return external;
    }

    public String getComment() {
        return comment;
    }

    public Date getCapturedAt() {
        return capturedAt;
    }

    public void setCapturedAt(Date capturedAt) {
        this.capturedAt = capturedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * Reads only plain columns, so printing never touches the lazily loaded tenant or creator.
     */
    @Override
    public String toString() {
        return "BillingTransaction[id=" + id + ", transactionId=" + transactionId + ", status=" + status + "]";
    }
}
