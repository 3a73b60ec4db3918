package com.vmops.internal.service;

import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.usage.model.TenantUsage;
import com.vmops.usage.model.UserUsage;

import java.util.List;

/**
 * The rated and unrated usage of tenants and users that billing charges for.
 */
public interface UsageService {

    /**
     * @return the tenant's usages not yet rated
     */
    List<TenantUsage> getUnratedUsages(Tenant tenant);

    /**
     * @return the user's usages not yet rated
     */
    List<UserUsage> getUnratedUsages(User user);

    /**
     * Returns the tenant usage with that id.
     */
    TenantUsage getTenantUsageById(Long id);

    /**
     * Lists the tenant's usages; getUnratedUsages gives only those not yet rated.
     */
    List<TenantUsage> getTenantUsages(Tenant tenant);

    /**
     * Writes the usage back, for example after it has been marked rated.
     */
    TenantUsage save(TenantUsage tenantUsage);

    UserUsage save(UserUsage userUsage);
}
