package com.vmops.persistence;

import java.util.Calendar;
import java.util.List;

import com.vmops.model.AccountType;
import com.vmops.model.Tenant;
import com.vmops.model.TenantChange;

/**
 * Data access for {@link TenantChange}. A billing period is the calendar month of the given Calendar.
 */
public interface TenantChangeDAO extends GenericDAO<TenantChange> {

    /**
     * Every change of the tenant, state and account type changes alike.
     */
    List<TenantChange> findAllByTenant(Tenant tenant);

    /**
     * Covers all tenants' changes in the calendar month of the period; the day and time within it
     * do not narrow the match.
     */
    List<TenantChange> findAllByBillingPeriod(Calendar period);

    /**
     * Same calendar-month filter, limited to the one tenant.
     */
    List<TenantChange> findAllByTenantBillingPeriod(Tenant tenant, Calendar period);

    /**
     * Returns the tenant's changes from oldState to newState; both states must match.
     */
    List<TenantChange> findAllByTenantStateChange(Tenant tenant, Tenant.State oldState, Tenant.State newState);

    /**
     * @return the tenant's changes to the given account type
     */
    List<TenantChange> findByTenantAccountTypeChange(Tenant tenant, AccountType newAccountType);

    /**
     * @return the changes to the given account type in the billing period
     */
    List<TenantChange> findByTenantAccountTypeChange(Calendar period, AccountType newAccountType);

    /**
     * @return the tenant's state changes, newest first
     */
    List<TenantChange> findAllByStateChangeDesc(Tenant tenant);

    /**
     * @return the tenant's account type changes, newest first
     */
    List<TenantChange> findAllByAccountTypeChangeDesc(Tenant tenant);
}
