package com.vmops.persistence.hibernate;

import org.springframework.stereotype.Repository;

import com.vmops.model.CampaignPromotionDiscountAmount;
import com.vmops.persistence.CampaignPromotionDiscountAmountDAO;

/**
 * Hibernate implementation of {@link CampaignPromotionDiscountAmountDAO}.
 */
@Repository
public class CampaignPromotionDiscountAmountDAOImpl extends GenericDAOImpl<CampaignPromotionDiscountAmount>
        implements CampaignPromotionDiscountAmountDAO {
}
