/*
 * Holds the next invoice date of a tenant in its own row. It is the owning side of the one-to-one
 * whose inverse is Tenant.tenantExtraInformation.
 */
package com.vmops.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Billing facts kept beside a tenant, such as the date of its next invoice.
 */
@Entity
@Table(name = "tenant_extra_information")
public class TenantExtraInformation implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * The tenant_id foreign key lives in this table. The class has no setter or constructor for
     * it, so the link comes from the loaded row.
     */
    @OneToOne
    @JoinColumn(name = "tenant_id")
    private Tenant tenant;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "next_invoice_date")
    private Date nextInvoiceDate;

    @Override
    public Long getId() {
        return id;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public Date getNextInvoiceDate() {
        return nextInvoiceDate;
    }

    public void setNextInvoiceDate(Date nextInvoiceDate) {
        this.nextInvoiceDate = nextInvoiceDate;
    }
}
