package com.vmops.persistence;

import java.util.Date;
import java.util.List;

import com.vmops.model.EntityBase;
import com.vmops.model.Event;
import com.vmops.model.Tenant;

/**
 * Data access to the events of tenants and users, newest first.
 */
public interface EventDAO extends GenericDAO<Event> {

    /**
     * @param maxResults the most events to return, 0 for all
     */
    List<Event> findByAccountHolder(EntityBase accountHolder, int maxResults);

    /**
     * Has no cap on the count. Use findByAccountHolder with maxResults to bound how many are
     * returned.
     */
    List<Event> findByTenant(Tenant tenant);

    /**
     * @return the event with that uuid, or null
     */
    Event findByParam(String uuid);

    /**
     * @param page 1-based page number
     * @param perPage page size, 0 for all
     */
    List<Event> fetchAllTenantAndUserLevelEvents(int page, int perPage);

    /**
     * Like {@link #fetchAllTenantAndUserLevelEvents(int, int)}, limited to events generated between from and to; a
     * null date is no bound.
     */
    List<Event> fetchAllTenantAndUserLevelEventsDates(Date from, Date to, int page, int perPage);
}
