/*
 * Manages tenants: creation with a CloudStack domain and an ACL, ownership, lifecycle state,
 * deposits, account type conversions, and queries. Each state change goes through changeState,
 * which saves the tenant, refuses a terminated one, sets the new state and publishes a PortalEvent
 * with the transition payload. The callers then enable, lock or disable the tenant's CloudStack
 * account and log CloudStack errors instead of failing. Ownership lives both on the tenant and in
 * the tenant's ACL, where ROLE_ACCOUNT_CRUD gets full rights and the owner gets WRITE and
 * USERMGMT. Conversions either go straight through the payment gateway or wait as pending changes
 * until approved.
 */
package com.vmops.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.security.acls.domain.BasePermission;
import org.springframework.security.acls.domain.GrantedAuthoritySid;
import org.springframework.security.acls.domain.ObjectIdentityImpl;
import org.springframework.security.acls.domain.PrincipalSid;
import org.springframework.security.acls.model.MutableAcl;
import org.springframework.security.acls.model.MutableAclService;
import org.springframework.security.acls.model.NotFoundException;
import org.springframework.security.acls.model.ObjectIdentity;
import org.springframework.security.acls.model.Permission;
import org.springframework.security.acls.model.Sid;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.vmops.adapter.cloudstack.client.CloudService;
import com.vmops.event.AccountActivationRequestEvent;
import com.vmops.event.PortalEvent;
import com.vmops.event.TenantActivation;
import com.vmops.event.TenantLock;
import com.vmops.event.TenantSuspension;
import com.vmops.event.TenantTermination;
import com.vmops.internal.service.AccountNumberService;
import com.vmops.internal.service.ActorService;
import com.vmops.internal.service.PaymentGatewayService;
import com.vmops.model.AccountType;
import com.vmops.model.Address;
import com.vmops.model.AllowedConversion;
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
import com.vmops.model.TrialAccount;
import com.vmops.model.User;
import com.vmops.persistence.AccountTypeDAO;
import com.vmops.persistence.AllowedConversionDAO;
import com.vmops.persistence.ChannelDAO;
import com.vmops.persistence.DepositRecordDAO;
import com.vmops.persistence.PendingChangeDAO;
import com.vmops.persistence.ProfileDAO;
import com.vmops.persistence.SearchParams;
import com.vmops.persistence.TenantChangeDAO;
import com.vmops.persistence.TenantDAO;
import com.vmops.persistence.TrialAccountDAO;
import com.vmops.persistence.UserDAO;
import com.vmops.security.PortalPermission;
import com.vmops.service.TenantService;
import com.vmops.service.exceptions.CloudServiceException;
import com.vmops.service.exceptions.NoSuchTenantException;
import com.vmops.service.exceptions.PaymentGatewayServiceException;
import com.vmops.service.exceptions.TenantStateChangeFailedException;
import com.vmops.service.exceptions.UserLimitServiceException;
import com.vmops.usage.model.BillingPeriodDetail;

/**
 * Tenant service on the DAOs, the ACL service, CloudStack and the payment gateway. Runs in the caller's
 * transaction and publishes its events synchronously.
 */
@Service
@Transactional
public class TenantServiceImpl implements TenantService {

    private static final Logger LOGGER = Logger.getLogger(TenantServiceImpl.class);

    /**
     * Account id under which getSystemTenant looks up the system tenant.
     */
    private static final String SYSTEM_TENANT_ACCOUNT_ID = "00000000";

    /**
     * Channel looked up when createTenant gets no channel param.
     */
    private static final String DEFAULT_CHANNEL = "Default";

    /**
     * Username of the user set as creator of new users that have none.
     */
    private static final String PORTAL_USERNAME = "portal";

    /**
     * Profile given to a tenant's owner by setOwner.
     */
    private static final String OWNER_PROFILE = "Master User";

    /**
     * Profile for ordinary users, also given to a demoted previous owner.
     */
    private static final String USER_PROFILE = "User";

    /**
     * Account type name that changeAccountTypeToCorporate requests.
     */
    private static final String CORPORATE = "Corporate";

    /** The role that may do anything with any tenant. */
    private static final String ACCOUNT_CRUD = "ROLE_ACCOUNT_CRUD";

    @Autowired
    private TenantDAO tenantDAO;

    @Autowired
    private UserDAO userDAO;

    @Autowired
    private ProfileDAO profileDAO;

    @Autowired
    private AccountTypeDAO accountTypeDAO;

    @Autowired
    private ChannelDAO channelDAO;

    @Autowired
    private TrialAccountDAO trialAccountDAO;

    @Autowired
    private DepositRecordDAO depositRecordDAO;

    @Autowired
    private PendingChangeDAO pendingChangeDAO;

    @Autowired
    private TenantChangeDAO tenantChangeDAO;

    @Autowired
    private AllowedConversionDAO allowedConversionDAO;

    @Autowired
    private AccountNumberService accountNumberService;

    @Autowired
    private ActorService actorService;

    @Autowired
    private CloudService cloudService;

    @Autowired
    private PaymentGatewayService paymentGatewayService;

    /**
     * Reads, creates and updates the per-tenant ACLs.
     */
    @Autowired
    private MutableAclService aclService;

    @Autowired
    private ApplicationEventPublisher publisher;

    @Override
    public Tenant getSystemTenant() {
        // Unlike locateTenant, this lookup throws nothing and returns the DAO's result as is.
        return tenantDAO.findByAccountId(SYSTEM_TENANT_ACCOUNT_ID);
    }

    @Override
    public Tenant locateTenant(String accountId) {
        Tenant tenant = tenantDAO.findByAccountId(accountId);
        if (tenant == null) {
            // An unknown account id throws instead of returning null.
            throw new NoSuchTenantException("No tenant with account id " + accountId);
        }
        return tenant;
    }

    @Override
    public Tenant locateTenantById(String id) {
        try {
            // Only a non-numeric id, null included, becomes NoSuchTenantException; a numeric id
            // without a tenant returns whatever find gives.
            return tenantDAO.find(Long.valueOf(id));
        } catch (NumberFormatException e) {
            throw new NoSuchTenantException("Invalid tenant id " + id);
        }
    }

    @Override
    public Tenant locateTenantByParam(String param) {
        // Each locate-by method is a single-property equality lookup through findOne.
        return findOne("param", param);
    }

    @Override
    public Tenant locateTenantBySFDCId(String sfdcId) {
        return findOne("sfdcId", sfdcId);
    }

    @Override
    public Tenant locateTenantByBillingId(String billingId) {
        return findOne("billingId", billingId);
    }

    @Override
    public Tenant locateTenantByDomain(String domainId) {
        return findOne("domainId", domainId);
    }

    @Override
    public Tenant locateTenantByCloudAccount(CloudAccount cloudAccount) {
        return findOne("cloudAccount", cloudAccount);
    }

    @Override
    public void createTenant(Tenant tenant, String channelParam) {
        // The current actor fills creator and owner only where they are null, and an account
        // number is generated only when none is set.
        User actor = actorService.getActor();
        if (tenant.getCreatedBy() == null) {
            tenant.setCreatedBy(actor);
        }
        if (tenant.getOwner() == null) {
            tenant.setOwner(actor);
        }
        if (tenant.getAccountId() == null) {
            tenant.setAccountId(accountNumberService.next());
        }
        // A null param selects the "Default" channel; otherwise whatever findByParam returns is
        // set.
        tenant.setSourceChannel(channelParam == null ? channelDAO.findByName(DEFAULT_CHANNEL) : channelDAO
                .findByParam(channelParam));
        // Saved before the ACL step, whose object identity is built from tenant.getId().
        tenantDAO.save(tenant);
        if (tenant.getDomainId() == null) {
            // The domain is created under the account id, and only when the tenant has no domain
            // id yet.
            tenant.setDomainId(cloudService.createDomain(tenant.getAccountId(), null).getId());
        }
        MutableAcl acl = getAcl(tenant);
        // grant appends entries, so any entries already in the ACL stay in place.
        grant(acl, new GrantedAuthoritySid(ACCOUNT_CRUD), BasePermission.READ, BasePermission.WRITE,
                BasePermission.DELETE, BasePermission.ADMINISTRATION, PortalPermission.USERMGMT);
        // Changes to the MutableAcl persist only through updateAcl.
        aclService.updateAcl(acl);
    }

    @Override
    public void createAccount(Tenant tenant, User user, String channelParam, boolean sendEmail) {
        // Runs createTenant first, so the tenant has its ACL before setOwner adds the owner's
        // entries to it.
        createTenant(tenant, channelParam);
        user.setTenant(tenant);
        // A new user defaults to the "User" profile, which setOwner then replaces with the owner
        // profile.
        if (user.getProfile() == null) {
            user.setProfile(profileDAO.findByName(USER_PROFILE));
        }
        if (user.getCreatedBy() == null) {
            // The creator defaults to the "portal" user.
            user.setCreatedBy(userDAO.findByUsername(PORTAL_USERNAME, false));
        }
        userDAO.save(user);
        // setOwner requires the user's tenant to equal this tenant, which the setTenant call above
        // ensures.
        setOwner(tenant, user);
        // Account types with manual activation only publish an activation request and leave the
        // state alone; other types activate at once, which throws if isActivable fails.
        if (tenant.getAccountType().isManualActivation()) {
            publisher.publishEvent(new PortalEvent(tenant, new AccountActivationRequestEvent(tenant)));
        } else {
            activate(tenant, null, sendEmail);
        }
    }

    @Override
    public void setOwner(Tenant tenant, User user) {
        if (user == null) {
            // A tenant may not be left without an owner.
            throw new IllegalArgumentException("A tenant needs an owner");
        }
        User previous = tenant.getOwner();
        // Making the current owner the owner again changes nothing.
        if (user.equals(previous)) {
            return;
        }
        // The new owner must already belong to the tenant.
        if (!isMember(tenant, user)) {
            throw new IllegalArgumentException("User " + user.getUsername() + " is not a user of tenant " + tenant);
        }
        MutableAcl acl = getAcl(tenant);
        // A previous owner who is still a member is demoted to "User" and loses all its ACL
        // entries; a previous owner of another tenant keeps its profile and entries.
        if (previous != null && isMember(tenant, previous)) {
            previous.setProfile(profileDAO.findByName(USER_PROFILE));
            Sid sid = new PrincipalSid(previous.getUsername());
            // Walks backwards so that deleting an entry does not shift the ones still to be
            // checked. Example: matches at indices 1 and 2 are deleted as 2 then 1, whereas a
            // forward walk would skip the second.
            for (int i = acl.getEntries().size() - 1; i >= 0; i--) {
                if (acl.getEntries().get(i).getSid().equals(sid)) {
                    acl.deleteAce(i);
                }
            }
            userDAO.save(previous);
        }
        user.setProfile(profileDAO.findByName(OWNER_PROFILE));
        userDAO.save(user);
        // The new owner gets WRITE and USERMGMT appended to the ACL.
        grant(acl, new PrincipalSid(user.getUsername()), BasePermission.WRITE, PortalPermission.USERMGMT);
        aclService.updateAcl(acl);
        tenant.setOwner(user);
        tenantDAO.save(tenant);
    }

    @Override
    public void save(Tenant tenant) {
        tenantDAO.save(tenant);
    }

    @Override
    public void activate(Tenant tenant, String memo, boolean sendEmail) {
        // Saved before the check; changeState saves it again.
        tenantDAO.save(tenant);
        // The postPaid flag makes no difference to isActivable.
        if (!isActivable(tenant, false)) {
            throw new TenantStateChangeFailedException("Tenant " + tenant + " cannot be activated");
        }
        changeState(tenant, Tenant.State.ACTIVE, new TenantActivation(tenant.getAccountId()));
        // If CloudStack fails, the error is logged and the tenant stays ACTIVE.
        enableCloudAccount(tenant);
    }

    @Override
    public void lock(Tenant tenant, String memo, TenantChange.StateChangeCause cause) {
        changeState(tenant, Tenant.State.LOCKED, new TenantLock(tenant.getAccountId()));
        if (tenant.getCloudAccount() != null) {
            try {
                // Errors are logged, not thrown, so the tenant can be LOCKED while its CloudStack
                // account is not.
                cloudService.lockAccount(tenant.getCloudAccount().getAccountName(), tenant.getDomainId());
            } catch (CloudServiceException e) {
                LOGGER.warn("Cannot lock the CloudStack account of " + tenant + ": " + e.getMessage());
            }
        }
    }

    @Override
    public void suspend(Tenant tenant, String memo, TenantChange.StateChangeCause cause) {
        changeState(tenant, Tenant.State.SUSPENDED, new TenantSuspension(tenant.getAccountId()));
        disableCloudAccount(tenant);
    }

    @Override
    public void reactivate(Tenant tenant, String memo, TenantChange.StateChangeCause cause) {
        // Same steps as activate, but without the save and the isActivable check.
        changeState(tenant, Tenant.State.ACTIVE, new TenantActivation(tenant.getAccountId()));
        enableCloudAccount(tenant);
    }

    @Override
    public void terminate(Tenant tenant, String memo, boolean sendEmail, TenantChange.StateChangeCause cause) {
        // A tenant that is already terminated throws here, before any user is touched.
        changeState(tenant, Tenant.State.TERMINATED, new TenantTermination(tenant.getAccountId()));
        Map<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("tenant", tenant);
        // The null params mean no paging, so every user whose tenant matches is locked.
        for (User user : userDAO.findByCriteria(null, conditions)) {
            user.setLocked(true);
            userDAO.save(user);
        }
        disableCloudAccount(tenant);
    }

    @Override
    public void cleanTenant(Tenant tenant, String memo) {
        // Terminates only when not already terminated, since terminate throws on a terminated
        // tenant; it passes sendEmail false and no cause.
        if (tenant.getState() != Tenant.State.TERMINATED) {
            terminate(tenant, memo, false, null);
        }
        // The gateway account is deleted only if it exists, and a failure is logged so cleanup
        // goes on.
        if (paymentGatewayService.isAccountExistInPaymentGateway(tenant)) {
            try {
                paymentGatewayService.deleteAccount(tenant);
            } catch (PaymentGatewayServiceException e) {
                LOGGER.warn("Cannot delete the payment gateway account of " + tenant + ": " + e.getMessage());
            }
        }
        // The tenant is marked as removed by the current actor, and its row is saved.
        tenant.setRemovedBy(actorService.getActor());
        tenantDAO.save(tenant);
    }

    @Override
    public boolean isActivable(Tenant tenant, boolean postPaid) {
        // True when the tenant is not terminated and has an owner who belongs to it.
        return tenant.getState() != Tenant.State.TERMINATED && tenant.getOwner() != null
                && isMember(tenant, tenant.getOwner());
    }

    @Override
    public void recordDeposit(Tenant tenant, DepositRecord deposit) {
        // Links the deposit to the tenant and the tenant to the deposit.
        deposit.setTenant(tenant);
        if (deposit.getRecordedBy() == null) {
            deposit.setRecordedBy(actorService.getActor());
        }
        depositRecordDAO.save(deposit);
        tenant.setDeposit(deposit);
        tenantDAO.save(tenant);
        // Only a NEW tenant that passes isActivable is activated automatically; a tenant in any
        // other state keeps it.
        if (tenant.getState() == Tenant.State.NEW && isActivable(tenant, false)) {
            activate(tenant, null, false);
        }
    }

    @Override
    public DepositRecord getDepositRecordByTenant(Tenant tenant) {
        return depositRecordDAO.findByTenant(tenant);
    }

    @Override
    public List<Tenant> getTenants(int page, int perPage) {
        return tenantDAO.findAll(paging(page, perPage));
    }

    @Override
    public List<Tenant> getTenants(int page, int perPage, String filter, String search) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        // filterQuery fills the parameters map as it builds the HQL, so the same map must go into
        // the query.
        return tenantDAO.findByQuery(filterQuery(filter, search, parameters), parameters, paging(page, perPage));
    }

    @Override
    public int getCount() {
        return tenantDAO.count();
    }

    @Override
    public int getCount(String filter, String search) {
        // Counts by loading every match with page 0, which means no paging.
        return getTenants(0, 0, filter, search).size();
    }

    @Override
    public List<Tenant> lookupById(LookupId lookupId, String value) {
        Map<String, Object> conditions = new HashMap<String, Object>();
        // Matches the value exactly against accountId.
        conditions.put("accountId", value);
        return tenantDAO.findByCriteria(null, conditions);
    }

    @Override
    public List<Tenant> searchByField(Map<String, String> fields) {
        return searchByField(fields, 0, 0);
    }

    @Override
    public List<Tenant> searchByField(Map<String, String> fields, int page, int perPage) {
        // "where 1 = 1" lets each optional condition begin with "and". The left join keeps tenants
        // without an owner unless the first name condition is added.
        StringBuilder query = new StringBuilder("select t from Tenant t left join t.owner o where 1 = 1");
        Map<String, Object> parameters = new HashMap<String, Object>();
        if (fields.get("name") != null) {
            query.append(" and t.name like :name");
            // Prefix match: "Ac" finds names starting with "Ac", and any % or _ in the input also
            // act as wildcards.
            parameters.put("name", fields.get("name") + "%");
        }
        if (fields.get("accountId") != null) {
            query.append(" and t.accountId = :accountId");
            parameters.put("accountId", fields.get("accountId"));
        }
        if (fields.get("fieldName") != null) {
            // The "fieldName" key supplies the owner's first name, matched exactly.
            query.append(" and o.firstName = :firstName");
            parameters.put("firstName", fields.get("fieldName"));
        }
        query.append(" order by t.id");
        return tenantDAO.findByQuery(query.toString(), parameters, paging(page, perPage));
    }

    @Override
    public List<Tenant> locateTenantByAccountType(AccountType accountType) {
        return locateTenantByAccountType(accountType, 0, 0);
    }

    @Override
    public List<Tenant> locateTenantByAccountType(AccountType accountType, int page, int perPage) {
        // findTenants drops null values, so a null account type lists all tenants.
        return findTenants(page, perPage, "accountType", accountType);
    }

    @Override
    public List<Tenant> getTenantsByType(AccountType accountType, int page, int perPage) {
        return locateTenantByAccountType(accountType, page, perPage);
    }

    @Override
    public List<Tenant> getTenantsByChannel(Channel channel, int page, int perPage) {
        return findTenants(page, perPage, "sourceChannel", channel);
    }

    @Override
    public List<Tenant> getTenantsByAccountTypeAndChannel(Channel channel, AccountType accountType, int page,
            int perPage) {
        return findTenants(page, perPage, "sourceChannel", channel, "accountType", accountType);
    }

    @Override
    public List<Tenant> getNotionalBillingTenants(int page, int perPage) {
        return tenantDAO.findByQuery("select t from Tenant t where t.accountType.notionalBilling = true order by t.id",
                null, paging(page, perPage));
    }

    @Override
    public List<Tenant> getTenantsByFilter(String stateCode, AccountType accountType, String tenantParam, int page,
            int perPage) {
        // stateCode is an index into Tenant.State.values(), e.g. "0" selects the first constant. A
        // non-numeric code throws NumberFormatException and an index out of range throws
        // ArrayIndexOutOfBoundsException; a null code, type or param adds no condition.
        Tenant.State state = stateCode == null ? null : Tenant.State.values()[Integer.parseInt(stateCode)];
        return findTenants(page, perPage, "state", state, "accountType", accountType, "param", tenantParam);
    }

    @Override
    public void convertAccountType(Tenant tenant, BillingInfo billingInfo, BigDecimal depositAmount,
            String accountTypeName) {
        // With a credit card the conversion is done at once through the gateway; otherwise it
        // becomes a pending change holding the payment info.
        if (billingInfo.getCreditCard() != null) {
            convertAccountType(tenant, billingInfo.getCreditCard(), depositAmount, accountTypeName, null);
            return;
        }
        requestChange(tenant, PendingChange.ChangeType.CONVERT_ACCOUNT_TYPE,
                accountTypeDAO.getAccountTypeByName(accountTypeName), billingInfo.getPaymentInfo());
    }

    @Override
    public void convertAccountType(Tenant tenant, CreditCard creditCard, BigDecimal depositAmount,
            String accountTypeName, Address billingAddress) {
        AccountType target = accountTypeDAO.getAccountTypeByName(accountTypeName);
        // If the tenant already has the target type, nothing happens and no gateway account is
        // created.
        if (target.equals(tenant.getAccountType())) {
            return;
        }
        try {
            // An explicit billing address wins over the card's own.
            paymentGatewayService.createAccount(tenant, billingAddress == null ? creditCard.getBillingAddress()
                    : billingAddress, creditCard);
        } catch (PaymentGatewayServiceException e) {
            // A gateway failure leaves the account type unchanged and surfaces as
            // IllegalStateException.
            throw new IllegalStateException("The payment gateway refused the card of " + tenant, e);
        }
        changeAccountType(tenant, target);
    }

    @Override
    public void changeAccountTypeToCorporate(Tenant tenant) {
        AccountType corporate = accountTypeDAO.getAccountTypeByName(CORPORATE);
        // Requested only when the tenant is not already corporate; no payment info goes with it.
        if (!corporate.equals(tenant.getAccountType())) {
            requestChange(tenant, PendingChange.ChangeType.CONVERT_ACCOUNT_TYPE, corporate, null);
        }
    }

    @Override
    public void editPaymentInfo(Tenant tenant, String paymentInfo) {
        // A payment info change also waits as a pending change, with no target type.
        requestChange(tenant, PendingChange.ChangeType.CHANGE_PAYMENT_INFO, null, paymentInfo);
    }

    @Override
    public void actOnPendingChange(Tenant tenant, String pendingChangeId, PendingChange.State state, String memo) {
        PendingChange change = pendingChangeDAO.find(Long.valueOf(pendingChangeId));
        change.setState(state);
        change.setMemo(memo);
        change.setStateChangedAt(new Date());
        change.setStateChangedBy(actorService.getActor());
        pendingChangeDAO.save(change);
        // The tenant's trial account is reloaded from the DAO before any type change.
        tenant.setTrialAccount(trialAccountDAO.findByTenant(tenant));
        // Only an approved conversion changes the account type; any other approved change only
        // records its new state.
        if (state == PendingChange.State.APPROVED
                && change.getChangeType() == PendingChange.ChangeType.CONVERT_ACCOUNT_TYPE) {
            changeAccountType(tenant, change.getTargetAccountType());
        }
    }

    @Override
    public void approvePendingChange(Tenant tenant, String pendingChangeId) {
        actOnPendingChange(tenant, pendingChangeId, PendingChange.State.APPROVED, null);
    }

    @Override
    public List<PendingChange> getPendingChangesForApproval(Tenant tenant) {
        Map<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("tenant", tenant);
        // Only changes still WAITING_FOR_APPROVAL are returned.
        conditions.put("state", PendingChange.State.WAITING_FOR_APPROVAL);
        return pendingChangeDAO.findByCriteria(null, conditions);
    }

    @Override
    public void saveTenantChange(TenantChange tenantChange) {
        tenantChangeDAO.save(tenantChange);
    }

    @Override
    public List<TenantChange> getStateChanges(Tenant tenant) {
        return tenantChangeDAO.findAllByStateChangeDesc(tenant);
    }

    @Override
    public List<TenantChange> getStateChanges(Tenant tenant, int page, int perPage) {
        // Pages in memory over the full list.
        return page(getStateChanges(tenant), page, perPage);
    }

    @Override
    public TenantChange getMostRecentTenantStateChange(Tenant tenant) {
        List<TenantChange> changes = getStateChanges(tenant);
        // Takes the first entry of getStateChanges' list, or null when there are none.
        return changes.isEmpty() ? null : changes.get(0);
    }

    @Override
    public List<TenantChange> getTrialConversionsByBillingPeriod(Calendar period, int page, int perPage) {
        List<TenantChange> conversions = new ArrayList<TenantChange>();
        for (TenantChange change : tenantChangeDAO.findAllByBillingPeriod(period)) {
            // Keeps only changes from a trial type to a non-trial type; a null type on either side
            // is excluded.
            if (change.getOldAccountType() != null && change.getOldAccountType().isTrial()
                    && change.getNewAccountType() != null && !change.getNewAccountType().isTrial()) {
                conversions.add(change);
            }
        }
        return page(conversions, page, perPage);
    }

    @Override
    public BillingPeriodDetail getBillingPeriodDetail(String tenantId) {
        // A fixed-date billing period with argument 1 for the tenant found by locateTenantById.
        return BillingPeriodDetail.getBillingPeriodDetailInstance(locateTenantById(tenantId),
                BillingPeriodDetail.BillingPeriodType.FIXED_DATE, 1);
    }

    @Override
    public Catalog getTenantCatalog(Tenant tenant) {
        // A tenant without a source channel has no catalog.
        return tenant.getSourceChannel() == null ? null : tenant.getSourceChannel().getCatalog();
    }

    @Override
    public AccountType getTrialAccountType() {
        return accountTypeDAO.getTrialAccountType();
    }

    @Override
    public AccountType getDefaultRegistrationAccountType() {
        return accountTypeDAO.getDefaultRegistrationAccountType();
    }

    @Override
    public AccountType getAccountTypeById(String id) {
        return accountTypeDAO.find(Long.valueOf(id));
    }

    @Override
    public AccountType getAccountTypeByPaymentMode(PaymentMode paymentMode) {
        SearchParams params = new SearchParams();
        // One result at most: when several types match, the one with the highest id wins.
        params.setMaxResults(1);
        params.setOrderBy("id", SearchParams.Order.DESC);
        List<AccountType> types = accountTypeDAO.findByCriteria(params,
                conditions("paymentModes", paymentMode.getMask()));
        return types.isEmpty() ? null : types.get(0);
    }

    @Override
    public List<AccountType> getAllAccountTypes() {
        return getAllAccountTypes(0, 0);
    }

    @Override
    public List<AccountType> getAllAccountTypes(int page, int perPage) {
        return accountTypeDAO.findAll(paging(page, perPage));
    }

    @Override
    public List<AccountType> getSelfRegistrationAccounts() {
        return getSelfRegistrationAccounts(0, 0);
    }

    @Override
    public List<AccountType> getSelfRegistrationAccounts(int page, int perPage) {
        return accountTypeDAO.findByCriteria(paging(page, perPage), conditions("selfRegistrationAllowed", true));
    }

    @Override
    public List<AccountType> getManualRegistrationAccountTypes() {
        return getManualRegistrationAccountTypes(0, 0);
    }

    @Override
    public List<AccountType> getManualRegistrationAccountTypes(int page, int perPage) {
        return accountTypeDAO.findByCriteria(paging(page, perPage), conditions("manualRegistrationAllowed", true));
    }

    @Override
    public List<AccountType> getAllowedTargetAccountTypes(AccountType accountType) {
        List<AccountType> targets = new ArrayList<AccountType>();
        // Target types come in the DAO's order, and the list is empty when no conversion is
        // allowed.
        for (AllowedConversion conversion : allowedConversionDAO
                .findAllowedConversionsBySourceAccountType(accountType)) {
            targets.add(conversion.getTargetAccountType());
        }
        return targets;
    }

    @Override
    public List<AccountType> getAllowedTargetAccountTypes(Tenant tenant) {
        return getAllowedTargetAccountTypes(tenant.getAccountType());
    }

    @Override
    public void validateUserLimit(Tenant tenant, Long limit) {
        // Counts the tenant's users whose removed value matches the null condition.
        int users = userDAO.findByCriteria(null, conditions("tenant", tenant, "removed", null)).size();
        // A limit below the current user count is rejected. Example: with 5 users, a limit of 4
        // throws and 5 passes.
        if (limit < users) {
            throw new UserLimitServiceException("Tenant " + tenant + " has " + users + " users, more than " + limit);
        }
        Long max = tenant.getAccountType().getMaxUsers();
        // A null or -1 maximum on the account type means no cap; otherwise a limit above it is
        // rejected.
        if (max != null && max != -1 && limit > max) {
            throw new UserLimitServiceException("The account type of " + tenant + " allows at most " + max
                    + " users");
        }
    }

    /**
     * Moves the tenant to the state and publishes the event; a terminated tenant stays terminated.
     */
    private void changeState(Tenant tenant, Tenant.State state, Object payload) {
        // Saved before the terminated check, then again with the new state.
        tenantDAO.save(tenant);
        if (tenant.getState() == Tenant.State.TERMINATED) {
            // TERMINATED is final: every change from it, a repeated terminate included, throws.
            throw new TenantStateChangeFailedException("Tenant " + tenant + " is terminated");
        }
        tenant.setState(state);
        tenantDAO.save(tenant);
        // Published after the new state is saved; the payload tells listeners which transition
        // happened.
        publisher.publishEvent(new PortalEvent(tenant, payload));
    }

    /**
     * Gives the tenant the account type; a trial of the tenant becomes converted when the new type is no trial.
     */
    private void changeAccountType(Tenant tenant, AccountType accountType) {
        tenant.setAccountType(accountType);
        TrialAccount trial = trialAccountDAO.findByTenant(tenant);
        // The trial is marked converted only when the new type is not a trial; either way it stays
        // linked to the tenant, or null if there is none.
        if (trial != null && !accountType.isTrial()) {
            trial.setState(TrialAccount.State.CONVERTED);
            trialAccountDAO.save(trial);
        }
        tenant.setTrialAccount(trial);
        tenantDAO.save(tenant);
    }

    private void requestChange(Tenant tenant, PendingChange.ChangeType type, AccountType target, String paymentInfo) {
        // Only records the request; the type or payment info is changed later, in
        // actOnPendingChange.
        PendingChange change = new PendingChange();
        change.setTenant(tenant);
        change.setChangeType(type);
        change.setTargetAccountType(target);
        change.setTargetPaymentInfo(paymentInfo);
        change.setCreateDate(new Date());
        pendingChangeDAO.save(change);
    }

    private void enableCloudAccount(Tenant tenant) {
        if (tenant.getCloudAccount() != null) {
            try {
                // CloudStack is addressed by the cloud account's name and the tenant's domain id.
                cloudService.enableAccount(tenant.getCloudAccount().getAccountName(), tenant.getDomainId());
            } catch (CloudServiceException e) {
                LOGGER.warn("Cannot enable the CloudStack account of " + tenant + ": " + e.getMessage());
            }
        }
    }

    private void disableCloudAccount(Tenant tenant) {
        if (tenant.getCloudAccount() != null) {
            try {
                cloudService.disableAccount(tenant.getCloudAccount().getAccountName(), tenant.getDomainId());
            } catch (CloudServiceException e) {
                LOGGER.warn("Cannot disable the CloudStack account of " + tenant + ": " + e.getMessage());
            }
        }
    }

    private boolean isMember(Tenant tenant, User user) {
        // A user without a tenant is a member of none.
        return user.getTenant() != null && user.getTenant().equals(tenant);
    }

    /**
     * The tenant's ACL, created when it has none.
     */
    private MutableAcl getAcl(Tenant tenant) {
        // The ACL is keyed by the Tenant class and the tenant's id.
        ObjectIdentity identity = new ObjectIdentityImpl(Tenant.class, tenant.getId());
        try {
            return (MutableAcl) aclService.readAclById(identity);
        } catch (NotFoundException e) {
            // A tenant without an ACL gets a new empty one.
            return aclService.createAcl(identity);
        }
    }

    private void grant(MutableAcl acl, Sid sid, Permission... permissions) {
        for (Permission permission : permissions) {
            // Each permission becomes its own entry at the end, in the order given.
            acl.insertAce(acl.getEntries().size(), permission, sid, true);
        }
    }

    /**
     * HQL over tenants whose name starts with a character of the filter's range ("A-D", "0-9"; "All" or null for
     * any) and with the search text.
     */
    private String filterQuery(String filter, String search, Map<String, Object> parameters) {
        StringBuilder query = new StringBuilder("select t from Tenant t where 1 = 1");
        // Only a three-character filter with a dash in the middle is a range; "All" has 'l' there,
        // so it adds nothing. Example: "A-D" adds clauses for A, B, C and D with parameters c65 to
        // c68.
        if (filter != null && filter.length() == 3 && filter.charAt(1) == '-') {
            // "1 = 0" opens the chain so that each clause can begin with "or"; a reversed range
            // such as "D-A" adds no clause and matches nothing.
            query.append(" and (1 = 0");
            for (char c = filter.charAt(0); c <= filter.charAt(2); c++) {
                // The parameter name comes from the character code, so each character gets its own
                // name.
                query.append(" or t.name like :c").append((int) c);
                parameters.put("c" + (int) c, c + "%");
            }
            query.append(")");
        }
        if (search != null) {
            query.append(" and t.name like :search");
            parameters.put("search", search + "%");
        }
        return query.append(" order by t.id").toString();
    }

    private Tenant findOne(String property, Object value) {
        return tenantDAO.findDistinctByCriteria(conditions(property, value));
    }

    /**
     * Tenants matching the property/value pairs; a null value is no condition.
     */
    private List<Tenant> findTenants(int page, int perPage, Object... pairs) {
        Map<String, Object> conditions = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            // Skipping null values makes each pair an optional filter.
            if (pairs[i + 1] != null) {
                conditions.put((String) pairs[i], pairs[i + 1]);
            }
        }
        return tenantDAO.findByCriteria(paging(page, perPage), conditions);
    }

    private static Map<String, Object> conditions(Object... pairs) {
        Map<String, Object> conditions = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            // Unlike findTenants, null values are kept as conditions.
            conditions.put((String) pairs[i], pairs[i + 1]);
        }
        return conditions;
    }

    /**
     * Search params for a 1-based page; page 0 or size 0 means everything.
     */
    private static SearchParams paging(int page, int perPage) {
        // A page above 0 goes to SearchParams.forPage; a page of 0 or less means no paging.
        return page > 0 ? SearchParams.forPage(page, perPage) : new SearchParams();
    }

    private static <T> List<T> page(List<T> list, int page, int perPage) {
        // A non-positive page or size returns the list itself, not a copy.
        if (page <= 0 || perPage <= 0) {
            return list;
        }
        // Pages are 1-based and the start is capped at the size. Example: 7 items, page 2, perPage
        // 5 gives indices 5 to 7.
        int from = Math.min((page - 1) * perPage, list.size());
        return new ArrayList<T>(list.subList(from, Math.min(from + perPage, list.size())));
    }
}
