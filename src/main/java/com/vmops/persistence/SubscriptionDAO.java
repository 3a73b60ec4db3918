package com.vmops.persistence;

import java.util.Date;
import java.util.List;

import com.vmops.model.ProductBundle;
import com.vmops.model.Subscription;
import com.vmops.model.Tenant;
import com.vmops.model.User;

/**
 * Data access to subscriptions. A null SearchParams means all rows in id order.
 */
public interface SubscriptionDAO extends GenericDAO<Subscription> {

    /**
     * @return the subscription with the uuid, or null
     */
    Subscription findByParam(String uuid);

    /**
     * With null params, this returns every subscription of the tenant in id order.
     */
    List<Subscription> findByTenant(Tenant tenant, SearchParams params);

    /**
     * Returns only subscriptions of this user; use findByTenant for the whole tenant. Null params
     * gives all of them in id order.
     */
    List<Subscription> findByUser(User user, SearchParams params);

    /**
     * @return the active subscriptions of the tenant, narrowed to the user and the bundle when not null
     */
    List<Subscription> getActiveSubscriptions(Tenant tenant, User user, ProductBundle productBundle);

    /**
     * @return the user's subscriptions activated by periodEnd and not terminated before the day of periodStart
     */
    List<Subscription> findBillableSubscriptionsByUser(User user, SearchParams params, Date periodEnd,
            Date periodStart);

    /**
     * @return the tenant's subscriptions activated by periodEnd and not terminated before the day of periodStart
     */
    List<Subscription> findBillableSubscriptionsByTenant(Tenant tenant, SearchParams params, Date periodEnd,
            Date periodStart);
}
