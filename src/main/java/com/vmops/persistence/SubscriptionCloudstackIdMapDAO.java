package com.vmops.persistence;

import java.util.List;

import com.vmops.model.Subscription;
import com.vmops.model.SubscriptionCloudstackIdMap;

/**
 * Data access to the mappings between subscriptions and CloudStack jobs and resources.
 */
public interface SubscriptionCloudstackIdMapDAO extends GenericDAO<SubscriptionCloudstackIdMap> {

    /**
     * @return the mapping of the CloudStack job, or null
     */
    SubscriptionCloudstackIdMap findByJob(String cloudstackJobId);

    /**
     * @return the active mapping of the CloudStack resource, or null
     */
    SubscriptionCloudstackIdMap findActiveMappingByVm(String cloudstackResourceId);

    /**
     * Returns a list because one subscription can map to several CloudStack jobs and resources.
     */
    List<SubscriptionCloudstackIdMap> findBySubscription(Subscription subscription);

    /**
     * @return every mapping of the CloudStack resource, active or not
     */
    List<SubscriptionCloudstackIdMap> findSubscriptionsByVm(String cloudstackResourceId);
}
