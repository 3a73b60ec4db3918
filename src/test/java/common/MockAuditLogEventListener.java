/*
 * Collects each AuditLogEvent that Spring delivers to this listener into an in-memory list, which
 * tests read with getEvents and empty with clear.
 */
package common;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

import com.vmops.persistence.hibernate.interceptor.AuditLogEvent;

/**
 * Records the audit log events published during a test.
 */
public class MockAuditLogEventListener implements ApplicationListener<AuditLogEvent> {

    private final List<ApplicationEvent> events = new ArrayList<ApplicationEvent>();

    @Override
    public void onApplicationEvent(AuditLogEvent event) {
        events.add(event);
    }

    public List<ApplicationEvent> getEvents() {
        // Returns the live list rather than a copy, so later events and clear calls show through
        // to callers.
        return events;
    }

    public void clear() {
        events.clear();
    }
}
