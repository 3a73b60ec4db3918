/*
 * Lists the rate cards of a product bundle.
 */
package com.vmops.persistence.hibernate;

import java.util.List;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.ProductBundle;
import com.vmops.model.RateCard;
import com.vmops.persistence.RateCardDAO;

/**
 * Hibernate implementation of {@link RateCardDAO}.
 */
@Repository
public class RateCardDAOImpl extends GenericDAOImpl<RateCard> implements RateCardDAO {

    @Override
    @SuppressWarnings("unchecked")
    public List<RateCard> findByProductBundle(ProductBundle productBundle) {
        // Earliest start date first, with id breaking ties between cards of the same start.
        return getSession().createCriteria(RateCard.class).add(Restrictions.eq("productBundle", productBundle))
                .addOrder(Order.asc("startDate")).addOrder(Order.asc("id")).list();
    }
}
