/*
 * Maps one charge line of an invoice: a label, an amount with four decimals and the service period
 * it covers. The line row holds the invoice_id link, so the invoice this object points to decides
 * which invoice the line belongs to when saved.
 */
package com.vmops.model;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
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
 * One charge line of an invoice over a service period.
 */
@Entity
@Table(name = "invoice_items")
public class InvoiceItem implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "invoice_id")
    private Invoice invoice;

    @Column(name = "charge")
    private String charge;

    @Column(name = "charge_amount", precision = 19, scale = 4)
    private BigDecimal chargeAmount;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "service_start_date")
    private Date serviceStartDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "service_end_date")
    private Date serviceEndDate;

    /**
     * No-argument constructor for the persistence provider.
     */
    public InvoiceItem() {
    }

    /**
     * Sets the invoice link but does not add the line to invoice.getInvoiceItems(). To be saved
     * through the invoice's cascade, the caller must also add it there. The charge label stays
     * null until setCharge.
     */
    public InvoiceItem(Invoice invoice, BigDecimal chargeAmount, Date serviceStartDate, Date serviceEndDate) {
        this.invoice = invoice;
        this.chargeAmount = chargeAmount;
        this.serviceStartDate = serviceStartDate;
        this.serviceEndDate = serviceEndDate;
    }

    @Override
    public Long getId() {
        return id;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    /**
     * Amount and service dates have no setters, so after construction they change only through
     * loading.
     */
    public BigDecimal getChargeAmount() {
        return chargeAmount;
    }

    public Date getServiceStartDate() {
        return serviceStartDate;
    }

    public Date getServiceEndDate() {
        return serviceEndDate;
    }

    @Override
    public String toString() {
        return "InvoiceItem[charge=" + charge + ", amount=" + chargeAmount + "]";
    }
}
