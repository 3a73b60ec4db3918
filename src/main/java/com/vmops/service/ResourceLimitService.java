package com.vmops.service;

import java.util.List;

import com.vmops.model.ResourceLimit;
import com.vmops.model.Tenant;

/**
 * The limits on the resources tenants may use.
 */
public interface ResourceLimitService {

    /**
     * Returns the limits of every tenant. Use locateResourceLimitsByTenant for a single tenant.
     */
    List<ResourceLimit> getResourceLimits();

    List<ResourceLimit> locateResourceLimitsByTenant(Tenant tenant);

    /**
     * @return the tenant's limit on that resource type, or null
     */
    ResourceLimit getResourceLimitByTenantAndType(Tenant tenant, String type);

    /**
     * Returns a ResourceLimit, so callers should use the returned value.
     */
    ResourceLimit save(ResourceLimit resourceLimit);
}
