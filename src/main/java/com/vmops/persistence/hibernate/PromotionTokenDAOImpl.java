/*
 * Finds promotion tokens by code or by campaign.
 */
package com.vmops.persistence.hibernate;

import java.util.List;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.CampaignPromotion;
import com.vmops.model.PromotionToken;
import com.vmops.persistence.PromotionTokenDAO;

/**
 * Hibernate implementation of {@link PromotionTokenDAO}.
 */
@Repository
public class PromotionTokenDAOImpl extends GenericDAOImpl<PromotionToken> implements PromotionTokenDAO {

    @Override
    public PromotionToken findByCode(String code) {
        // The lowest-id token with the code is returned, or null; the limit of one keeps duplicate
        // codes from making uniqueResult throw.
        return (PromotionToken) getSession().createCriteria(PromotionToken.class).add(Restrictions.eq("code", code))
                .addOrder(Order.asc("id")).setMaxResults(1).uniqueResult();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<PromotionToken> findAllByCampaign(CampaignPromotion campaignPromotion) {
        // All tokens of the campaign in ascending id order, empty when it has none.
        return getSession().createCriteria(PromotionToken.class)
                .add(Restrictions.eq("campaignPromotion", campaignPromotion)).addOrder(Order.asc("id")).list();
    }
}
