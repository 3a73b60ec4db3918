package com.vmops.persistence.hibernate.interceptor;

import org.springframework.context.ApplicationEvent;

/**
 * Published when a flush has collected audit log entries.
 */
public class AuditLogEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    public AuditLogEvent(Object source) {
        super(source);
    }
}
