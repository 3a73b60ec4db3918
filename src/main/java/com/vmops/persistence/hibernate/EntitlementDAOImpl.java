/*
 * Finds entitlements of a product bundle or a product, optionally only those effective at a date.
 * The shared effective filter treats a missing start or end as open. The product-and-bundle lookup
 * picks the latest-starting match.
 */
package com.vmops.persistence.hibernate;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.Entitlement;
import com.vmops.model.Product;
import com.vmops.model.ProductBundle;
import com.vmops.persistence.EntitlementDAO;
import com.vmops.persistence.SearchParams;

/**
 * Hibernate implementation of {@link EntitlementDAO}. The end date counts by day: an entitlement ending on a
 * day is still effective at any time of that day.
 */
@Repository
public class EntitlementDAOImpl extends GenericDAOImpl<Entitlement> implements EntitlementDAO {

    @Override
    @SuppressWarnings("unchecked")
    public List<Entitlement> findAllByBundle(ProductBundle productBundle) {
        return getSession().createCriteria(Entitlement.class).add(Restrictions.eq("productBundle", productBundle))
                .addOrder(Order.asc("id")).list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Entitlement> findByProductIdForEffectiveDate(Long productId, Date date) {
        // Filters on the product id through the product association path, so no Product object is
        // needed.
        return effective(getSession().createCriteria(Entitlement.class), date)
                .add(Restrictions.eq("product.id", productId)).addOrder(Order.asc("id")).list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Entitlement> findByBundleForEffectiveDate(ProductBundle productBundle, Date date) {
        return effective(getSession().createCriteria(Entitlement.class), date)
                .add(Restrictions.eq("productBundle", productBundle)).addOrder(Order.asc("id")).list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Entitlement> findByBundleForEffectiveDate(ProductBundle productBundle, Date date,
            SearchParams params) {
        // This paged variant adds no order of its own.
        return effective(createCriteria(params), date).add(Restrictions.eq("productBundle", productBundle)).list();
    }

    @Override
    public Entitlement findByProductAndBundleForEffectiveDate(Product product, ProductBundle productBundle,
            Date date) {
        // Several entitlements for the pair may be effective at once. Sorting by descending
        // startDate and taking one result gives the one that started last. Returns null when none
        // is effective.
        return (Entitlement) effective(getSession().createCriteria(Entitlement.class), date)
                .add(Restrictions.eq("product", product)).add(Restrictions.eq("productBundle", productBundle))
                .addOrder(Order.desc("startDate")).setMaxResults(1).uniqueResult();
    }

    private static Criteria effective(Criteria criteria, Date date) {
        // The end is compared with the day truncated to midnight, while the start is compared with
        // the full date and time.
        Date day = DateUtils.truncate(date, Calendar.DAY_OF_MONTH);
        // Take a date of 15:30 on some day. An entitlement ending at 00:00 that day still passes,
        // since its endDate is at least midnight. One starting at 16:00 that day does not pass
        // yet.
        return criteria.add(Restrictions.or(Restrictions.isNull("startDate"), Restrictions.le("startDate", date)))
                .add(Restrictions.or(Restrictions.isNull("endDate"), Restrictions.ge("endDate", day)));
    }
}
