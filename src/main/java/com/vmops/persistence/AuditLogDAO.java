package com.vmops.persistence;

import java.util.List;

import com.vmops.model.AuditLog;
import com.vmops.model.EntityBase;

/**
 * Data access to the audit logs.
 */
public interface AuditLogDAO extends GenericDAO<AuditLog> {

    /**
     * @return all logs of the audited object
     */
    List<AuditLog> findByTypeId(EntityBase auditable);
}
