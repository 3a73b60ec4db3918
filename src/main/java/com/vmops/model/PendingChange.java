/*
 * Maps a requested change to a tenant, of payment info or of account type, that waits for approval
 * or rejection. A new instance starts waiting for approval, and the tenant, change type, target
 * values and dates are set through setters. setState changes only the state, so whoever approves
 * or rejects also records when and by whom through the matching setters. Equality uses the target
 * payment info, change type, state and tenant.
 */
package com.vmops.model;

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
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.apache.commons.lang.ObjectUtils;

/**
 * A change of a tenant (payment info, account type) that waits for approval.
 */
@Entity
@Table(name = "pending_changes")
public class PendingChange implements EntityBase {

    private static final long serialVersionUID = 1L;

    /**
     * Kind of the requested change.
     */
    public enum ChangeType {
        CHANGE_PAYMENT_INFO, CONVERT_ACCOUNT_TYPE
    }

    /**
     * Approval state of the change.
     */
    public enum State {
        WAITING_FOR_APPROVAL, APPROVED, REJECTED
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Lazy, so the tenant loads on first use inside a session; equals reads it.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tenant_id")
    private Tenant tenant;

    @Enumerated(EnumType.STRING)
    @Column(name = "change_type")
    private ChangeType changeType;

    @NotNull
    @Enumerated(EnumType.STRING)
    @Column(name = "state")
    private State state = State.WAITING_FOR_APPROVAL;

    @Column(name = "target_payment_info")
    private String targetPaymentInfo;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "target_account_type_id")
    private AccountType targetAccountType;

    @Size(max = 1024)
    @Column(name = "memo", length = 1024)
    private String memo;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "target_date")
    private Date targetDate;

    /**
     * No default, so the creation date stays null until a caller sets it.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "create_date")
    private Date createDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "state_changed_at")
    private Date stateChangedAt;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "state_changed_by")
    private User stateChangedBy;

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

    public ChangeType getChangeType() {
        return changeType;
    }

    public void setChangeType(ChangeType changeType) {
        this.changeType = changeType;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public String getTargetPaymentInfo() {
        return targetPaymentInfo;
    }

    public void setTargetPaymentInfo(String targetPaymentInfo) {
        this.targetPaymentInfo = targetPaymentInfo;
    }

    public AccountType getTargetAccountType() {
        return targetAccountType;
    }

    public void setTargetAccountType(AccountType targetAccountType) {
        this.targetAccountType = targetAccountType;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Date getTargetDate() {
        return targetDate;
    }

    public void setTargetDate(Date targetDate) {
        this.targetDate = targetDate;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getStateChangedAt() {
        return stateChangedAt;
    }

    public void setStateChangedAt(Date stateChangedAt) {
        this.stateChangedAt = stateChangedAt;
    }

    public User getStateChangedBy() {
        return stateChangedBy;
    }

    public void setStateChangedBy(User stateChangedBy) {
        this.stateChangedBy = stateChangedBy;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PendingChange)) {
            return false;
        }
        PendingChange other = (PendingChange) obj;
        // Compares target payment info, change type, state and tenant, with null equal to null.
        // The target account type, memo and dates are left out, so two account-type conversions
        // for the same tenant in the same state, both with no payment info, are equal.
        return ObjectUtils.equals(getTargetPaymentInfo(), other.getTargetPaymentInfo())
                && ObjectUtils.equals(getChangeType(), other.getChangeType())
                && ObjectUtils.equals(getState(), other.getState())
                && ObjectUtils.equals(getTenant(), other.getTenant());
    }

    @Override
    public int hashCode() {
        // Hashes only the target payment info, so every change without one hashes to 0.
        return ObjectUtils.hashCode(getTargetPaymentInfo());
    }

    @Override
    public String toString() {
        return "PendingChange[changeType=" + changeType + ", state=" + state + ", targetPaymentInfo="
                + targetPaymentInfo + "]";
    }
}
