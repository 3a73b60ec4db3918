/*
 * Lists tenant change records, filtered by tenant, by state or account type transition, or by the
 * calendar month in which they were created. Each query is built by criteria, which fixes the sort
 * order and the optional tenant; inPeriod then adds the month window, and the caller adds its own
 * restrictions. list only casts the raw result.
 */
package com.vmops.persistence.hibernate;

import java.util.Calendar;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.AccountType;
import com.vmops.model.Tenant;
import com.vmops.model.TenantChange;
import com.vmops.persistence.TenantChangeDAO;

/**
 * Hibernate implementation of {@link TenantChangeDAO}. A billing period is the calendar month of the given
 * Calendar, matched against createdAt.
 */
@Repository
public class TenantChangeDAOImpl extends GenericDAOImpl<TenantChange> implements TenantChangeDAO {

    @Override
    public List<TenantChange> findAllByTenant(Tenant tenant) {
        return list(criteria(tenant, Order.asc("id")));
    }

    @Override
    public List<TenantChange> findAllByBillingPeriod(Calendar period) {
        return list(inPeriod(criteria(null, Order.asc("id")), period));
    }

    @Override
    public List<TenantChange> findAllByTenantBillingPeriod(Tenant tenant, Calendar period) {
        return list(inPeriod(criteria(tenant, Order.asc("id")), period));
    }

    @Override
    public List<TenantChange> findAllByTenantStateChange(Tenant tenant, Tenant.State oldState, Tenant.State newState) {
        return list(criteria(tenant, Order.asc("id")).add(Restrictions.eq("oldState", oldState))
                .add(Restrictions.eq("newState", newState)));
    }

    @Override
    public List<TenantChange> findByTenantAccountTypeChange(Tenant tenant, AccountType newAccountType) {
        return list(criteria(tenant, Order.asc("id")).add(Restrictions.eq("newAccountType", newAccountType)));
    }

    @Override
    public List<TenantChange> findByTenantAccountTypeChange(Calendar period, AccountType newAccountType) {
        return list(inPeriod(criteria(null, Order.asc("id")), period).add(
                Restrictions.eq("newAccountType", newAccountType)));
    }

    @Override
    public List<TenantChange> findAllByStateChangeDesc(Tenant tenant) {
        // Keeps only records where the state actually changed, newest first; records whose old and
        // new state are equal are excluded.
        return list(criteria(tenant, Order.desc("id")).add(Restrictions.neProperty("oldState", "newState")));
    }

    @Override
    public List<TenantChange> findAllByAccountTypeChangeDesc(Tenant tenant) {
        return list(criteria(tenant, Order.desc("id")).add(
                Restrictions.neProperty("oldAccountType", "newAccountType")));
    }

    /**
     * A null tenant leaves the query open across all tenants, which the billing-period look-ups
     * rely on.
     */
    private Criteria criteria(Tenant tenant, Order order) {
        Criteria criteria = getSession().createCriteria(TenantChange.class).addOrder(order);
        if (tenant != null) {
            criteria.add(Restrictions.eq("tenant", tenant));
        }
        return criteria;
    }

    private Criteria inPeriod(Criteria criteria, Calendar period) {
        // period is cloned so that the caller's Calendar is not moved to the start of the month.
        Calendar start = (Calendar) period.clone();
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        // Adding one month to the first day rolls the year as needed: a period of 17 December
        // gives 1 December 00:00 to 1 January 00:00, and the lt bound keeps the first instant of
        // January out. The bounds use the time zone of the given Calendar.
        end.add(Calendar.MONTH, 1);
        return criteria.add(Restrictions.ge("createdAt", start.getTime())).add(
                Restrictions.lt("createdAt", end.getTime()));
    }

    @SuppressWarnings("unchecked")
    private List<TenantChange> list(Criteria criteria) {
        return criteria.list();
    }
}
