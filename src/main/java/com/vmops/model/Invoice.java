/*
 * Maps an invoice row for a tenant over a billing period, holding its money totals as four-decimal
 * amounts and owning its lines as InvoiceItem rows. The uuid is drawn at construction and the id
 * on insert; everything else is set through setters. Lines are persisted, merged and removed along
 * with the invoice, but the link column lives on each line, so a line must point back to this
 * invoice. getInvoiceRecord wraps the invoice for payment code, and equality rests on the handle
 * and tenant.
 */
package com.vmops.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.CascadeType;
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
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.apache.commons.lang.ObjectUtils;

/**
 * An invoice of a tenant for a billing period; its uuid is assigned at construction.
 */
@Entity
@Table(name = "invoices")
public class Invoice implements EntityBase {

    private static final long serialVersionUID = 1L;

    /**
     * Life cycle state of an invoice.
     */
    public enum InvoiceStatus {
        Draft, Posted
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * UUID.randomUUID().toString() always yields 36 characters (32 hex digits and 4 hyphens),
     * exactly the column length, and the column may not be null.
     */
    @Column(name = "uuid", nullable = false, length = 36)
    private String uuid = UUID.randomUUID().toString();

    /**
     * Lazy: the tenant is a proxy until first used, so reading it after the session is closed can
     * fail; equals reads it too.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tenant_id")
    private Tenant tenant;

    /**
     * Stored as the name, "Draft" or "Posted"; renaming a constant stops existing rows from
     * matching.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "status")
    private InvoiceStatus status;

    @Column(name = "invoice_handle")
    private String invoiceHandle;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "generated_on")
    private Date generatedOn;

    /**
     * Precision 19 and scale 4 allow up to 15 digits before the point and 4 after, e.g.
     * 123456789012345.6789; the other amount columns use the same bounds.
     */
    @Column(name = "amount", precision = 19, scale = 4)
    private BigDecimal amount;

    @Column(name = "balance", precision = 19, scale = 4)
    private BigDecimal balance;

    @Column(name = "rounded_balance", precision = 19, scale = 4)
    private BigDecimal roundedBalance;

    @Column(name = "amount_due", precision = 19, scale = 4)
    private BigDecimal amountDue;

    @Column(name = "discount_amount", precision = 19, scale = 4)
    private BigDecimal discountAmount;

    @Column(name = "tax_amount", precision = 19, scale = 4)
    private BigDecimal taxAmount;

    /**
     * mappedBy makes InvoiceItem.invoice the owning side, so a line added to this list without its
     * invoice set has no invoice_id when the cascade persists it. CascadeType.ALL passes persist,
     * merge, remove, refresh and detach on to every line, and lines load ordered by id.
     */
    @OneToMany(mappedBy = "invoice", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<InvoiceItem> invoiceItems = new ArrayList<InvoiceItem>();

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "billing_period_start_date")
    private Date billingPeriodStartDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "billing_period_end_date")
    private Date billingPeriodEndDate;

    /**
     * Not nullable and primitive, so it is written as false unless set.
     */
    @Column(name = "first_advance_invoice", nullable = false)
    private boolean firstAdvanceInvoice;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "created_by")
    private User createdBy;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "updated_by")
    private User updatedBy;

    @Override
    public Long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public void setTenant(Tenant tenant) {
        this.tenant = tenant;
    }

    public InvoiceStatus getStatus() {
        return status;
    }

    public void setStatus(InvoiceStatus status) {
        this.status = status;
    }

    public String getInvoiceHandle() {
        return invoiceHandle;
    }

    public void setInvoiceHandle(String invoiceHandle) {
        this.invoiceHandle = invoiceHandle;
    }

    public Date getGeneratedOn() {
        return generatedOn;
    }

    public void setGeneratedOn(Date generatedOn) {
        this.generatedOn = generatedOn;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public BigDecimal getRoundedBalance() {
        return roundedBalance;
    }

    public void setRoundedBalance(BigDecimal roundedBalance) {
        this.roundedBalance = roundedBalance;
    }

    public BigDecimal getAmountDue() {
        return amountDue;
    }

    public void setAmountDue(BigDecimal amountDue) {
        this.amountDue = amountDue;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    /**
     * Returns the live list, so changes made to it reach the persisted lines through the cascade.
     */
    public List<InvoiceItem> getInvoiceItems() {
        return invoiceItems;
    }

    /**
     * Replaces the list reference itself; lines in the new list still need their invoice set to
     * this one.
     */
    public void setInvoiceItems(List<InvoiceItem> invoiceItems) {
        this.invoiceItems = invoiceItems;
    }

    /**
     * @return a read-only view of this invoice for payment operations
     */
    public InvoiceRecord getInvoiceRecord() {
        // Builds a new wrapper on each call. It holds this invoice, not a copy, so later changes
        // show through it.
        return new InvoiceRecord(this);
    }

    public Date getBillingPeriodStartDate() {
        return billingPeriodStartDate;
    }

    public void setBillingPeriodStartDate(Date billingPeriodStartDate) {
        this.billingPeriodStartDate = billingPeriodStartDate;
    }

    public Date getBillingPeriodEndDate() {
        return billingPeriodEndDate;
    }

    public void setBillingPeriodEndDate(Date billingPeriodEndDate) {
        this.billingPeriodEndDate = billingPeriodEndDate;
    }

    public boolean isFirstAdvanceInvoice() {
        return firstAdvanceInvoice;
    }

    public void setFirstAdvanceInvoice(boolean firstAdvanceInvoice) {
        this.firstAdvanceInvoice = firstAdvanceInvoice;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public User getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(User updatedBy) {
        this.updatedBy = updatedBy;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Invoice)) {
            return false;
        }
        Invoice other = (Invoice) obj;
        // Invoices are equal when handle and tenant match, with null equal to null in both. The id
        // and uuid are ignored, so an unsaved invoice can equal a saved one.
        return ObjectUtils.equals(getInvoiceHandle(), other.getInvoiceHandle())
                && ObjectUtils.equals(getTenant(), other.getTenant());
    }

    @Override
    public int hashCode() {
        // Hashes only the handle, a subset of what equals compares, so equal invoices share a
        // hash. Every invoice with a null handle hashes to 0, and changing the handle while the
        // invoice is in a hash set strands it.
        return ObjectUtils.hashCode(getInvoiceHandle());
    }

    @Override
    public String toString() {
        return "Invoice[handle=" + invoiceHandle + ", status=" + status + "]";
    }
}
