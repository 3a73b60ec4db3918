package com.vmops.internal.service;

import java.util.Date;
import java.util.List;

import com.vmops.model.Event;
import com.vmops.model.Tenant;

/**
 * Records and lists the events (alerts) of tenants.
 */
public interface EventService {

    /**
     * Records an event of the tenant, dated generatedAt, with its source, scope, category and
     * severity.
     */
    Event createEvent(Date generatedAt, Tenant tenant, String message, String description, Event.Source source,
            Event.Scope scope, Event.Category category, Event.Severity severity, boolean useMessageKey);

    /**
     * @param page 1-based page
     * @param perPage page size, 0 for all
     */
    List<Event> getEvents(Tenant tenant, int page, int perPage);
}
