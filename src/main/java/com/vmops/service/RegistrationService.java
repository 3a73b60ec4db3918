package com.vmops.service;

import java.util.List;

import com.vmops.model.AccountType;
import com.vmops.model.Channel;
import com.vmops.model.Tenant;
import com.vmops.model.User;

/**
 * Self-registration of new accounts: regular, trial and corporate.
 */
public interface RegistrationService {

    /**
     * Creates the tenant with the user as its owner. The tenant is activated at once unless its account type
     * requires manual activation; then an activation request is raised.
     *
     * @throws IllegalArgumentException when the tenant is already persisted
     */
    void registerTenant(Tenant tenant, User user, String channelParam);

    /**
     * Registers the tenant as {@link #registerTenant} does and starts a trial with the campaign code.
     *
     * @throws com.vmops.service.exceptions.TrialCodeInvalidException when the code is unknown
     */
    void registerTrialAccount(String campaignCode, Tenant tenant, User user, String channelParam);

    /**
     * Asks for a corporate account for the tenant: raises a corporate account request.
     */
    void registerCorporateTenant(Tenant tenant, User user, String channelParam, String phone, String comments);

    /**
     * @return the channel of that name, or null
     */
    Channel getChannelByName(String name);

    AccountType getTrialAccountType();

    AccountType getDefaultSelfRegistrationAccounttype();

    /**
     * Takes the id as a String, as AccountTypeService.locateAccountTypeById does.
     */
    AccountType getAccountTypeById(String id);

    List<AccountType> getSelfRegistrationAccountTypes();
}
