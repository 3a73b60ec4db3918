package com.vmops.persistence;

import java.util.List;

import com.vmops.model.CampaignPromotion;

/**
 * Data access to the campaign promotions.
 */
public interface CampaignPromotionDAO extends GenericDAO<CampaignPromotion> {

    /**
     * @param page 1-based page number
     * @param perPage page size
     * @return one page of the promotions in id order
     */
    List<CampaignPromotion> getCampaignPromotions(int page, int perPage);

    /**
     * @return the promotion with exactly that code, or null
     */
    CampaignPromotion findByCode(String code);
}
