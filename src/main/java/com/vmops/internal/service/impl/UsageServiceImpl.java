/*
 * Spring service that passes usage reads and saves straight to two injected DAOs, one for tenant
 * usage rows and one for user usage rows. Each method makes a single DAO call and adds no logic of
 * its own. Only the two save overloads are marked @Transactional here.
 */
package com.vmops.internal.service.impl;

import com.vmops.internal.service.UsageService;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.usage.model.TenantUsage;
import com.vmops.usage.model.UserUsage;
import com.vmops.usage.persistence.TenantUsageDAO;
import com.vmops.usage.persistence.UserUsageDAO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Usage lookups on the tenant and user usage tables.
 */
@Service
public class UsageServiceImpl implements UsageService {

    @Autowired
    private TenantUsageDAO tenantUsageDAO;

    @Autowired
    private UserUsageDAO userUsageDAO;

    @Override
    public List<TenantUsage> getUnratedUsages(Tenant tenant) {
        // The unrated lookups pass true and getTenantUsages passes false, so the flag is the only
        // difference between them. A null tenant throws NullPointerException at getId() before the
        // DAO is reached.
        return tenantUsageDAO.findByTenantId(tenant.getId(), true);
    }

    @Override
    public List<UserUsage> getUnratedUsages(User user) {
        return userUsageDAO.findByUserId(user.getId(), true);
    }

    @Override
    public TenantUsage getTenantUsageById(Long id) {
        return tenantUsageDAO.find(id);
    }

    @Override
    public List<TenantUsage> getTenantUsages(Tenant tenant) {
        return tenantUsageDAO.findByTenantId(tenant.getId(), false);
    }

    /**
     * Runs the DAO save inside a Spring transaction so the write commits or rolls back as one
     * unit. The returned entity comes from the DAO, and callers should keep using it.
     */
    @Override
    @Transactional
    public TenantUsage save(TenantUsage tenantUsage) {
        return tenantUsageDAO.save(tenantUsage);
    }

    @Override
    @Transactional
    public UserUsage save(UserUsage userUsage) {
        return userUsageDAO.save(userUsage);
    }
}
