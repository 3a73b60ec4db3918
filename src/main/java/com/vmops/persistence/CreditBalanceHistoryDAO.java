package com.vmops.persistence;

import java.util.List;

import com.vmops.model.CreditBalanceHistory;
import com.vmops.model.Tenant;

/**
 * Data access to the credit balance postings of tenants.
 */
public interface CreditBalanceHistoryDAO extends GenericDAO<CreditBalanceHistory> {

    /**
     * Returns every credit balance posting of the tenant, not only the latest.
     */
    List<CreditBalanceHistory> findByTenant(Tenant tenant);
}
