/*
 * Reads and saves resource limits through the DAO. The class-level @Transactional wraps each
 * public call in a transaction. Lookups build a map of property names to values, and the DAO
 * matches the limits against it.
 */
package com.vmops.service.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.vmops.model.ResourceLimit;
import com.vmops.model.Tenant;
import com.vmops.persistence.ResourceLimitDAO;
import com.vmops.persistence.SearchParams;
import com.vmops.service.ResourceLimitService;

/**
 * Resource limits stored through {@link ResourceLimitDAO}.
 */
@Service
@Transactional
public class ResourceLimitServiceImpl implements ResourceLimitService {

    @Autowired
    private ResourceLimitDAO resourceLimitDAO;

    @Override
    public List<ResourceLimit> getResourceLimits() {
        // An empty SearchParams asks for no paging or ordering beyond the DAO's defaults.
        return resourceLimitDAO.findAll(new SearchParams());
    }

    @Override
    public List<ResourceLimit> locateResourceLimitsByTenant(Tenant tenant) {
        Map<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("tenant", tenant);
        // The tenant entity itself is the condition value, matched against the tenant property.
        return resourceLimitDAO.findByCriteria(new SearchParams(), conditions);
    }

    @Override
    public ResourceLimit getResourceLimitByTenantAndType(Tenant tenant, String type) {
        Map<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("tenant", tenant);
        conditions.put("type", type);
        // Both tenant and type must match, and the result is the single limit the DAO's distinct
        // lookup gives for that pair.
        return resourceLimitDAO.findDistinctByCriteria(conditions);
    }

    @Override
    public ResourceLimit save(ResourceLimit resourceLimit) {
        // Returns the DAO's result rather than the argument.
        return resourceLimitDAO.save(resourceLimit);
    }
}
