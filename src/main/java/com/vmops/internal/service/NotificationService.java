/*
 * Declares how spend alert subscriptions are saved and listed. Listing is by tenant, by account
 * holder or by user, and each kind of listing has an unpaged form and a paged form.
 * saveSubscription writes one subscription and returns the saved instance, which callers can keep
 * using.
 */
package com.vmops.internal.service;

import java.util.List;

import com.vmops.model.SpendAlertSubscription;
import com.vmops.model.Tenant;
import com.vmops.model.User;

/**
 * The spend alert subscriptions of account holders and users. Pages are 1-based.
 */
public interface NotificationService {

    SpendAlertSubscription saveSubscription(SpendAlertSubscription subscription);

    List<SpendAlertSubscription> getAllSubscriptions(Tenant tenant);

    List<SpendAlertSubscription> getAllSubscriptions(Tenant tenant, int page, int perPage);

    List<SpendAlertSubscription> getSubscriptionsOnAccountHolder(Tenant accountHolder);

    List<SpendAlertSubscription> getSubscriptionsOnAccountHolder(Tenant accountHolder, int page, int perPage);

    List<SpendAlertSubscription> getUserSubscriptions(User user);

    List<SpendAlertSubscription> getUserSubscriptions(User user, int page, int perPage);
}
