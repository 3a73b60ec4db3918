package com.vmops.persistence;

import com.vmops.model.Tenant;
import com.vmops.model.TrialAccount;

/**
 * Data access to {@link TrialAccount}.
 */
public interface TrialAccountDAO extends GenericDAO<TrialAccount> {

    /**
     * @return the tenant's trial, or null
     */
    TrialAccount findByTenant(Tenant tenant);
}
