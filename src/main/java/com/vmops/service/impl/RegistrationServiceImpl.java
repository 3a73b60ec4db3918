/*
 * Registers a new tenant and its user. createAccount rejects an already saved tenant or a taken
 * username, then creates the account through TenantService. Trial registration also passes the
 * campaign code to TrialService between creation and activation. Activation happens only for
 * tenants still in NEW state whose account type does not require manual activation. Corporate
 * requests create nothing and only publish an event. Channel and account-type lookups pass through
 * to the DAOs.
 */
package com.vmops.service.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.vmops.event.CorporateAccountRequestEvent;
import com.vmops.event.PortalEvent;
import com.vmops.model.AccountType;
import com.vmops.model.Channel;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.AccountTypeDAO;
import com.vmops.persistence.ChannelDAO;
import com.vmops.persistence.UserDAO;
import com.vmops.service.RegistrationService;
import com.vmops.service.TenantService;
import com.vmops.service.TrialService;
import com.vmops.service.exceptions.UserAlreadyExistsException;

/**
 * Registration on {@link TenantService} and {@link TrialService}.
 */
@Service
public class RegistrationServiceImpl implements RegistrationService, ApplicationEventPublisherAware {

    private static final Logger logger = Logger.getLogger(RegistrationServiceImpl.class);

    @Autowired
    private TenantService tenantService;

    @Autowired
    private TrialService trialService;

    @Autowired
    private AccountTypeDAO accountTypeDAO;

    @Autowired
    private ChannelDAO channelDAO;

    @Autowired
    private UserDAO userDAO;

    /**
     * Set by Spring through ApplicationEventPublisherAware and used only by
     * registerCorporateTenant.
     */
    private ApplicationEventPublisher publisher;

    @Override
    public void setApplicationEventPublisher(ApplicationEventPublisher publisher) {
        this.publisher = publisher;
    }

    @Override
    @Transactional
    public void registerTenant(Tenant tenant, User user, String channelParam) {
        // Order matters: activate reads the account type and state of the tenant that
        // createAccount has just set up.
        createAccount(tenant, user, channelParam);
        activate(tenant);
    }

    @Override
    @Transactional
    public void registerTrialAccount(String campaignCode, Tenant tenant, User user, String channelParam) {
        createAccount(tenant, user, channelParam);
        // The trial is registered after the account exists and before the activation check.
        trialService.registerTrialAccount(campaignCode, tenant);
        activate(tenant);
    }

    private void createAccount(Tenant tenant, User user, String channelParam) {
        // A tenant that already has an id has been saved before, so it cannot be registered again.
        if (tenant.getId() != null) {
            throw new IllegalArgumentException("Tenant " + tenant.getAccountId() + " is already registered");
        }
        // Both checks run before anything is created, so a taken username leaves no partial
        // account.
        if (userDAO.findByUsername(user.getUsername(), true) != null) {
            throw new UserAlreadyExistsException("User " + user.getUsername() + " already exists");
        }
        tenantService.createAccount(tenant, user, channelParam, false);
        logger.info("Registered tenant " + tenant.getAccountId() + " for user " + user.getUsername());
    }

    /**
     * Activates the new tenant unless its account type wants manual activation.
     */
    private void activate(Tenant tenant) {
        // Tenants that have left NEW state are not activated again.
        if (!tenant.getAccountType().isManualActivation() && tenant.getState() == Tenant.State.NEW) {
            tenantService.activate(tenant, "Registration", false);
        }
    }

    @Override
    @Transactional
    public void registerCorporateTenant(Tenant tenant, User user, String channelParam, String phone,
            String comments) {
        // Nothing is saved here; the request is wrapped in a PortalEvent for listeners to handle.
        publisher.publishEvent(new PortalEvent(tenant, new CorporateAccountRequestEvent(tenant, user, phone,
                comments)));
    }

    @Override
    public Channel getChannelByName(String name) {
        // A null name returns null without a DAO call.
        return name == null ? null : channelDAO.findByName(name);
    }

    @Override
    public AccountType getTrialAccountType() {
        return accountTypeDAO.getTrialAccountType();
    }

    @Override
    public AccountType getDefaultSelfRegistrationAccounttype() {
        return accountTypeDAO.getDefaultSelfRegistrationAccountType();
    }

    @Override
    public AccountType getAccountTypeById(String id) {
        return accountTypeDAO.find(id);
    }

    @Override
    public List<AccountType> getSelfRegistrationAccountTypes() {
        Map<String, Object> conditions = new HashMap<String, Object>();
        // Only account types with selfRegistrationAllowed set to true are returned.
        conditions.put("selfRegistrationAllowed", true);
        return accountTypeDAO.findByCriteria(null, conditions);
    }
}
