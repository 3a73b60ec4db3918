/*
 * Records one change of a tenant as a persisted row: the tenant, its state and account type before
 * and after, a free-text action and who made it. The six-argument constructor fills everything
 * except the creator, which is set afterwards through setCreatedBy. Equality compares the content
 * of the change rather than its row id or time, and account types are matched by id through
 * sameAccountType. Two rows recording the same transition by the same user are therefore equal.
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

import org.apache.commons.lang.ObjectUtils;

/**
 * A recorded change of a tenant's state and/or account type.
 */
@Entity
@Table(name = "tenant_changes")
public class TenantChange implements EntityBase {

    private static final long serialVersionUID = 1L;

    /**
     * What was done to the tenant.
     */
    public enum Action {
        ACTIVATED
    }

    /**
     * Why a tenant's state was changed.
     */
    public enum StateChangeCause {
        PAYMENT_FAILURE
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Loaded lazily. equals reaches this field through getTenant, so Tenant.equals decides the
     * match, comparing account id and name.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tenant_id")
    private Tenant tenant;

    /**
     * The old and new state columns are nullable, so a change that records only an account type
     * can leave both null.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "old_state")
    private Tenant.State oldState;

    @Enumerated(EnumType.STRING)
    @Column(name = "new_state")
    private Tenant.State newState;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "old_account_type_id")
    private AccountType oldAccountType;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "new_account_type_id")
    private AccountType newAccountType;

    /**
     * Stored as a plain string column, not as the Action enum declared above. equals compares it
     * with null-safe string equality.
     */
    @Column(name = "action")
    private String action;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "created_by")
    private User createdBy;

    /**
     * Defaults to the moment the object is built and has no setter. equals and hashCode ignore it.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_at", nullable = false)
    private Date createdAt = new Date();

    public TenantChange() {
    }

    /**
     * Leaves createdBy null until setCreatedBy is called. equals includes createdBy, so two
     * changes differ if only one of them has a creator.
     */
    public TenantChange(Tenant tenant, Tenant.State oldState, Tenant.State newState, AccountType oldAccountType,
            AccountType newAccountType, String action) {
        this.tenant = tenant;
        this.oldState = oldState;
        this.newState = newState;
        this.oldAccountType = oldAccountType;
        this.newAccountType = newAccountType;
        this.action = action;
    }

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

    public Tenant.State getOldState() {
        return oldState;
    }

    public void setOldState(Tenant.State oldState) {
        this.oldState = oldState;
    }

    public Tenant.State getNewState() {
        return newState;
    }

    public void setNewState(Tenant.State newState) {
        this.newState = newState;
    }

    public AccountType getOldAccountType() {
        return oldAccountType;
    }

    public void setOldAccountType(AccountType oldAccountType) {
        this.oldAccountType = oldAccountType;
    }

    public AccountType getNewAccountType() {
        return newAccountType;
    }

    public void setNewAccountType(AccountType newAccountType) {
        this.newAccountType = newAccountType;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * Account types are compared by id: a cloned account type is a new row that equals its original.
     */
    private static boolean sameAccountType(AccountType a, AccountType b) {
        // Two nulls count as equal and one null as unequal. Otherwise only the ids are compared,
        // so no other field of the account type matters.
        if (a == null || b == null) {
            return a == b;
        }
        return ObjectUtils.equals(a.getId(), b.getId());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TenantChange)) {
            return false;
        }
        TenantChange other = (TenantChange) obj;
        // id and createdAt are left out. A change therefore equals another with the same tenant,
        // creator, action, states and account type ids, even if it was made at another time.
        return ObjectUtils.equals(getAction(), other.getAction())
                && ObjectUtils.equals(getOldState(), other.getOldState())
                && ObjectUtils.equals(getNewState(), other.getNewState())
                && ObjectUtils.equals(getTenant(), other.getTenant())
                && ObjectUtils.equals(getCreatedBy(), other.getCreatedBy())
                && sameAccountType(getOldAccountType(), other.getOldAccountType())
                && sameAccountType(getNewAccountType(), other.getNewAccountType());
    }

    @Override
    public int hashCode() {
        // Uses only action and newState, both of which equals checks, so equal changes hash alike.
        // ObjectUtils.hashCode gives 0 for null, so a change with neither field set hashes to 0 *
        // 31 + 0 = 0.
        return ObjectUtils.hashCode(getAction()) * 31 + ObjectUtils.hashCode(getNewState());
    }

    @Override
    public String toString() {
        return "TenantChange[oldState=" + oldState + ", newState=" + newState + ", action=" + action + "]";
    }
}
