/*
 * Builds event records for a tenant and saves them through the event DAO. It also reads a tenant's
 * events back newest first, one page at a time when a page size is given.
 */
package com.vmops.internal.service.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.vmops.internal.service.EventService;
import com.vmops.model.Event;
import com.vmops.model.Tenant;
import com.vmops.persistence.EventDAO;
import com.vmops.persistence.SearchParams;

/**
 * Events stored through {@link EventDAO}.
 */
@Service
@Transactional
public class EventServiceImpl implements EventService {

    @Autowired
    private EventDAO eventDAO;

    @Override
    public Event createEvent(Date generatedAt, Tenant tenant, String message, String description,
            Event.Source source, Event.Scope scope, Event.Category category, Event.Severity severity,
            boolean useMessageKey) {
        // Every field is copied straight from the arguments with no checks or defaults, so a null
        // argument is stored as null.
        Event event = new Event();
        event.setGeneratedAt(generatedAt);
        event.setAccountHolder(tenant);
        event.setMessage(message);
        event.setDescription(description);
        event.setSource(source);
        event.setScope(scope);
        event.setCategory(category);
        event.setSeverity(severity);
        event.setUseMessageKey(useMessageKey);
        return eventDAO.save(event);
    }

    @Override
    public List<Event> getEvents(Tenant tenant, int page, int perPage) {
        Map<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("accountHolder", tenant);
        SearchParams params = new SearchParams();
        params.setOrderBy("generatedAt", SearchParams.Order.DESC);
        // A page size of zero or less returns all of the tenant's events. Pages count from one:
        // page 3 with 20 per page starts at row 40, and page 0 or a negative page is read as page
        // 1.
        if (perPage > 0) {
            params.setStart(Math.max(page - 1, 0) * perPage);
            params.setMaxResults(perPage);
        }
        return eventDAO.findByCriteria(params, conditions);
    }
}
