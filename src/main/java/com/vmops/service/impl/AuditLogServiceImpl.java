/*
 * Reads audit logs through AuditLogDAO: the logs recorded against a tenant, with or without
 * paging, and the number of login entries for a user.
 */
package com.vmops.service.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.vmops.model.AuditLog;
import com.vmops.model.Tenant;
import com.vmops.persistence.AuditLogDAO;
import com.vmops.persistence.SearchParams;
import com.vmops.persistence.hibernate.interceptor.AuditLogInterceptor;
import com.vmops.service.AuditLogService;

/**
 * Audit logs read through {@link AuditLogDAO}.
 */
@Service
public class AuditLogServiceImpl implements AuditLogService {

    @Autowired
    private AuditLogDAO auditLogDAO;

    @Override
    public List<AuditLog> getAuditLogsByTypeId(Tenant tenant) {
        return getAuditLogsByTypeId(tenant, 0, 0);
    }

    @Override
    public List<AuditLog> getAuditLogsByTypeId(Tenant tenant, Integer page, Integer perPage) {
        Map<String, Object> conditions = new HashMap<String, Object>();
        // The tenant is matched against the log's auditable property, so only logs recorded on
        // that tenant are returned.
        conditions.put("auditable", tenant);
        return auditLogDAO.findByCriteria(SearchParams.forPage(page, perPage), conditions);
    }

    @Override
    public long getLoginCount(Long userId) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("userId", userId);
        parameters.put("action", AuditLogInterceptor.Action.Login.name());
        // The count is the size of the loaded list of matching rows; the action column is compared
        // as a string with the name of the Login action.
        return auditLogDAO.findByQuery("from AuditLog a where a.user.id = :userId and a.action = :action",
                parameters, null).size();
    }
}
