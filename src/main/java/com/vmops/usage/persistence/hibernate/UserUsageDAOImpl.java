/*
 * Hibernate Criteria query behind UserUsageDAO, built the same way as the tenant one but keyed on
 * the userId property.
 */
package com.vmops.usage.persistence.hibernate;

import com.vmops.persistence.hibernate.GenericDAOImpl;
import com.vmops.usage.model.UserUsage;
import com.vmops.usage.persistence.UserUsageDAO;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

/**
 * Hibernate implementation of {@link UserUsageDAO}.
 */
@Repository
public class UserUsageDAOImpl extends GenericDAOImpl<UserUsage> implements UserUsageDAO {

    @Override
    @SuppressWarnings("unchecked")
    public List<UserUsage> findByUserId(Long userId, boolean unratedOnly) {
        Criteria criteria = getSession().createCriteria(UserUsage.class).add(Restrictions.eq("userId", userId))
                .addOrder(Order.asc("id"));
        if (unratedOnly) {
            // Rows with rated null or any value but 1 pass; ne alone would skip null rows, since
            // SQL comparisons with null are never true.
            criteria.add(Restrictions.or(Restrictions.isNull("rated"), Restrictions.ne("rated", 1)));
        }
        return criteria.list();
    }
}
