package com.vmops.persistence;

import java.util.List;

import com.vmops.model.ResourceLimit;
import com.vmops.model.Tenant;

/**
 * Data access for {@link ResourceLimit}.
 */
public interface ResourceLimitDAO extends GenericDAO<ResourceLimit> {

    /**
     * Returns all limits of the tenant. findByTenantAndType implies at most one per type.
     */
    List<ResourceLimit> findByTenant(Tenant tenant);

    /**
     * @return the tenant's limit of this type, or null
     */
    ResourceLimit findByTenantAndType(Tenant tenant, String type);
}
