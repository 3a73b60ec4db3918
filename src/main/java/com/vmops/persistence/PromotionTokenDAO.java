/*
 * Finds promotion tokens by their code, or lists the tokens that belong to one campaign promotion,
 * besides the GenericDAO operations.
 */
package com.vmops.persistence;

import java.util.List;

import com.vmops.model.CampaignPromotion;
import com.vmops.model.PromotionToken;

/**
 * Data access for {@link PromotionToken}.
 */
public interface PromotionTokenDAO extends GenericDAO<PromotionToken> {

    PromotionToken findByCode(String code);

    List<PromotionToken> findAllByCampaign(CampaignPromotion campaignPromotion);
}
