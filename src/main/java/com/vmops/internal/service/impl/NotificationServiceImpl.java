/*
 * Saves spend alert subscriptions and lists them by tenant, by account holder or by user through
 * the spend alert DAO. Each list can be split into pages through SearchParams.forPage.
 */
package com.vmops.internal.service.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.vmops.internal.service.NotificationService;
import com.vmops.model.SpendAlertSubscription;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.SearchParams;
import com.vmops.persistence.SpendAlertSubscriptionDAO;

/**
 * Spend alert subscriptions through {@link SpendAlertSubscriptionDAO}.
 */
@Service
@Transactional
public class NotificationServiceImpl implements NotificationService {

    @Autowired
    private SpendAlertSubscriptionDAO spendAlertSubscriptionDAO;

    @Override
    public SpendAlertSubscription saveSubscription(SpendAlertSubscription subscription) {
        return spendAlertSubscriptionDAO.save(subscription);
    }

    /**
     * All subscriptions on the tenant: those on the tenant itself and those of its users.
     */
    @Override
    public List<SpendAlertSubscription> getAllSubscriptions(Tenant tenant) {
        // Delegates with page and per-page both zero, as do the other one-argument listing methods
        // here.
        return getAllSubscriptions(tenant, 0, 0);
    }

    @Override
    public List<SpendAlertSubscription> getAllSubscriptions(Tenant tenant, int page, int perPage) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("tenant", tenant);
        // The left join keeps subscriptions that have no user, so those held by the tenant itself
        // match the first condition, and those made by any of the tenant's users match the second.
        // Ordering by id keeps the page boundaries stable between calls.
        return spendAlertSubscriptionDAO.findByQuery(
                "select s from SpendAlertSubscription s left join s.user u"
                        + " where s.accountHolder = :tenant or u.tenant = :tenant order by s.id",
                parameters, SearchParams.forPage(page, perPage));
    }

    @Override
    public List<SpendAlertSubscription> getSubscriptionsOnAccountHolder(Tenant accountHolder) {
        return getSubscriptionsOnAccountHolder(accountHolder, 0, 0);
    }

    @Override
    public List<SpendAlertSubscription> getSubscriptionsOnAccountHolder(Tenant accountHolder, int page,
            int perPage) {
        // Matches the account holder property only, without the join through users that
        // getAllSubscriptions uses.
        return find("accountHolder", accountHolder, page, perPage);
    }

    @Override
    public List<SpendAlertSubscription> getUserSubscriptions(User user) {
        return getUserSubscriptions(user, 0, 0);
    }

    @Override
    public List<SpendAlertSubscription> getUserSubscriptions(User user, int page, int perPage) {
        return find("user", user, page, perPage);
    }

    private List<SpendAlertSubscription> find(String property, Object value, int page, int perPage) {
        // Matches one property by equality; the property name must exist on the subscription
        // entity for the DAO criteria to apply.
        Map<String, Object> conditions = new HashMap<String, Object>();
        conditions.put(property, value);
        return spendAlertSubscriptionDAO.findByCriteria(SearchParams.forPage(page, perPage), conditions);
    }
}
