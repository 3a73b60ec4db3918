package com.vmops.service;

import java.util.List;

import com.vmops.model.AuditLog;
import com.vmops.model.Tenant;

/**
 * Reads the audit logs.
 */
public interface AuditLogService {

    /**
     * @return the logs of the tenant
     */
    List<AuditLog> getAuditLogsByTypeId(Tenant tenant);

    /**
     * @param page 1-based page
     * @param perPage page size, 0 for all
     */
    List<AuditLog> getAuditLogsByTypeId(Tenant tenant, Integer page, Integer perPage);

    /**
     * @return how many times the user logged in
     */
    long getLoginCount(Long userId);
}
