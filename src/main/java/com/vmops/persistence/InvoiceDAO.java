package com.vmops.persistence;

import java.util.Date;
import java.util.List;

import com.vmops.model.Invoice;
import com.vmops.model.Tenant;

/**
 * Data access for {@link Invoice}.
 */
public interface InvoiceDAO extends GenericDAO<Invoice> {

    /**
     * Looks up by the invoice's uuid, not its numeric id.
     */
    Invoice findByParam(String uuid);

    /**
     * Returns every invoice of the tenant, paid or due. findAllDueByTenant keeps only those with a
     * balance above zero.
     */
    List<Invoice> findByTenant(Tenant tenant);

    /**
     * @return the invoices of the tenant with a balance above zero
     */
    List<Invoice> findAllDueByTenant(Tenant tenant);

    /**
     * @return the invoices of the tenant whose billing period includes the day of date; without
     *         includeFirstAdvanceInvoice, first advance invoices are left out
     */
    List<Invoice> findByBillingPeriodIncludedDate(Tenant tenant, Date date, boolean includeFirstAdvanceInvoice);

    /**
     * @return the due invoices of the tenant that are not first advance invoices
     */
    List<Invoice> findAllMonthlyDueInvoices(Tenant tenant);
}
