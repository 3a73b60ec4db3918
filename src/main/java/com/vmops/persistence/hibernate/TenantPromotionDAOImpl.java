/*
 * Finds the promotion a tenant has in force on a given date. A promotion qualifies if it started
 * on or before that date and is either open-ended or ends after it, so a promotion ending on the
 * date itself does not count. Where several qualify, the highest id wins.
 */
package com.vmops.persistence.hibernate;

import java.util.Date;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.Tenant;
import com.vmops.model.TenantPromotion;
import com.vmops.persistence.TenantPromotionDAO;

/**
 * Hibernate implementation of {@link TenantPromotionDAO}.
 */
@Repository
public class TenantPromotionDAOImpl extends GenericDAOImpl<TenantPromotion> implements TenantPromotionDAO {

    @Override
    public TenantPromotion findActiveAsOf(Tenant tenant, Date date) {
        return (TenantPromotion) getSession().createCriteria(TenantPromotion.class)
                .add(Restrictions.eq("tenant", tenant)).add(Restrictions.le("startDate", date))
                .add(Restrictions.or(Restrictions.isNull("endDate"), Restrictions.gt("endDate", date)))
                .addOrder(Order.desc("id")).setMaxResults(1).uniqueResult();
    }
}
