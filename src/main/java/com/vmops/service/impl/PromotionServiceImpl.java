/*
 * Creates campaign promotions and finds a tenant's promotion active at a date, both through the
 * DAOs. Creating a campaign fills a missing create date and saves the campaign, then saves a
 * PromotionToken for its promo code in the same transaction.
 */
package com.vmops.service.impl;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.vmops.model.CampaignPromotion;
import com.vmops.model.PromotionToken;
import com.vmops.model.Tenant;
import com.vmops.model.TenantPromotion;
import com.vmops.persistence.CampaignPromotionDAO;
import com.vmops.persistence.PromotionTokenDAO;
import com.vmops.persistence.TenantPromotionDAO;
import com.vmops.service.PromotionService;

/**
 * Campaign promotions on the DAOs.
 */
@Service
public class PromotionServiceImpl implements PromotionService {

    @Autowired
    private CampaignPromotionDAO campaignPromotionDAO;

    @Autowired
    private TenantPromotionDAO tenantPromotionDAO;

    @Autowired
    private PromotionTokenDAO promotionTokenDAO;

    @Override
    @Transactional
    public CampaignPromotion createCampain(CampaignPromotion campaign) {
        // A create date that is already set is kept.
        if (campaign.getCreateDate() == null) {
            campaign.setCreateDate(new Date());
        }
        campaignPromotionDAO.save(campaign);
        // The token is saved after the campaign so it refers to a saved campaign; campaigns
        // without a promo code get no token.
        if (campaign.getPromoCode() != null) {
            promotionTokenDAO.save(new PromotionToken(campaign, campaign.getPromoCode()));
        }
        return campaign;
    }

    @Override
    public TenantPromotion findActiveTenantPromotionAsOf(Tenant tenant, Date date) {
        return tenantPromotionDAO.findActiveAsOf(tenant, date);
    }
}
