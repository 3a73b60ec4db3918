/*
 * Reads billing transactions either as a tenant's full list in ascending id order or as one match
 * for a transaction id.
 */
package com.vmops.persistence.hibernate;

import java.util.List;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.BillingTransaction;
import com.vmops.model.Tenant;
import com.vmops.persistence.BillingTransactionDAO;

/**
 * Hibernate implementation of {@link BillingTransactionDAO}.
 */
@Repository
public class BillingTransactionDAOImpl extends GenericDAOImpl<BillingTransaction> implements BillingTransactionDAO {

    @Override
    @SuppressWarnings("unchecked")
    public List<BillingTransaction> findByTenant(Tenant tenant) {
        return getSession().createCriteria(BillingTransaction.class).add(Restrictions.eq("tenant", tenant))
                .addOrder(Order.asc("id")).list();
    }

    @Override
    public BillingTransaction findByTransactionId(String transactionId) {
        // If several rows carry the same transactionId, descending id order plus a single result
        // returns the one with the highest id. Returns null when none match.
        return (BillingTransaction) getSession().createCriteria(BillingTransaction.class)
                .add(Restrictions.eq("transactionId", transactionId)).addOrder(Order.desc("id")).setMaxResults(1)
                .uniqueResult();
    }
}
