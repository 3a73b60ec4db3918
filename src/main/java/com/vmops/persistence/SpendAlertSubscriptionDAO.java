package com.vmops.persistence;

import com.vmops.model.SpendAlertSubscription;

/**
 * Data access to the spend alert subscriptions.
 */
public interface SpendAlertSubscriptionDAO extends GenericDAO<SpendAlertSubscription> {
}
