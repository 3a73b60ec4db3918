package com.vmops.service;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import com.vmops.model.AccountType;
import com.vmops.model.Address;
import com.vmops.model.BillingInfo;
import com.vmops.model.Catalog;
import com.vmops.model.Channel;
import com.vmops.model.CloudAccount;
import com.vmops.model.CreditCard;
import com.vmops.model.DepositRecord;
import com.vmops.model.PaymentMode;
import com.vmops.model.PendingChange;
import com.vmops.model.Tenant;
import com.vmops.model.TenantChange;
import com.vmops.model.User;
import com.vmops.usage.model.BillingPeriodDetail;

/**
 * Tenants: creation, ownership, the state machine NEW, ACTIVE, LOCKED, SUSPENDED, TERMINATED (one event per
 * transition), account type conversion, deposits and lookups. Lists take a 1-based page and a page size; page 0
 * with size 0 returns everything. Methods change the tenant they are given.
 */
public interface TenantService {

    /**
     * Fields a tenant can be looked up by.
     */
    enum LookupId {
        /**
         * lookupById matches its value against this field. It is the only field here.
         */
        ACCOUNT_ID
    }

    Tenant getSystemTenant();

    /**
     * @throws com.vmops.service.exceptions.NoSuchTenantException when no tenant has this account id
     */
    Tenant locateTenant(String accountId);

    /**
     * @return the tenant, or null when no tenant has this numeric id
     * @throws com.vmops.service.exceptions.NoSuchTenantException when the id is not a number
     */
    Tenant locateTenantById(String id);

    Tenant locateTenantByParam(String param);

    Tenant locateTenantBySFDCId(String sfdcId);

    Tenant locateTenantByBillingId(String billingId);

    Tenant locateTenantByDomain(String domainId);

    Tenant locateTenantByCloudAccount(CloudAccount cloudAccount);

    /**
     * Saves a new tenant in state NEW with an account id, a CloudStack domain and an ACL. A missing owner or creator
     * is the current actor; the source channel is the one with channelParam, or the default channel.
     */
    void createTenant(Tenant tenant, String channelParam);

    /**
     * Creates the tenant and its first user, who becomes the owner, then activates the tenant or, for a
     * manual-activation account type, requests its activation.
     */
    void createAccount(Tenant tenant, User user, String channelParam, boolean sendEmail);

    /**
     * Makes user, a member of the tenant, its owner with the master profile; the previous owner becomes a plain
     * user.
     *
     * @throws IllegalArgumentException when user is null or neither a member nor the current owner
     */
    void setOwner(Tenant tenant, User user);

    /**
     * Persists the tenant as given. The state methods below change the state and record one event
     * per transition.
     */
    void save(Tenant tenant);

    /**
     * @throws com.vmops.service.exceptions.TenantStateChangeFailedException when the tenant is not activable
     */
    void activate(Tenant tenant, String memo, boolean sendEmail);

    /**
     * Each of lock, suspend and reactivate is one transition and so one TenantChange event,
     * carrying the memo and a StateChangeCause.
     */
    void lock(Tenant tenant, String memo, TenantChange.StateChangeCause cause);

    void suspend(Tenant tenant, String memo, TenantChange.StateChangeCause cause);

    void reactivate(Tenant tenant, String memo, TenantChange.StateChangeCause cause);

    /**
     * Terminates the tenant and locks its users.
     */
    void terminate(Tenant tenant, String memo, boolean sendEmail, TenantChange.StateChangeCause cause);

    /**
     * Terminates the tenant, removes its payment gateway account and records who removed it.
     */
    void cleanTenant(Tenant tenant, String memo);

    /**
     * @return true when the tenant is not terminated and is owned by one of its users
     */
    boolean isActivable(Tenant tenant, boolean postPaid);

    /**
     * Records the deposit for the tenant and activates a NEW tenant that is activable.
     */
    void recordDeposit(Tenant tenant, DepositRecord deposit);

    /**
     * The deposit that recordDeposit stored for this tenant.
     */
    DepositRecord getDepositRecordByTenant(Tenant tenant);

    /**
     * Page 2 with perPage 20 gives tenants 21 to 40. Page 0 with perPage 0 gives all.
     */
    List<Tenant> getTenants(int page, int perPage);

    /**
     * @param filter "All" or null for all, or a range of first characters of the name such as "A-D" or "0-9"
     * @param search a prefix of the name, or null
     */
    List<Tenant> getTenants(int page, int perPage, String filter, String search);

    /**
     * Unfiltered total, used to page getTenants: 45 tenants at 20 per page make 3 pages.
     */
    int getCount();

    /**
     * Takes the same filter and search as getTenants, so the count matches the filtered list being
     * paged.
     */
    int getCount(String filter, String search);

    /**
     * Returns a list: unlike locateTenant, it can give back more than one tenant or none.
     */
    List<Tenant> lookupById(LookupId lookupId, String value);

    /**
     * @param fields "name" (a prefix), "accountId" and "fieldName" (the owner's first name), all to match
     */
    List<Tenant> searchByField(Map<String, String> fields);

    /**
     * Same matching as the unpaged form, one page at a time.
     */
    List<Tenant> searchByField(Map<String, String> fields, int page, int perPage);

    List<Tenant> locateTenantByAccountType(AccountType accountType);

    List<Tenant> locateTenantByAccountType(AccountType accountType, int page, int perPage);

    List<Tenant> getTenantsByType(AccountType accountType, int page, int perPage);

    List<Tenant> getTenantsByChannel(Channel channel, int page, int perPage);

    /**
     * The channel comes before the account type here, the reverse of the method name's order.
     */
    List<Tenant> getTenantsByAccountTypeAndChannel(Channel channel, AccountType accountType, int page, int perPage);

    List<Tenant> getNotionalBillingTenants(int page, int perPage);

    /**
     * @param stateCode the ordinal of the state: "0" NEW ... "4" TERMINATED; null for any
     */
    List<Tenant> getTenantsByFilter(String stateCode, AccountType accountType, String tenantParam, int page,
            int perPage);

    /**
     * Converts the tenant at once when paying by credit card; otherwise leaves a pending change for approval.
     */
    void convertAccountType(Tenant tenant, BillingInfo billingInfo, BigDecimal depositAmount, String accountTypeName);

    /**
     * Converts the tenant at once, paying by credit card with the given billing address (the card's own when null).
     */
    void convertAccountType(Tenant tenant, CreditCard creditCard, BigDecimal depositAmount, String accountTypeName,
            Address billingAddress);

    /**
     * Requests a conversion of the tenant to the Corporate account type.
     */
    void changeAccountTypeToCorporate(Tenant tenant);

    /**
     * Requests a change of the tenant's payment information.
     */
    void editPaymentInfo(Tenant tenant, String paymentInfo);

    /**
     * Approves or rejects the pending change; an approved conversion changes the account type and converts a trial.
     */
    void actOnPendingChange(Tenant tenant, String pendingChangeId, PendingChange.State state, String memo);

    void approvePendingChange(Tenant tenant, String pendingChangeId);

    List<PendingChange> getPendingChangesForApproval(Tenant tenant);

    void saveTenantChange(TenantChange tenantChange);

    /**
     * @return the tenant's state changes, newest first
     */
    List<TenantChange> getStateChanges(Tenant tenant);

    List<TenantChange> getStateChanges(Tenant tenant, int page, int perPage);

    TenantChange getMostRecentTenantStateChange(Tenant tenant);

    /**
     * @return the conversions from a trial account type in the month of the calendar
     */
    List<TenantChange> getTrialConversionsByBillingPeriod(Calendar period, int page, int perPage);

    /**
     * Takes the tenant's id as a string, not a Tenant.
     */
    BillingPeriodDetail getBillingPeriodDetail(String tenantId);

    Catalog getTenantCatalog(Tenant tenant);

    AccountType getTrialAccountType();

    AccountType getDefaultRegistrationAccountType();

    AccountType getAccountTypeById(String id);

    /**
     * @return the newest account type whose payment modes are exactly this mode
     */
    AccountType getAccountTypeByPaymentMode(PaymentMode paymentMode);

    List<AccountType> getAllAccountTypes();

    List<AccountType> getAllAccountTypes(int page, int perPage);

    List<AccountType> getSelfRegistrationAccounts();

    List<AccountType> getSelfRegistrationAccounts(int page, int perPage);

    List<AccountType> getManualRegistrationAccountTypes();

    List<AccountType> getManualRegistrationAccountTypes(int page, int perPage);

    List<AccountType> getAllowedTargetAccountTypes(AccountType accountType);

    List<AccountType> getAllowedTargetAccountTypes(Tenant tenant);

    /**
     * @throws com.vmops.service.exceptions.UserLimitServiceException when the limit is below the tenant's number of
     *         users or above its account type's maximum
     */
    void validateUserLimit(Tenant tenant, Long limit);
}
