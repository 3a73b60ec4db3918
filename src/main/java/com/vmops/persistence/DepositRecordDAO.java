package com.vmops.persistence;

import com.vmops.model.DepositRecord;
import com.vmops.model.Tenant;

/**
 * Data access to {@link DepositRecord}.
 */
public interface DepositRecordDAO extends GenericDAO<DepositRecord> {

    /**
     * @return the tenant's deposit, or null
     */
    DepositRecord findByTenant(Tenant tenant);
}
