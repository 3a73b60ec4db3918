/*
 * Runs invoice queries for a tenant on the inherited session; byTenant builds the shared tenant
 * filter with ascending id order, and each finder adds its own restrictions before list runs it.
 */
package com.vmops.persistence.hibernate;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.Invoice;
import com.vmops.model.Tenant;
import com.vmops.persistence.InvoiceDAO;

/**
 * Hibernate implementation of {@link InvoiceDAO}.
 */
@Repository
public class InvoiceDAOImpl extends GenericDAOImpl<Invoice> implements InvoiceDAO {

    @Override
    public Invoice findByParam(String uuid) {
        // uniqueResult returns null when no invoice has the uuid and throws if more than one does.
        return (Invoice) getSession().createCriteria(Invoice.class).add(Restrictions.eq("uuid", uuid)).uniqueResult();
    }

    @Override
    public List<Invoice> findByTenant(Tenant tenant) {
        return list(byTenant(tenant));
    }

    @Override
    public List<Invoice> findAllDueByTenant(Tenant tenant) {
        // Only invoices with a balance strictly above zero count as due.
        return list(byTenant(tenant).add(Restrictions.gt("balance", BigDecimal.ZERO)));
    }

    @Override
    public List<Invoice> findByBillingPeriodIncludedDate(Tenant tenant, Date date, boolean includeFirstAdvanceInvoice) {
        // Builds the calendar day of date in the default time zone; example: the 15th at 14:30
        // gives dayStart the 15th 00:00 and nextDayStart the 16th 00:00.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date dayStart = cal.getTime();
        cal.add(Calendar.DATE, 1);
        Date nextDayStart = cal.getTime();
        // Keeps billing periods that overlap that day: starting before the next midnight and
        // ending at or after its midnight, so a period ending exactly at the 15th 00:00 still
        // matches.
        Criteria criteria = byTenant(tenant).add(Restrictions.lt("billingPeriodStartDate", nextDayStart))
                .add(Restrictions.ge("billingPeriodEndDate", dayStart));
        if (!includeFirstAdvanceInvoice) {
            criteria.add(Restrictions.eq("firstAdvanceInvoice", false));
        }
        return list(criteria);
    }

    @Override
    public List<Invoice> findAllMonthlyDueInvoices(Tenant tenant) {
        return list(byTenant(tenant).add(Restrictions.gt("balance", BigDecimal.ZERO))
                .add(Restrictions.eq("firstAdvanceInvoice", false)));
    }

    private Criteria byTenant(Tenant tenant) {
        return getSession().createCriteria(Invoice.class).add(Restrictions.eq("tenant", tenant))
                .addOrder(Order.asc("id"));
    }

    @SuppressWarnings("unchecked")
    private List<Invoice> list(Criteria criteria) {
        return criteria.list();
    }
}
