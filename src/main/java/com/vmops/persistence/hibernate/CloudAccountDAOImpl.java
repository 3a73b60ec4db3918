/*
 * Finds cloud accounts by account name and domain, by account id, or by API key. Each query sorts
 * by ascending id, so results come back in a stable order.
 */
package com.vmops.persistence.hibernate;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.CloudAccount;
import com.vmops.persistence.CloudAccountDAO;

/**
 * Hibernate implementation of {@link CloudAccountDAO}.
 */
@Repository
public class CloudAccountDAOImpl extends GenericDAOImpl<CloudAccount> implements CloudAccountDAO {

    @Override
    @SuppressWarnings("unchecked")
    public List<CloudAccount> findByAccountNameAndDomain(String accountName, String cloudStackDomainId,
            boolean includeRemoved) {
        Criteria criteria = getSession().createCriteria(CloudAccount.class)
                .add(Restrictions.eq("accountName", accountName))
                .add(Restrictions.eq("cloudStackDomainId", cloudStackDomainId));
        // A removed account has a non-null removed value, so without includeRemoved only rows with
        // removed unset are kept.
        if (!includeRemoved) {
            criteria.add(Restrictions.isNull("removed"));
        }
        return criteria.addOrder(Order.asc("id")).list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<CloudAccount> findByAccountId(String cloudStackAccountId) {
        // Account id is not treated as unique here: every matching row is returned.
        return getSession().createCriteria(CloudAccount.class)
                .add(Restrictions.eq("cloudStackAccountId", cloudStackAccountId)).addOrder(Order.asc("id")).list();
    }

    @Override
    public CloudAccount findByApikey(String apiKey) {
        // When several rows share the key, the lowest id wins. Returns null if no account has it.
        return (CloudAccount) getSession().createCriteria(CloudAccount.class).add(Restrictions.eq("apiKey", apiKey))
                .addOrder(Order.asc("id")).setMaxResults(1).uniqueResult();
    }
}
