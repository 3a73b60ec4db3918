package com.vmops.persistence;

import com.vmops.model.Tenant;

/**
 * Data access to tenants.
 */
public interface TenantDAO extends GenericDAO<Tenant> {

    /**
     * @return the tenant with this account id, or null
     */
    Tenant findByAccountId(String accountId);
}
