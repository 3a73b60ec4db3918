package com.vmops.service;

import java.util.Date;

import com.vmops.model.CampaignPromotion;
import com.vmops.model.Tenant;
import com.vmops.model.TenantPromotion;

/**
 * Campaign promotions and the promotions that tenants enjoy.
 */
public interface PromotionService {

    /**
     * Saves the campaign with a promotion token of its promo code, so the code can be used to register.
     */
    CampaignPromotion createCampain(CampaignPromotion campaign);

    /**
     * @return the promotion of the tenant in force at that date, or null
     */
    TenantPromotion findActiveTenantPromotionAsOf(Tenant tenant, Date date);
}
