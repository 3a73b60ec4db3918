package com.vmops.persistence;

import java.util.Date;
import java.util.List;

import com.vmops.model.AccountBalanceChange;
import com.vmops.model.Tenant;

/**
 * Data access to account balance changes.
 */
public interface AccountBalanceChangeDAO extends GenericDAO<AccountBalanceChange> {

    /**
     * @return the tenant's latest change created at or before the date (ties broken by the highest id), or null
     */
    AccountBalanceChange findAccountBalanceByTenantAndDate(Tenant tenant, Date date);

    /**
     * @return the tenant's changes, oldest first (ties in id order)
     */
    List<AccountBalanceChange> findAllByTenant(Tenant tenant);
}
