/*
 * Keeps the trial of one tenant as a persisted row: its state, its expiry date and the time its
 * state last changed. It is the owning side of the one-to-one that Tenant.trialAccount maps by
 * tenant. A new instance starts ACTIVE, with lastChange set to the time of creation, and each
 * setState call moves lastChange to the current time. Equality rests on the tenant alone.
 */
package com.vmops.model;

import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The trial of a tenant: it runs until its expiry date and ends suspended, expired or converted to a paid type.
 */
@Entity
@Table(name = "trial_accounts")
public class TrialAccount implements EntityBase {

    private static final long serialVersionUID = 1L;

    /**
     * Life-cycle state of a trial.
     */
    public enum State {
        ACTIVE, SUSPENDED, EXPIRED, CONVERTED
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @OneToOne
    @JoinColumn(name = "tenant_id")
    private Tenant tenant;

    @Enumerated(EnumType.STRING)
    @Column(name = "state", nullable = false)
    private State state = State.ACTIVE;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "expiry_date")
    private Date expiryDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "last_change")
    private Date lastChange = new Date();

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

    public State getState() {
        return state;
    }

    /**
     * Sets the state and stamps the time of the change.
     */
    public void setState(State state) {
        // lastChange is restamped even when the new state equals the current one, so it marks the
        // last call rather than the last real transition.
        this.state = state;
        this.lastChange = new Date();
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public Date getLastChange() {
        return lastChange;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TrialAccount)) {
            return false;
        }
        // Two trials of the same tenant are equal whatever their state or dates. Through
        // Tenant.equals this means a matching account id and name.
        return Objects.equals(getTenant(), ((TrialAccount) obj).getTenant());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getTenant());
    }

    @Override
    public String toString() {
        return "TrialAccount[" + tenant + ", " + state + "]";
    }
}
