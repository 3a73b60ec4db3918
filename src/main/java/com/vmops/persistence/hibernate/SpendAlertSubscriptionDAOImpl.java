package com.vmops.persistence.hibernate;

import org.springframework.stereotype.Repository;

import com.vmops.model.SpendAlertSubscription;
import com.vmops.persistence.SpendAlertSubscriptionDAO;

/**
 * Hibernate implementation of {@link SpendAlertSubscriptionDAO}.
 */
@Repository
public class SpendAlertSubscriptionDAOImpl extends GenericDAOImpl<SpendAlertSubscription> implements SpendAlertSubscriptionDAO {
}
