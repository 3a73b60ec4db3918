/*
 * Queries subscriptions by uuid, owner, state and billing period. Every list query starts from
 * ordered, which applies the paging and sorting of the caller's SearchParams through the inherited
 * createCriteria, and then adds its own restrictions. The billable queries add the period window
 * from billable before the owner restriction.
 */
package com.vmops.persistence.hibernate;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.ProductBundle;
import com.vmops.model.Subscription;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.SearchParams;
import com.vmops.persistence.SubscriptionDAO;

/**
 * Hibernate implementation of {@link SubscriptionDAO}.
 */
@Repository
public class SubscriptionDAOImpl extends GenericDAOImpl<Subscription> implements SubscriptionDAO {

    /**
     * uniqueResult throws if more than one subscription shares the uuid, and returns null when
     * none does.
     */
    @Override
    public Subscription findByParam(String uuid) {
        return (Subscription) getSession().createCriteria(Subscription.class).add(Restrictions.eq("uuid", uuid))
                .uniqueResult();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Subscription> findByTenant(Tenant tenant, SearchParams params) {
        return ordered(params).add(Restrictions.eq("tenant", tenant)).list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Subscription> findByUser(User user, SearchParams params) {
        return ordered(params).add(Restrictions.eq("user", user)).list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Subscription> getActiveSubscriptions(Tenant tenant, User user, ProductBundle productBundle) {
        // Each non-null argument narrows the result; passing all three as null returns every
        // active subscription.
        Criteria criteria = ordered(null).add(Restrictions.eq("state", Subscription.State.ACTIVE));
        if (tenant != null) {
            criteria.add(Restrictions.eq("tenant", tenant));
        }
        if (user != null) {
            criteria.add(Restrictions.eq("user", user));
        }
        if (productBundle != null) {
            criteria.add(Restrictions.eq("productBundle", productBundle));
        }
        return criteria.list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Subscription> findBillableSubscriptionsByUser(User user, SearchParams params, Date periodEnd,
            Date periodStart) {
        return billable(params, periodEnd, periodStart).add(Restrictions.eq("user", user)).list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Subscription> findBillableSubscriptionsByTenant(Tenant tenant, SearchParams params, Date periodEnd,
            Date periodStart) {
        return billable(params, periodEnd, periodStart).add(Restrictions.eq("tenant", tenant)).list();
    }

    /**
     * Subscriptions activated by periodEnd and not terminated before the day of periodStart.
     */
    private Criteria billable(SearchParams params, Date periodEnd, Date periodStart) {
        // A subscription counts for the period if it started on or before periodEnd and either has
        // no end or ends on or after midnight of periodStart's day. For example, with a period of
        // 1 to 31 March and periodStart at 10:00 on the 1st, one terminated at 08:00 on the 1st is
        // still billable, because the bound is truncated to 00:00 that day.
        Criteria criteria = ordered(params).add(Restrictions.le("activationDate", periodEnd));
        return criteria.add(Restrictions.or(Restrictions.isNull("terminationDate"),
                Restrictions.ge("terminationDate", DateUtils.truncate(periodStart, Calendar.DATE))));
    }

    /**
     * A criteria with the paging and ordering of params, or in id order when params is null.
     */
    private Criteria ordered(SearchParams params) {
        return createCriteria(params == null ? new SearchParams() : params);
    }
}
