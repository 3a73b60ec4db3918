/*
 * Fetches the audit entries attached to one auditable entity, ordered by ascending id.
 */
package com.vmops.persistence.hibernate;

import java.util.List;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.AuditLog;
import com.vmops.model.EntityBase;
import com.vmops.persistence.AuditLogDAO;

/**
 * Hibernate implementation of {@link AuditLogDAO}.
 */
@Repository
public class AuditLogDAOImpl extends GenericDAOImpl<AuditLog> implements AuditLogDAO {

    @Override
    @SuppressWarnings("unchecked")
    public List<AuditLog> findByTypeId(EntityBase auditable) {
        // Any EntityBase can be passed as the auditable value. An entity with no entries gives an
        // empty list.
        return getSession().createCriteria(AuditLog.class).add(Restrictions.eq("auditable", auditable))
                .addOrder(Order.asc("id")).list();
    }
}
