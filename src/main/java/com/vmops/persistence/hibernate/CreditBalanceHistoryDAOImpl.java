/*
 * Lists a tenant's credit balance history rows in ascending id order.
 */
package com.vmops.persistence.hibernate;

import java.util.List;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.CreditBalanceHistory;
import com.vmops.model.Tenant;
import com.vmops.persistence.CreditBalanceHistoryDAO;

/**
 * Hibernate implementation of {@link CreditBalanceHistoryDAO}.
 */
@Repository
public class CreditBalanceHistoryDAOImpl extends GenericDAOImpl<CreditBalanceHistory> implements
        CreditBalanceHistoryDAO {

    @Override
    @SuppressWarnings("unchecked")
    public List<CreditBalanceHistory> findByTenant(Tenant tenant) {
        // The order follows id, not any timestamp. A tenant with no rows gives an empty list.
        return getSession().createCriteria(CreditBalanceHistory.class).add(Restrictions.eq("tenant", tenant))
                .addOrder(Order.asc("id")).list();
    }
}
