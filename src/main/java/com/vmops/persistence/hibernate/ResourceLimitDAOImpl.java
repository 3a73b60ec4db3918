/*
 * Reads a tenant's resource limits, either all of them or the one of a given type.
 */
package com.vmops.persistence.hibernate;

import java.util.List;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.ResourceLimit;
import com.vmops.model.Tenant;
import com.vmops.persistence.ResourceLimitDAO;

/**
 * Hibernate implementation of {@link ResourceLimitDAO}.
 */
@Repository
public class ResourceLimitDAOImpl extends GenericDAOImpl<ResourceLimit> implements ResourceLimitDAO {

    @Override
    @SuppressWarnings("unchecked")
    public List<ResourceLimit> findByTenant(Tenant tenant) {
        // All limits of the tenant in ascending id order, empty when it has none.
        return getSession().createCriteria(ResourceLimit.class).add(Restrictions.eq("tenant", tenant))
                .addOrder(Order.asc("id")).list();
    }

    @Override
    public ResourceLimit findByTenantAndType(Tenant tenant, String type) {
        // The lowest-id limit of that type is returned, or null; the limit of one keeps duplicates
        // from making uniqueResult throw.
        return (ResourceLimit) getSession().createCriteria(ResourceLimit.class).add(Restrictions.eq("tenant", tenant))
                .add(Restrictions.eq("type", type)).addOrder(Order.asc("id")).setMaxResults(1).uniqueResult();
    }
}
