/*
 * Reads events newest first, by generatedAt and then id. It can select by account holder, by
 * tenant or by uuid, or across all holders within an optional date window with paging. Every list
 * query starts from newestFirst.
 */
package com.vmops.persistence.hibernate;

import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.EntityBase;
import com.vmops.model.Event;
import com.vmops.model.Tenant;
import com.vmops.persistence.EventDAO;

/**
 * Hibernate implementation of {@link EventDAO}.
 */
@Repository
public class EventDAOImpl extends GenericDAOImpl<Event> implements EventDAO {

    @Override
    @SuppressWarnings("unchecked")
    public List<Event> findByAccountHolder(EntityBase accountHolder, int maxResults) {
        Criteria criteria = newestFirst().add(Restrictions.eq("accountHolder", accountHolder));
        // A maxResults of 0 or below means no limit.
        if (maxResults > 0) {
            criteria.setMaxResults(maxResults);
        }
        return criteria.list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Event> findByTenant(Tenant tenant) {
        return newestFirst().add(Restrictions.eq("accountHolder", tenant)).list();
    }

    @Override
    public Event findByParam(String uuid) {
        return (Event) getSession().createCriteria(Event.class).add(Restrictions.eq("uuid", uuid)).setMaxResults(1)
                .uniqueResult();
    }

    @Override
    public List<Event> fetchAllTenantAndUserLevelEvents(int page, int perPage) {
        // Null bounds leave the window open on both sides.
        return fetchAllTenantAndUserLevelEventsDates(null, null, page, perPage);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Event> fetchAllTenantAndUserLevelEventsDates(Date from, Date to, int page, int perPage) {
        Criteria criteria = newestFirst();
        // Each bound is inclusive and is applied only when given.
        if (from != null) {
            criteria.add(Restrictions.ge("generatedAt", from));
        }
        if (to != null) {
            criteria.add(Restrictions.le("generatedAt", to));
        }
        // Pages are 1-based: page 2 with perPage 25 skips 25 rows, and a page of 0 or below counts
        // as page 1. A perPage of 0 or below turns paging off and returns all matches.
        if (perPage > 0) {
            criteria.setFirstResult(Math.max(page - 1, 0) * perPage).setMaxResults(perPage);
        }
        return criteria.list();
    }

    private Criteria newestFirst() {
        // id breaks ties between events with equal generatedAt, so page boundaries stay stable
        // across calls.
        return getSession().createCriteria(Event.class).addOrder(Order.desc("generatedAt"))
                .addOrder(Order.desc("id"));
    }
}
