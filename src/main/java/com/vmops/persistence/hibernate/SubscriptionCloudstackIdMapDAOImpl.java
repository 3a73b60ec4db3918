/*
 * Looks up the links between portal subscriptions and CloudStack jobs and resources. The
 * single-result look-ups sort by id descending and keep one row, so uniqueResult cannot fail on
 * duplicates. The list look-ups return every match, oldest id first.
 */
package com.vmops.persistence.hibernate;

import java.util.List;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.Subscription;
import com.vmops.model.SubscriptionCloudstackIdMap;
import com.vmops.persistence.SubscriptionCloudstackIdMapDAO;

/**
 * Hibernate implementation of {@link SubscriptionCloudstackIdMapDAO}. Where several mappings match a single
 * result look-up, the newest wins.
 */
@Repository
public class SubscriptionCloudstackIdMapDAOImpl extends GenericDAOImpl<SubscriptionCloudstackIdMap> implements
        SubscriptionCloudstackIdMapDAO {

    @Override
    public SubscriptionCloudstackIdMap findByJob(String cloudstackJobId) {
        return (SubscriptionCloudstackIdMap) getSession().createCriteria(SubscriptionCloudstackIdMap.class)
                .add(Restrictions.eq("cloudstackJobId", cloudstackJobId)).addOrder(Order.desc("id"))
                .setMaxResults(1).uniqueResult();
    }

    /**
     * Only mappings flagged active count here. With none, null is returned even if inactive
     * mappings for the resource exist, which findSubscriptionsByVm would still list.
     */
    @Override
    public SubscriptionCloudstackIdMap findActiveMappingByVm(String cloudstackResourceId) {
        return (SubscriptionCloudstackIdMap) getSession().createCriteria(SubscriptionCloudstackIdMap.class)
                .add(Restrictions.eq("cloudstackResourceId", cloudstackResourceId))
                .add(Restrictions.eq("active", true)).addOrder(Order.desc("id")).setMaxResults(1).uniqueResult();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<SubscriptionCloudstackIdMap> findBySubscription(Subscription subscription) {
        return getSession().createCriteria(SubscriptionCloudstackIdMap.class)
                .add(Restrictions.eq("subscription", subscription)).addOrder(Order.asc("id")).list();
    }

    /**
     * Unlike findActiveMappingByVm, this does not check the active flag, so inactive mappings are
     * included in the list.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<SubscriptionCloudstackIdMap> findSubscriptionsByVm(String cloudstackResourceId) {
        return getSession().createCriteria(SubscriptionCloudstackIdMap.class)
                .add(Restrictions.eq("cloudstackResourceId", cloudstackResourceId)).addOrder(Order.asc("id")).list();
    }
}
