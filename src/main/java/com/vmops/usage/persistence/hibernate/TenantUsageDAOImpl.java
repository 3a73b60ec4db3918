/*
 * Hibernate Criteria query behind TenantUsageDAO that selects one tenant's usages sorted by
 * ascending id and, when asked, narrows them to unrated rows.
 */
package com.vmops.usage.persistence.hibernate;

import com.vmops.persistence.hibernate.GenericDAOImpl;
import com.vmops.usage.model.TenantUsage;
import com.vmops.usage.persistence.TenantUsageDAO;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

/**
 * Hibernate implementation of {@link TenantUsageDAO}.
 */
@Repository
public class TenantUsageDAOImpl extends GenericDAOImpl<TenantUsage> implements TenantUsageDAO {

    @Override
    @SuppressWarnings("unchecked")
    public List<TenantUsage> findByTenantId(Long tenantId, boolean unratedOnly) {
        Criteria criteria = getSession().createCriteria(TenantUsage.class).add(Restrictions.eq("tenantId", tenantId))
                .addOrder(Order.asc("id"));
        if (unratedOnly) {
            // The isNull branch is needed because in SQL a null rated fails the ne test, so
            // without it never-rated rows would be dropped.
            criteria.add(Restrictions.or(Restrictions.isNull("rated"), Restrictions.ne("rated", 1)));
        }
        return criteria.list();
    }
}
