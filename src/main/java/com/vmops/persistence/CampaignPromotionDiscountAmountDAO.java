package com.vmops.persistence;

import com.vmops.model.CampaignPromotionDiscountAmount;

/**
 * Data access to the discount amounts of campaign promotions.
 */
public interface CampaignPromotionDiscountAmountDAO extends GenericDAO<CampaignPromotionDiscountAmount> {
}
