package com.vmops.persistence.hibernate.interceptor;

import java.util.Collection;

import org.springframework.context.ApplicationEvent;

import com.vmops.model.AuditLog;

/**
 * Published when a flush has collected audit log entries; carries the entries of that flush.
 */
public class AuditLogEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    private final Collection<AuditLog> auditLog;

    /**
     * Keeps the given collection itself. The interceptor drops its own reference before
     * publishing.
     */
    public AuditLogEvent(Object source, Collection<AuditLog> auditLog) {
        super(source);
        this.auditLog = auditLog;
    }

    public Collection<AuditLog> getAuditLog() {
        return auditLog;
    }
}
