/*
 * Registers trial accounts from a promotion code and moves them through suspension and expiry.
 * registerTrialAccount checks that the tenant's account type is a trial and resolves the code to a
 * token through findToken. It then saves the TrialAccount and records a TenantPromotion that runs
 * from the start time to the expiry date. suspend and terminate first change the tenant through
 * TenantService, then set and save the trial's state through changeState; suspend also publishes a
 * TrialSuspended event through the publisher Spring injects. investigateTrialExpiry suspends an
 * active trial past its expiry, and getActiveTrials pages over trials in the ACTIVE state.
 */
package com.vmops.service.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.vmops.event.PortalEvent;
import com.vmops.event.TrialSuspended;
import com.vmops.model.CampaignPromotion;
import com.vmops.model.PromotionToken;
import com.vmops.model.Tenant;
import com.vmops.model.TenantPromotion;
import com.vmops.model.TrialAccount;
import com.vmops.persistence.CampaignPromotionDAO;
import com.vmops.persistence.PromotionTokenDAO;
import com.vmops.persistence.SearchParams;
import com.vmops.persistence.TenantPromotionDAO;
import com.vmops.persistence.TrialAccountDAO;
import com.vmops.service.TenantService;
import com.vmops.service.TrialService;
import com.vmops.service.exceptions.TrialCodeInvalidException;

/**
 * Trials on the DAOs; the tenant's state changes go through {@link TenantService}.
 */
@Service
public class TrialServiceImpl implements TrialService, ApplicationEventPublisherAware {

    private static final Logger logger = Logger.getLogger(TrialServiceImpl.class);

    /**
     * Computed in long arithmetic so that many days do not overflow: 30 days is 2,592,000,000 ms,
     * which is beyond the int range of 2,147,483,647.
     */
    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    @Autowired
    private TrialAccountDAO trialAccountDAO;

    @Autowired
    private PromotionTokenDAO promotionTokenDAO;

    @Autowired
    private CampaignPromotionDAO campaignPromotionDAO;

    @Autowired
    private TenantPromotionDAO tenantPromotionDAO;

    @Autowired
    private TenantService tenantService;

    /**
     * Spring sets this through setApplicationEventPublisher; suspend depends on that having
     * happened before its first call.
     */
    private ApplicationEventPublisher publisher;

    @Override
    public void setApplicationEventPublisher(ApplicationEventPublisher publisher) {
        this.publisher = publisher;
    }

    @Override
    @Transactional
    public TrialAccount registerTrialAccount(String code, Tenant tenant) {
        // A null account type is rejected as well, and the check runs before the code is resolved,
        // so a non-trial tenant never causes findToken to save a new token.
        if (tenant.getAccountType() == null || !tenant.getAccountType().isTrial()) {
            throw new TrialCodeInvalidException("The account type of tenant " + tenant.getAccountId()
                    + " is not a trial type");
        }
        PromotionToken token = findToken(code);
        CampaignPromotion campaign = token.getCampaignPromotion();
        // The start is cut to the second, as the database keeps it, so the promotion is in force at once.
        Date start = new Date(System.currentTimeMillis() / 1000 * 1000);
        TrialAccount trial = new TrialAccount();
        trial.setTenant(tenant);
        // With no campaign duration the trial has no expiry date, so investigateTrialExpiry never
        // suspends it and the promotion gets a null end; 14 days gives start plus 1,209,600,000
        // ms.
        if (campaign.getDurationDays() != null) {
            trial.setExpiryDate(new Date(start.getTime() + campaign.getDurationDays() * MILLIS_PER_DAY));
        }
        // The trial is saved before it is linked to the tenant, and its expiry date becomes the
        // end of the TenantPromotion.
        trialAccountDAO.save(trial);
        tenant.setTrialAccount(trial);
        tenantPromotionDAO.save(new TenantPromotion(tenant, token, start, trial.getExpiryDate()));
        logger.info("Trial of tenant " + tenant.getAccountId() + " started with code " + code);
        return trial;
    }

    /**
     * The token of that code; a trial campaign of that code gets its token on first use.
     */
    private PromotionToken findToken(String code) {
        if (code == null) {
            throw new TrialCodeInvalidException("No trial code");
        }
        // An existing token wins; only when none exists is the code tried as a campaign code, and
        // the new token is saved so the next call finds it directly.
        PromotionToken token = promotionTokenDAO.findByCode(code);
        if (token == null) {
            CampaignPromotion campaign = campaignPromotionDAO.findByCode(code);
            if (campaign != null) {
                token = promotionTokenDAO.save(new PromotionToken(campaign, code));
            }
        }
        // A token found either way must still belong to a trial campaign, so a token of a
        // non-trial campaign is rejected the same as an unknown code.
        if (token == null || token.getCampaignPromotion() == null || !token.getCampaignPromotion().isTrial()) {
            throw new TrialCodeInvalidException("Invalid trial code " + code);
        }
        return token;
    }

    @Override
    @Transactional
    public void suspend(TrialAccount trial, String memo) {
        // The tenant is suspended before the trial's state is saved and before the event is
        // published, all in one transaction.
        tenantService.suspend(trial.getTenant(), memo, null);
        changeState(trial, TrialAccount.State.SUSPENDED);
        publisher.publishEvent(new PortalEvent(trial, new TrialSuspended(trial, memo)));
    }

    @Override
    @Transactional
    public void terminate(TrialAccount trial, String memo) {
        tenantService.terminate(trial.getTenant(), memo, false, null);
        // Termination leaves the trial in EXPIRED and publishes no event, unlike suspend.
        changeState(trial, TrialAccount.State.EXPIRED);
    }

    private void changeState(TrialAccount trial, TrialAccount.State state) {
        trial.setState(state);
        trialAccountDAO.save(trial);
    }

    @Override
    @Transactional
    public void save(TrialAccount trial) {
        trialAccountDAO.save(trial);
    }

    @Override
    public TrialAccount locate(Long id) {
        return trialAccountDAO.find(id);
    }

    @Override
    public List<TrialAccount> getActiveTrials(int page, int perPage) {
        SearchParams params = new SearchParams();
        if (perPage > 0) {
            // Pages count from 1, and page 0 or below is read as page 1; page 3 with 20 per page
            // starts at row 40. With perPage of 0 or less, no bounds are set.
            params.setStart((Math.max(page, 1) - 1) * perPage);
            params.setMaxResults(perPage);
        }
        Map<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("state", TrialAccount.State.ACTIVE);
        return trialAccountDAO.findByCriteria(params, conditions);
    }

    @Override
    @Transactional
    public void investigateTrialExpiry(TrialAccount trial) {
        // Only an ACTIVE trial with an expiry strictly before now is suspended; once suspend sets
        // SUSPENDED, further calls on the same trial do nothing.
        if (trial.getState() == TrialAccount.State.ACTIVE && trial.getExpiryDate() != null
                && trial.getExpiryDate().before(new Date())) {
            suspend(trial, "Trial expired");
        }
    }
}
