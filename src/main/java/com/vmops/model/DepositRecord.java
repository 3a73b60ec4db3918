/*
 * Maps one row of deposit_records: an amount received from a tenant on a given date, and the user
 * who entered it. The tenant is joined one-to-one through tenant_id, and the recorder many-to-one
 * through recorded_by. Equality and hashing depend only on the generated id.
 */
package com.vmops.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A deposit a tenant has paid, recorded by an operator. Two records are equal when they are the same row.
 */
@Entity
@Table(name = "deposit_records")
public class DepositRecord implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @OneToOne
    @JoinColumn(name = "tenant_id")
    private Tenant tenant;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "received_on")
    private Date receivedOn;

    /**
     * A double holds the amount in binary floating point, so decimal sums can carry rounding, e.g.
     * 0.1 + 0.2 gives 0.30000000000000004.
     */
    @Column(name = "amount")
    private double amount;

    @ManyToOne
    @JoinColumn(name = "recorded_by")
    private User recordedBy;

    public DepositRecord() {
    }

    public DepositRecord(Tenant tenant, Date receivedOn, double amount, User recordedBy) {
        this.tenant = tenant;
        this.receivedOn = receivedOn;
        this.amount = amount;
        this.recordedBy = recordedBy;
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

    public Date getReceivedOn() {
        return receivedOn;
    }

    public void setReceivedOn(Date receivedOn) {
        this.receivedOn = receivedOn;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public User getRecordedBy() {
        return recordedBy;
    }

    public void setRecordedBy(User recordedBy) {
        this.recordedBy = recordedBy;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DepositRecord)) {
            return false;
        }
        // Before an id is assigned, a record equals only itself through the reference check above.
        // Two unsaved records with identical data are not equal.
        return id != null && id.equals(((DepositRecord) obj).getId());
    }

    @Override
    public int hashCode() {
        // Gives 0 until the database assigns an id, then the id's own hash; for example, id 42
        // hashes to 42.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "DepositRecord[" + id + ", " + amount + "]";
    }
}
