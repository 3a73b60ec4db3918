/*
 * Pages through campaign promotions in id order and finds one promotion by its code.
 */
package com.vmops.persistence.hibernate;

import java.util.List;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.CampaignPromotion;
import com.vmops.persistence.CampaignPromotionDAO;

/**
 * Hibernate implementation of {@link CampaignPromotionDAO}.
 */
@Repository
public class CampaignPromotionDAOImpl extends GenericDAOImpl<CampaignPromotion> implements CampaignPromotionDAO {

    @Override
    @SuppressWarnings("unchecked")
    public List<CampaignPromotion> getCampaignPromotions(int page, int perPage) {
        // Pages are 1-based. Page 3 with perPage 20 skips 40 rows and returns up to 20. A page of
        // 0 or below is clamped to page 1. Ascending id keeps page contents stable between calls.
        return getSession().createCriteria(CampaignPromotion.class).addOrder(Order.asc("id"))
                .setFirstResult(Math.max(page - 1, 0) * perPage).setMaxResults(perPage).list();
    }

    @Override
    public CampaignPromotion findByCode(String code) {
        return (CampaignPromotion) getSession().createCriteria(CampaignPromotion.class)
                .add(Restrictions.eq("code", code)).setMaxResults(1).uniqueResult();
    }
}
