package com.vmops.usage.persistence;

import com.vmops.persistence.GenericDAO;
import com.vmops.usage.model.TenantUsage;

import java.util.List;

/**
 * Data access for {@link TenantUsage}.
 */
public interface TenantUsageDAO extends GenericDAO<TenantUsage> {

    /**
     * @return the usages of the tenant in id order; only the unrated ones (rated not 1) when unratedOnly
     */
    List<TenantUsage> findByTenantId(Long tenantId, boolean unratedOnly);
}
