/*
 * Exercises the tenant service against a wired test context and its database. Each test builds
 * tenants, users, account types, channels, deposits or pending changes through the service or the
 * DAOs, makes one service call, and checks both the objects it got back and what the DAOs read
 * back afterwards. Lifecycle tests follow a fixed order: create, set an owner, activate, then
 * terminate, lock, suspend or reactivate. Activation is rejected while root is still owner, and
 * reactivation is rejected after termination. The shared eventListener gathers published portal
 * events, and tests clear it right before the call under check so that exactly one event can be
 * asserted.
 */
package service;

import com.vmops.event.AccountActivationRequestEvent;
import com.vmops.event.PortalEvent;
import com.vmops.event.TenantActivation;
import com.vmops.event.TenantLock;
import com.vmops.event.TenantSuspension;
import com.vmops.event.TenantTermination;
import com.vmops.internal.service.ActorService;
import com.vmops.model.AccountType;
import com.vmops.model.Authority;
import com.vmops.model.BillingInfo;
import com.vmops.model.CampaignPromotion;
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
import com.vmops.persistence.AllowedConversionDAO;
import com.vmops.persistence.DepositRecordDAO;
import com.vmops.persistence.PendingChangeDAO;
import com.vmops.persistence.SearchParams;
import com.vmops.persistence.TenantChangeDAO;
import com.vmops.persistence.TrialAccountDAO;
import com.vmops.platform.service.CloudManagementService;
import com.vmops.security.PortalPermission;
import com.vmops.service.PromotionService;
import com.vmops.service.SearchService;
import com.vmops.service.TenantService;
import com.vmops.service.TrialService;
import com.vmops.service.UserService;
import com.vmops.service.exceptions.NoSuchTenantException;
import com.vmops.service.exceptions.TenantStateChangeFailedException;
import com.vmops.service.exceptions.UserLimitServiceException;
import com.vmops.usage.model.BillingPeriodDetail;

import common.ServiceTestsBase;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import junit.framework.Assert;

import org.apache.commons.lang.time.DateUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.security.acls.domain.BasePermission;
import org.springframework.transaction.annotation.Transactional;

/**
 * Unit tests for the Tenant Service
 */

public class TenantServiceTest extends ServiceTestsBase {

	/**
	 * The object under test; every other injected bean only prepares state for it or reads back
	 * what it changed.
	 */
	@Autowired
	TenantService service;

	@Autowired
	CloudManagementService cloudManagementService;

	@Autowired
	UserService userService;

	/**
	 * Saves the trial record that the pending-change tests attach to a trial tenant before asking
	 * for a conversion.
	 */
	@Autowired
	TrialAccountDAO trialAccountDAO;

	/**
	 * Used both to save conversion requests and to read them back after the service approves or
	 * rejects them, so that state, timestamp and actor can be checked on the stored copy.
	 */
	@Autowired
	PendingChangeDAO pendingChangeDAO;

	/**
	 * Reads back deposits recorded through the service, and saves one directly for the
	 * lookup-by-tenant test.
	 */
	@Autowired
	DepositRecordDAO depositRecordDAO;

	@Autowired
	AllowedConversionDAO allowedConversionDAO;

	@Autowired
	TenantChangeDAO tenantChangeDAO;

	@Autowired
	protected SearchService searchService;

	@Autowired
	TrialService trialService;
	
	/**
	 * Lets a test run a conversion through a delegate actor instead of switching the current user.
	 */
	@Autowired
	ActorService actorService;
	
	/**
	 * Creates the trial campaign whose promo code the conversion tests use to register a trial
	 * account.
	 */
	@Autowired
	PromotionService promotionService;

	/**
	 * Builds a tenant with a random name, a random address and the USD currency, leaving owner and
	 * creator null, and creates it with no channel parameter. testTenantCreate shows that the
	 * service then sets root as both creator and owner and uses the channel with id 1 as the
	 * source. The method returns the same object it passed in, so callers read the id and state
	 * that createTenant wrote onto it.
	 */
	private Tenant createTenant(AccountType type) {
		Tenant tenant = new Tenant("Acme Corp " + random.nextInt(), type, null, randomAddress(), true, currencyValueDAO
				.findByCurrencyCode("USD"), null);
		service.createTenant(tenant, null);
		return tenant;
	}

	/**
	 * Same as the helper above, except that the channel parameter is passed through. The service
	 * resolves that parameter to the tenant's source channel, as testTenantCreateWithChannel
	 * checks with channel 1's param.
	 */
	private Tenant createTenant(AccountType type, String channelParam) {
		Tenant tenant = new Tenant("Acme Corp " + random.nextInt(), type, null, randomAddress(), true, currencyValueDAO
				.findByCurrencyCode("USD"), null);
		service.createTenant(tenant, channelParam);
		return tenant;
	}
	
	/**
	 * Saves a fresh account type, made unique by the current time in its name and capped at ten
	 * users, and returns an unsaved tenant of that type; callers must save the tenant themselves.
	 * Because service.createTenant is not used, the account id and domain id are set here by hand,
	 * and root is both owner and creator. A brand-new type means that queries by this type see
	 * only tenants made in the same test.
	 */
	private Tenant buildTenantWithNewAccountType()
	{
		AccountType accountType = new AccountType("NewACType_" + System.currentTimeMillis(), "New AccountType", "New AccountType Description", false);
		accountType.setMaxUsers(10L);
		accountTypeDAO.save(accountType);
		
		Tenant tenant = new Tenant("Acme Corp " + random.nextInt(), accountType, getRootUser(), randomAddress(), true, currencyValueDAO
				.findByCurrencyCode("USD"), getRootUser());
		tenant.setAccountId("ACME_" + random.nextInt());
	    tenant.setDomainId("Test" + System.currentTimeMillis());
		return tenant;
	}
	
	/**
	 * Creates a default-type tenant and saves one change record for it: SUSPENDED to ACTIVE,
	 * action ACTIVATED, recorded by the portal user. The record's old and new account types are
	 * both a newly saved type, not the tenant's own type; the record only has to exist for the
	 * history lookups. It is already saved when returned, and the calling tests pass it to
	 * saveTenantChange once more before they query.
	 */
	private TenantChange createTenantChange() {
		
		AccountType accountType = new AccountType("NewACType_" + System.currentTimeMillis(), "New AccountType", "New AccountType Description", false);
		accountTypeDAO.save(accountType);
		
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());

		TenantChange tenantChange = new TenantChange();
		tenantChange.setTenant(tenant);
		tenantChange.setOldState(Tenant.State.SUSPENDED);
		tenantChange.setNewState(Tenant.State.ACTIVE);
		tenantChange.setOldAccountType(accountType);
		tenantChange.setNewAccountType(accountType);
		tenantChange.setAction(TenantChange.Action.ACTIVATED
				.toString());
		tenantChange.setCreatedBy(getPortalUser());
		
		service.saveTenantChange(tenantChange);
		return tenantChange;
	}

	@Test
	public void testSystemTenant() {
		// The service's system tenant must be the same entity the base class provides, and it must
		// carry the fixed account id checked below.
		Tenant tenant = service.getSystemTenant();
		Assert.assertEquals(getSystemTenant(), tenant);
		Assert.assertEquals("00000000", tenant.getAccountId());
	}

	@Test
	public void testLocate() throws Exception {
		// Looks up the default tenant by its account id; the base class supplies the tenant
		// expected back.
		Tenant tenant = service.locateTenant("AA000001");
		Assert.assertEquals(getDefaultTenant(), tenant);
	}

	@Test(expected = NoSuchTenantException.class)
	public void testLocateFailure() throws Exception {
		service.locateTenant("Non existent");
		// Reached only if locateTenant returns normally, which fails the test; the test passes
		// only through the NoSuchTenantException declared on the annotation.
		Assert.assertTrue(false);
	}

	@Test
	public void testTenantCreate() throws Exception {
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		// A non-zero id shows that createTenant persisted the tenant and wrote the generated id
		// back into the object passed in.
		Assert.assertTrue(tenant.getId() != 0);
		Tenant found = tenantDAO.find(tenant.getId());
		Assert.assertEquals(tenant, found);
		// A freshly created tenant starts in NEW, with root as creator and owner even though the
		// helper passed null for both.
		Assert.assertTrue(tenant.getState() == Tenant.State.NEW);
		Assert.assertEquals(getRootUser(), tenant.getCreatedBy());
		Assert.assertEquals(getRootUser(), tenant.getOwner());
		Assert.assertNotNull(tenant.getAccountId());
		Channel defaultChannel = channelDAO.find(1L);
		Assert.assertEquals(defaultChannel, tenant.getSourceChannel());
		// The account id generated by createTenant must fully match the base class's account
		// number pattern, not just contain it.
		Matcher m = ACCOUNT_NUMBER_PATTERN.matcher(tenant.getAccountId());
		Assert.assertTrue(m.matches());
		// Holders of ROLE_ACCOUNT_CRUD receive READ, WRITE, DELETE and ADMINISTRATION on the new
		// tenant, plus the portal's own USERMGMT permission.
		assertGranted(tenant, getSids("ROLE_ACCOUNT_CRUD"), BasePermission.READ, BasePermission.WRITE,
				BasePermission.DELETE, BasePermission.ADMINISTRATION, PortalPermission.USERMGMT);
	}

	@Test
	public void testTenantCreateWithChannel() throws Exception {
		Channel defaultChannel = channelDAO.find(1L);
		// Passing channel 1's param must give the same source channel that testTenantCreate gets
		// when no param is passed at all.
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType(), defaultChannel.getParam());
		Tenant found = tenantDAO.find(tenant.getId());
		Assert.assertEquals(tenant, found);
		Assert.assertEquals(defaultChannel, tenant.getSourceChannel());
	}

	@Test(expected = DataIntegrityViolationException.class)
	public void testTenantCreateNoPaymentMode() throws Exception {
		// A tenant with only a name set is rejected at the database level, which surfaces as a
		// DataIntegrityViolationException from createTenant.
		Tenant tenant = new Tenant();
		tenant.setName("New tenant");
		service.createTenant(tenant, null);
	}

	@Test
	public void testSetOwnerToRoot() throws Exception {
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		// Root is already the owner after createTenant, so assigning root again must simply
		// complete without an exception; there is nothing else to check.
		service.setOwner(tenant, getRootUser());
	}

	@Test
	public void testSetOwner() throws Exception {
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		User user = createTestUserInTenant(tenant);
		// A user created in the tenant starts with the plain user profile. setOwner swaps it for
		// the owner profile, adds ROLE_ACCOUNT_ADMIN and grants WRITE and USERMGMT on the tenant
		// to that user.
		Assert.assertEquals(userProfile, user.getProfile());
		service.setOwner(tenant, user);
		Assert.assertEquals(ownerProfile, user.getProfile());
		Assert.assertTrue(hasRole(user, Authority.Type.ROLE_ACCOUNT_ADMIN));
		assertGranted(tenant, getSids(user), BasePermission.WRITE, PortalPermission.USERMGMT);
		// setOwner may also move the tenant to ACTIVE. Only when it did is exactly one
		// TenantActivation event expected, carrying the tenant's account id and naming the tenant
		// as its source.
		if (tenant.getState().equals(Tenant.State.ACTIVE)) {
			Assert.assertEquals(1, eventListener.getEvents().size());
			PortalEvent event = eventListener.getEvents().get(0);
			Assert.assertTrue(event.getPayload() instanceof TenantActivation);
			Assert.assertEquals(tenant.getAccountId(), ((TenantActivation) event.getPayload()).getAccountId());
			Assert.assertEquals(tenant, event.getSource());
		}
	}

	@Test
	public void testSetOwnerTenant() throws Exception {
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		User user = createTestUserInTenant(tenant);
		Assert.assertEquals(userProfile, user.getProfile());
		// Forcing ACTIVE on the local object first checks that an ownership change still applies
		// the profile, role and grants to an already active tenant.
		tenant.setState(Tenant.State.ACTIVE);
		service.setOwner(tenant, user);
		Assert.assertEquals(ownerProfile, user.getProfile());
		Assert.assertTrue(hasRole(user, Authority.Type.ROLE_ACCOUNT_ADMIN));
		assertGranted(tenant, getSids(user), BasePermission.WRITE, PortalPermission.USERMGMT);
	}

	@Test
	public void testSetTenantOwnerWithNewUser() throws Exception {
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		// The user is built by hand with the plain profile and the portal user as creator, then
		// added through UserService.createUserInTenant, so setOwner is checked on a user made by
		// the regular creation path.
		User user = new User("test", "user", "test@test.com", "testuser" + random.nextInt(), "passW0rd",
				"(408) 555 1212", "Asia/Kolkata", null, userProfile, getPortalUser());
		userService.createUserInTenant(user, tenant);
		Assert.assertEquals(userProfile, user.getProfile());
		service.setOwner(tenant, user);
		Assert.assertEquals(ownerProfile, user.getProfile());
		Assert.assertTrue(hasRole(user, Authority.Type.ROLE_ACCOUNT_ADMIN));
		assertGranted(tenant, getSids(user), BasePermission.WRITE, PortalPermission.USERMGMT);
		Assert.assertTrue(tenant.getDomainId().endsWith(""));
	}

	@Test
	public void testResetOwner() throws Exception {
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		User user = createTestUserInTenant(tenant);
		Assert.assertEquals(userProfile, user.getProfile());
		service.setOwner(tenant, user);
		Assert.assertEquals(ownerProfile, user.getProfile());
		assertGranted(tenant, getSids(user), BasePermission.WRITE, PortalPermission.USERMGMT);

		// Change Owner
		User user2 = createTestUserInTenant(tenant);
		// Handing ownership to a second user must give that user the owner profile and grants and
		// take both away from the first user, who falls back to the plain user profile.
		service.setOwner(tenant, user2);
		Assert.assertEquals(ownerProfile, user2.getProfile());
		assertGranted(tenant, getSids(user2), BasePermission.WRITE, PortalPermission.USERMGMT);
		Assert.assertEquals(userProfile, user.getProfile());
		assertNotGranted(tenant, getSids(user), BasePermission.WRITE, PortalPermission.USERMGMT);

	}

	@Test(expected = IllegalArgumentException.class)
	public void testSetOwnerToNull() throws Exception {
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		// A null owner is refused up front with IllegalArgumentException.
		service.setOwner(tenant, null);
	}

	@Test(expected = IllegalArgumentException.class)
	public void testSetOwnerToOther() throws Exception {
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		// User 2 is loaded from existing data rather than created in this tenant, and setOwner
		// answers with IllegalArgumentException.
		User user = userDAO.find(2L);
		service.setOwner(tenant, user);
	}

	@Test(expected = TenantStateChangeFailedException.class)
	public void testActivateAccountWithRootOwner() throws Exception {
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		service.activate(tenant, "memo", false); // Owner is still root, so activation fails
	}

	@Test
	public void testActivateAccount() throws Exception {
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		// Clearing after creation drops anything createTenant published, so the count below covers
		// only what setOwner and activate publish.
		eventListener.clear();
		User user = createTestUserInTenant(tenant);
		service.setOwner(tenant, user);
		// With a non-root owner in place, activate succeeds. The tenant re-read through the DAO
		// must be ACTIVE, with one TenantActivation event whose account id and source match this
		// tenant.
		service.activate(tenant, "memo", true); // Activate an account
		Tenant found = tenantDAO.find(tenant.getId());
		Assert.assertTrue(found.getState() == Tenant.State.ACTIVE);
		Assert.assertEquals(1, eventListener.getEvents().size());
		PortalEvent event = eventListener.getEvents().get(0);
		Assert.assertTrue(event.getPayload() instanceof TenantActivation);
		Assert.assertEquals(tenant.getAccountId(), ((TenantActivation) event.getPayload()).getAccountId());
		Assert.assertEquals(tenant, event.getSource());
	}

	@Test(expected = TenantStateChangeFailedException.class)
	public void testActivateTerminatedAccount() throws Exception {
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		eventListener.clear();
		User user = createTestUserInTenant(tenant);
		service.setOwner(tenant, user);
		// Terminating first makes the following activate fail with
		// TenantStateChangeFailedException, which is the outcome the annotation expects.
		service.terminate(tenant, "Terminate Account", false, null);
		service.activate(tenant, "memo", true);
	}

	@Test
	@Transactional
	public void testTerminateAccount() throws Exception {
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		eventListener.clear();
		User user = createTestUserInTenant(tenant);
		service.setOwner(tenant, user);
		service.activate(tenant, "memo", true);
		Tenant found = tenantDAO.find(tenant.getId());
		Assert.assertTrue(found.getState() == Tenant.State.ACTIVE);
		// Flushing writes the activation out, and clearing empties what the DAO holds in memory,
		// so terminate runs against stored state rather than against objects kept from the
		// activation steps.
		tenantDAO.flush();
		tenantDAO.clear();
		// Cleared again so that the single expected event is the TenantTermination, not the
		// activation event published earlier.
		eventListener.clear();
		service.terminate(tenant, "memo", false, null);
		// The state is read from the local tenant object, which terminate updates directly; no
		// reload is needed.
		Assert.assertTrue(tenant.getState() == Tenant.State.TERMINATED);
		Assert.assertEquals(1, eventListener.getEvents().size());
		PortalEvent event = eventListener.getEvents().get(0);
		Assert.assertTrue(event.getPayload() instanceof TenantTermination);
		Assert.assertEquals(tenant.getAccountId(), ((TenantTermination) event.getPayload()).getAccountId());
		Assert.assertEquals(tenant, event.getSource());
	}

	@Test
	@Transactional
	public void testLockAccount() throws Exception {
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		eventListener.clear();
		User user = createTestUserInTenant(tenant);
		service.setOwner(tenant, user);
		service.activate(tenant, "memo", true);
		Tenant found = tenantDAO.find(tenant.getId());
		Assert.assertTrue(found.getState() == Tenant.State.ACTIVE);
		tenantDAO.flush();
		// Same flush-and-clear step as in testTerminateAccount, done before the lock call.
		tenantDAO.clear();

		eventListener.clear();
		// lock must set LOCKED on the passed object and publish exactly one TenantLock event for
		// this tenant.
		service.lock(tenant, "memo", null);
		Assert.assertTrue(tenant.getState() == Tenant.State.LOCKED);
		Assert.assertEquals(1, eventListener.getEvents().size());
		PortalEvent event = eventListener.getEvents().get(0);
		Assert.assertTrue(event.getPayload() instanceof TenantLock);
		Assert.assertEquals(tenant.getAccountId(), ((TenantLock) event.getPayload()).getAccountId());
		Assert.assertEquals(tenant, event.getSource());
	}

	@Test
	@Transactional
	public void testSuspendAccount() throws Exception {
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		eventListener.clear();
		User user = createTestUserInTenant(tenant);
		service.setOwner(tenant, user);
		service.activate(tenant, "memo", true);
		Tenant found = tenantDAO.find(tenant.getId());
		Assert.assertTrue(found.getState() == Tenant.State.ACTIVE);
		tenantDAO.flush();
		tenantDAO.clear();

		eventListener.clear();
		// suspend must set SUSPENDED and publish exactly one TenantSuspension event with this
		// tenant's account id and the tenant as source.
		service.suspend(tenant, "memo", null);
		Assert.assertTrue(tenant.getState() == Tenant.State.SUSPENDED);
		Assert.assertEquals(1, eventListener.getEvents().size());
		PortalEvent event = eventListener.getEvents().get(0);
		Assert.assertTrue(event.getPayload() instanceof TenantSuspension);
		Assert.assertEquals(tenant.getAccountId(), ((TenantSuspension) event.getPayload()).getAccountId());
		Assert.assertEquals(tenant, event.getSource());
	}

	@Test
	@Transactional
	public void testReactivateAccount() throws Exception {

		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		eventListener.clear();
		User user = createTestUserInTenant(tenant);
		service.setOwner(tenant, user);
		service.activate(tenant, "memo", true);
		Assert.assertTrue(tenant.getState() == Tenant.State.ACTIVE);

		// Suspending and then reactivating must return the tenant to ACTIVE. Each state is read
		// off the same object the service changed, with no flush or reload in between.
		service.suspend(tenant, "memo", null);
		Assert.assertTrue(tenant.getState() == Tenant.State.SUSPENDED);

		// Now reactivate
		service.reactivate(tenant, "memo", null);
		Assert.assertTrue(tenant.getState() == Tenant.State.ACTIVE);

	}

	@Test(expected = TenantStateChangeFailedException.class)
	@Transactional
	public void testReactivateAfterTerminateAccount() throws Exception {

		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		User user = createTestUserInTenant(tenant);
		service.setOwner(tenant, user);
		// Before termination the new owner is neither locked, enabled nor email-verified.
		// Termination locks the user and leaves the other two flags false.
		Assert.assertFalse(user.isLocked());
		Assert.assertFalse(user.isEnabled());
		Assert.assertFalse(user.isEmailVerified());
		service.terminate(tenant, "Terminating account", false, null); // Terminate
		// The test passes only when the reactivate call after this throws
		// TenantStateChangeFailedException; a terminated tenant cannot be brought back.
		Assert.assertTrue(tenant.getState() == Tenant.State.TERMINATED);
		Assert.assertTrue(user.isLocked());
		Assert.assertFalse(user.isEnabled());
		Assert.assertFalse(user.isEmailVerified());
		// Now reactivate
		service.reactivate(tenant, "Reactivation account", null);

	}

	@Test
	public void testLocateById() throws Exception {
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		long id = tenant.getId();
		// The numeric id is handed over as a decimal string, which is the form locateTenantById
		// expects.
		Tenant found = service.locateTenantById(Long.toString(id));
		Assert.assertEquals(tenant, found);
	}

	@Test
	public void testLocateByBadId() throws Exception {
		// A well-formed id with no matching row yields null rather than an exception. The
		// non-numeric string in the next test instead throws NoSuchTenantException.
		Tenant tenant = service.locateTenantById(Long.toString(Integer.MAX_VALUE));
		Assert.assertEquals(tenant, null);
	}

	@Test(expected = NoSuchTenantException.class)
	public void testLocateByBadId1() throws Exception {
		service.locateTenantById("Garbage");
	}

	@Test
	public void testGetAllTenants() throws Exception {

		createTenants(10);

		// The 0, 0 call only has to run without error. The paged calls that follow must each
		// return a full page of five, and page 2 starts at offset 5.
		List<Tenant> tenants = service.getTenants(0, 0);
		tenants = service.getTenants(1, 5);
		Assert.assertEquals(5, tenants.size());
		tenants = service.getTenants(2, 5);
		Assert.assertEquals(5, tenants.size());

	}

	@Test
	public void testGetTenants() throws Exception {

		createTenants(10);

		// With 0, 0 and no filters every tenant comes back, so the list size must equal the
		// unfiltered getCount().
		List<Tenant> tenants = service.getTenants(0, 0, null, null);
		Assert.assertEquals(tenants.size(), service.getCount());

		tenants = service.getTenants(1, 5, "All", null);
		Assert.assertEquals(5, tenants.size());
		tenants = service.getTenants(2, 5, "All", null);
		Assert.assertEquals(5, tenants.size());

		// Page 2 of five should cover the same rows as a DAO query starting at offset (2 - 1) × 5
		// = 5 with at most five results; only the sizes of the two lists are compared.
		SearchParams params = new SearchParams();
		params.setStart(5);
		params.setMaxResults(5);
		List<Tenant> expected = tenantDAO.findAll(params);
		Assert.assertTrue(expected.size() == tenants.size());

		List<AccountType> accountTypes = accountTypeDAO.getAllAccountTypes();
		// Four tenants whose names begin with "A", "A test", "B test" and "Z" feed the
		// letter-range filters checked below.
		Tenant tenant = new Tenant("A" + random.nextInt(), accountTypes.get(0), getRootUser(), randomAddress(), true,
				currencyValueDAO.findByCurrencyCode("USD"), getRootUser());
		service.createTenant(tenant, null);
		tenant = new Tenant("A test" + random.nextInt(), accountTypes.get(0), getRootUser(), randomAddress(), true,
				currencyValueDAO.findByCurrencyCode("USD"), getRootUser());
		service.createTenant(tenant, null);

		tenant = new Tenant("B test" + random.nextInt(), accountTypes.get(0), getRootUser(), randomAddress(), true,
				currencyValueDAO.findByCurrencyCode("USD"), getRootUser());
		service.createTenant(tenant, null);

		tenant = new Tenant("Z" + random.nextInt(), accountTypes.get(0), getRootUser(), randomAddress(), true,
				currencyValueDAO.findByCurrencyCode("USD"), getRootUser());
		service.createTenant(tenant, null);

		// "A-D" matches the three names starting with A or B. Adding the text "A test" narrows
		// that to the single tenant with that prefix, and "U-Z" matches only the Z tenant.
		tenants = service.getTenants(1, 5, "A-D", null);
		Assert.assertEquals(3, tenants.size());

		tenants = service.getTenants(1, 5, "All", "Test");
		Assert.assertEquals(5, tenants.size());

		tenants = service.getTenants(1, 5, "A-D", "A test");
		Assert.assertEquals(1, tenants.size());

		tenants = service.getTenants(1, 5, "U-Z", null);
		Assert.assertEquals(1, tenants.size());

		tenants = service.getTenants(1, 5, "0-9", null);
		Assert.assertEquals(5, tenants.size());

	}

	@Test
	public void testGetCount() throws Exception {

		createTenants(10);

		// The fixed total of 22 counts the ten tenants created just above together with whatever
		// the test database already held, so it moves if either changes.
		int count = service.getCount("All", null);
		Assert.assertEquals(count, 22);

		count = service.getCount();
		// getCount() with no arguments must agree with the DAO's own row count.
		Assert.assertEquals(tenantDAO.count(), count);

		List<AccountType> accountTypes = accountTypeDAO.getAllAccountTypes();
		Tenant tenant = new Tenant("A" + random.nextInt(), accountTypes.get(0), getRootUser(), randomAddress(), true,
				currencyValueDAO.findByCurrencyCode("USD"), getRootUser());
		service.createTenant(tenant, null);

		tenant = new Tenant("A test" + random.nextInt(), accountTypes.get(0), getRootUser(), randomAddress(), true,
				currencyValueDAO.findByCurrencyCode("USD"), getRootUser());
		service.createTenant(tenant, null);

		tenant = new Tenant("B test" + random.nextInt(), accountTypes.get(0), getRootUser(), randomAddress(), true,
				currencyValueDAO.findByCurrencyCode("USD"), getRootUser());
		service.createTenant(tenant, null);

		tenant = new Tenant("Z" + random.nextInt(), accountTypes.get(0), getRootUser(), randomAddress(), true,
				currencyValueDAO.findByCurrencyCode("USD"), getRootUser());
		service.createTenant(tenant, null);

		// These use the same four names as testGetTenants: "A-D" counts 3, "A-D" with "A test"
		// counts 1, and "U-Z" counts 1. The totals for All with "Test" (10) and for "0-9" (11) are
		// tied to the data present when this test runs.
		count = service.getCount("A-D", null);
		Assert.assertEquals(3, count);

		count = service.getCount("All", "Test");
		Assert.assertEquals(10, count);

		count = service.getCount("A-D", "A test");
		Assert.assertEquals(1, count);

		count = service.getCount("U-Z", null);
		Assert.assertEquals(1, count);

		count = service.getCount("0-9", null);
		Assert.assertEquals(11, count);

	}

	@Test
	public void testLocateTenantByType() throws Exception {

		// The tenant is created with the default type, then switched to a brand-new type and
		// saved, so it is the only tenant of that type and page 1 of four must start with it.
		AccountType accountType = new AccountType("NewACType_" + System.currentTimeMillis(), "New AccountType",
				"New AccountType Description", false);
		accountTypeDAO.save(accountType);
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		tenant.setAccountType(accountType);
		tenantDAO.save(tenant);
		List<Tenant> tenants = service.locateTenantByAccountType(accountType, 1, 4);
		Assert.assertNotNull(tenants);
		Assert.assertEquals(tenants.get(0).getAccountType(), accountType);
		Assert.assertTrue(tenants.size() > 0);
	}

	@Test
	public void testGetTenantsByChannel() throws Exception {

		Tenant tenant = buildTenantWithNewAccountType();

		// A new channel is attached through the DAO rather than at creation time. Page 1 with one
		// tenant per page must return a tenant whose source channel is that channel.
		Channel channel = new Channel("test", Channel.ChannelType.CHANNEL);
		channelDAO.save(channel);
		tenant.setSourceChannel(channel);
		tenantDAO.save(tenant);

		List<Tenant> found = service.getTenantsByChannel(channel, 1, 1);
		Assert.assertNotNull(found);
		Assert.assertEquals(tenant.getSourceChannel(), found.get(0).getSourceChannel());
		Assert.assertTrue(found.size() > 0);
	}

	@Test
	public void testGetTenantsByAccountTypeAndChannel() throws Exception {

		// Create Tenant
		Tenant tenant = buildTenantWithNewAccountType();

		Channel channel = new Channel("test", Channel.ChannelType.CHANNEL);
		channelDAO.save(channel);
		tenant.setSourceChannel(channel);
		tenantDAO.save(tenant);

		// Filtering by both the new channel and the tenant's unique new type leaves only this
		// tenant, so the first result must equal it on all three checks.
		List<Tenant> found = service.getTenantsByAccountTypeAndChannel(channel, tenant.getAccountType(), 1, 1);
		Assert.assertNotNull(found);
		Assert.assertEquals(tenant, found.get(0));
		Assert.assertEquals(channel, found.get(0).getSourceChannel());
		Assert.assertEquals(tenant.getAccountType(), found.get(0).getAccountType());
		Assert.assertTrue(found.size() > 0);
	}

	@Test
	public void testUpdate() throws Exception {
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		tenant.setName("Updated Tenant");
		// The flush and clear after save make the next find go back through the DAO, so the name
		// check shows that save stored the change.
		service.save(tenant);
		tenantDAO.flush();
		tenantDAO.clear();
		Tenant found = tenantDAO.find(tenant.getId());
		Assert.assertEquals(tenant.getName(), found.getName());
	}

	@Test
	public void testUpdateAddress() throws Exception {
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		// The city is changed on the tenant's own address object, and saving the tenant must store
		// that nested change too.
		tenant.getAddress().setCity("Updated City");
		service.save(tenant);
		tenantDAO.flush();
		tenantDAO.clear();
		Tenant found = tenantDAO.find(tenant.getId());
		Assert.assertEquals(tenant.getAddress().getCity(), found.getAddress().getCity());
	}

	@Test
	public void testRecordDeposit() throws Exception {
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		// The deposit is dated yesterday. Only the calendar day is compared, so differences in
		// time of day between the stored and local dates do not matter.
		Date received = getDaysFromNow(-1); // Yesterday
		service.recordDeposit(tenant, new DepositRecord(null, received, 20000.0, null));
		DepositRecord found = depositRecordDAO.findByTenant(tenant);
		Assert.assertEquals(found.getTenant(), tenant);
		Assert.assertEquals(Double.valueOf(found.getAmount()), Double.valueOf(20000.0));
		Assert.assertTrue(DateUtils.isSameDay(found.getReceivedOn(), received));
		tenantDAO.flush();
		tenantDAO.clear();
		Tenant foundTenant = tenantDAO.find(tenant.getId());
		// After clearing, the reloaded tenant must reference the very deposit record that
		// findByTenant returned, so recordDeposit links the deposit to the tenant as well as
		// saving it.
		Assert.assertEquals(foundTenant.getDeposit(), found);
	}

	@Test
	public void testLookupById() throws Exception {
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		// Lookup by account id returns a list, which must contain the created tenant.
		List<Tenant> found = service.lookupById(TenantService.LookupId.ACCOUNT_ID, tenant.getAccountId());
		Assert.assertTrue(found.contains(tenant));
	}

	@Test
	public void testSearchByField() throws Exception {
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		// Six more tenants share the "Acme Corp" name prefix, giving seven in all for the
		// name-only searches below.
		for (int i = 0; i < 6; i++)
			createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		Map<String, String> vars = new HashMap<String, String>();
		// The first search combines the tenant's name, its owner's first name under the key
		// fieldName, and its account id; the result only needs to include the tenant.
		vars.put("name", tenant.getName());
		vars.put("fieldName", tenant.getOwner().getFirstName());
		vars.put("accountId", tenant.getAccountId());
		List<Tenant> found = service.searchByField(vars);
		Assert.assertTrue(found.contains(tenant));

		vars = new HashMap<String, String>();
		// Seven tenants match the shared prefix. Paging by five gives a full first page and 7 - 5
		// = 2 on page 2.
		vars.put("name", "Acme Corp");
		found = service.searchByField(vars);
		Assert.assertEquals(7, found.size());

		vars = new HashMap<String, String>();
		vars.put("name", "Acme Corp");
		List<Tenant> testLst = service.searchByField(vars, 1, 5);
		Assert.assertEquals(5, testLst.size());

		vars = new HashMap<String, String>();
		vars.put("name", "Acme Corp");
		testLst = service.searchByField(vars, 2, 5);
		Assert.assertEquals(2, testLst.size());
	}

	@Test
	public void testCRPPSTPaidCheckForActivation() throws Exception {
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		User user = createTestUserInTenant(tenant);
		service.setOwner(tenant, user);
		// Recording a deposit after the owner is set is enough to move the tenant to ACTIVE; no
		// activate call is made here.
		service.recordDeposit(tenant, new DepositRecord(null, new Date(), 20000.0, null));
		Assert.assertTrue(tenant.getState() == Tenant.State.ACTIVE);
	}

	@Test
	public void testOnDemandAccountCheckForActivation() throws Exception {
		// A tenant of the on-demand postpaid type is not ACTIVE straight after creation.
		Tenant tenant = createTenant(accountTypeDAO.getOnDemandPostPaidAccountType());
		Assert.assertFalse(tenant.getState() == Tenant.State.ACTIVE);
		User user = createTestUserInTenant(tenant);
		Assert.assertNotNull(tenant.getCurrency());
		// Now set owner; the account should then be activable
		service.setOwner(tenant, user);
		// Once a non-root owner exists, isActivable must report true for this tenant when passed
		// true.
		Assert.assertTrue(service.isActivable(tenant, true));
	}

	/**
	 * Creates the given number of tenants named "Test Co" plus a random int, cycling through all
	 * account types: with three types, tenants 0 to 4 get types 0, 1, 2, 0, 1. Root is owner and
	 * creator, and no channel parameter is passed.
	 */
	private void createTenants(int number) {
		List<AccountType> accountTypes = accountTypeDAO.getAllAccountTypes();
		for (int accountCount = 0; accountCount < number; accountCount++) {
			Tenant tenant = new Tenant("Test Co" + random.nextInt(), accountTypes.get(accountCount
					% accountTypes.size()), getRootUser(), randomAddress(), true, currencyValueDAO
					.findByCurrencyCode("USD"), getRootUser());
			service.createTenant(tenant, null);
		}
	}

	@Test
	public void testPendingChangeApproveTest() {
		// Sets up an ACTIVE tenant whose new account type is marked trial, then gives it a trial
		// record that expires thirty days from now.
		Tenant trialTenant = buildTenantWithNewAccountType();
		trialTenant.getAccountType().setTrial(true);
		trialTenant.setState(Tenant.State.ACTIVE);
		tenantDAO.save(trialTenant);

		Date thirtyDaysFromNow = getDaysFromNow(30);
		TrialAccount trial = new TrialAccount();
		trial.setExpiryDate(thirtyDaysFromNow);
		trial.setTenant(trialTenant);
		trialAccountDAO.save(trial);
		tenantDAO.save(trialTenant);

		// check the account type is trial
		Assert.assertTrue(trialTenant.getAccountType().isTrial());

		// The request targets account type 3 and must start out in WAITING_FOR_APPROVAL without
		// the test setting a state.
		PendingChange pendingChange = createPendingChangeForAccountConversion(trialTenant);

		Assert.assertEquals(pendingChange.getState(), PendingChange.State.WAITING_FOR_APPROVAL);

		// Approving applies the change: the tenant takes the target type, its trial record becomes
		// CONVERTED and the tenant stays ACTIVE. The stored change also records when it was
		// approved and by whom.
		service.actOnPendingChange(trialTenant, pendingChange.getId().toString(), PendingChange.State.APPROVED, null);

		PendingChange approvedPendingChange = pendingChangeDAO.find(pendingChange.getId());

		Assert.assertEquals(approvedPendingChange.getState(), PendingChange.State.APPROVED);
		Assert.assertEquals(pendingChange.getTenant().getAccountType(), accountTypeDAO.find(3L));
		Assert.assertEquals(pendingChange.getTenant().getTrialAccount().getState(), TrialAccount.State.CONVERTED);
		Assert.assertEquals(pendingChange.getTenant().getState(), Tenant.State.ACTIVE);
		Assert.assertNotNull(approvedPendingChange.getStateChangedAt());
		Assert.assertNotNull(approvedPendingChange.getStateChangedBy());

	}

	/**
	 * Saves a CONVERT_ACCOUNT_TYPE request for the tenant that targets account type id 3 and
	 * carries fixed payment info text, and returns the saved object. The tests pass its id to the
	 * service as a string, and its state is left unset here.
	 */
	private PendingChange createPendingChangeForAccountConversion(Tenant tenant) {
		PendingChange pendingChange = new PendingChange();
		pendingChange.setChangeType(PendingChange.ChangeType.CONVERT_ACCOUNT_TYPE);
		pendingChange.setTargetAccountType(accountTypeDAO.find(3L));
		pendingChange.setCreateDate(new Date());
		pendingChange.setTenant(tenant);
		pendingChange.setTargetPaymentInfo("payment_info");

		return pendingChangeDAO.save(pendingChange);
	}

	@Test
	public void testPendingChangeRejectTest() {

		Tenant trialTenant = buildTenantWithNewAccountType();
		trialTenant.getAccountType().setTrial(true);
		trialTenant.setState(Tenant.State.ACTIVE);
		tenantDAO.save(trialTenant);

		// now set the trial account
		Date thirtyDaysFromNow = getDaysFromNow(30);
		TrialAccount trial = new TrialAccount();
		trial.setExpiryDate(thirtyDaysFromNow);
		trial.setTenant(trialTenant);
		trialAccountDAO.save(trial);
		tenantDAO.save(trialTenant);

		// check the account type is trial
		Assert.assertTrue(trialTenant.getAccountType().isTrial());

		PendingChange pendingChange = createPendingChangeForAccountConversion(trialTenant);

		Assert.assertEquals(pendingChange.getState(), PendingChange.State.WAITING_FOR_APPROVAL);

		// Rejecting with a reason leaves the tenant on its trial type with its trial record ACTIVE
		// and the tenant ACTIVE, but the change is still stamped with time and actor.
		service.actOnPendingChange(trialTenant, pendingChange.getId().toString(), PendingChange.State.REJECTED,
				"Test Rejection");

		PendingChange approvedPendingChange = pendingChangeDAO.find(pendingChange.getId());

		Assert.assertEquals(approvedPendingChange.getState(), PendingChange.State.REJECTED);
		Assert.assertTrue(pendingChange.getTenant().getAccountType().isTrial());
		Assert.assertEquals(pendingChange.getTenant().getTrialAccount().getState(), TrialAccount.State.ACTIVE);
		Assert.assertEquals(pendingChange.getTenant().getState(), Tenant.State.ACTIVE);
		Assert.assertNotNull(approvedPendingChange.getStateChangedAt());
		Assert.assertNotNull(approvedPendingChange.getStateChangedBy());
	}

	@Test
	public void testLocateTenantByParam() {
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		// The param generated at creation must lead back to the same tenant.
		Tenant found = service.locateTenantByParam(tenant.getParam());
		Assert.assertEquals(tenant, found);
	}

	@Test
	public void testLocateTenantBySFDCId() {
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		// The SFDC id is written directly and saved through the DAO, then used as the lookup key.
		tenant.setSfdcId("1212"); // Sfdc Id
		tenantDAO.save(tenant);
		Tenant found = service.locateTenantBySFDCId(tenant.getSfdcId());
		Assert.assertEquals(tenant, found);
	}

	@Test
	public void testGetTrialAccountType() {
		// Whatever type the service reports as the trial type must carry the trial flag.
		AccountType accountType = service.getTrialAccountType();
		Assert.assertTrue(accountType.isTrial());
	}

	@Test
	public void testGetTenantCatalog() {
		// The catalog is reached only through the tenant's source channel: the channel carries the
		// catalog, so getTenantCatalog must return it for a tenant from that channel. The date in
		// its name keeps the name unique.
		Catalog catalog = new Catalog("Test Catalog" + new Date(), "Test Catalog", new Date(), new Date(),
				getPortalUser());
		catalogDAO.save(catalog);
		Channel channel = new Channel("test", Channel.ChannelType.CHANNEL);
		channel.setCatalog(catalog);
		channelDAO.save(channel);
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		tenant.setSourceChannel(channel);
		tenantDAO.save(tenant);
		Catalog foundCatalog = service.getTenantCatalog(tenant);
		Assert.assertEquals(catalog, foundCatalog);
	}

	@Test
	public void testGetSelfRegistrationAccounts() {

		// Every self-registration type returned must allow self-registration, and at least one
		// must exist.
		List<AccountType> accountTypes = service.getSelfRegistrationAccounts();
		Assert.assertTrue(accountTypes.size() > 0);
		for (AccountType accountType : accountTypes) {
			Assert.assertTrue(accountType.isSelfRegistrationAllowed());
		}

		// Pagination
		int perPage = accountTypes.size() > 1 ? (accountTypes.size() - 1) : 1;
		// perPage is one less than the total when there are two or more types, so a full first
		// page shows that the page size is applied: with four types, page 1 of three must hold
		// three. With a single type the page size is 1.
		List<AccountType> testLst = service.getSelfRegistrationAccounts(1, perPage);
		Assert.assertNotNull(testLst);
		Assert.assertEquals(perPage, testLst.size());

	}

	@Test
	public void testGetManualRegistrationAccounts() {

		List<AccountType> accountTypes = service.getManualRegistrationAccountTypes();
		Assert.assertTrue(accountTypes.size() > 0);
		for (AccountType accountType : accountTypes) {
			Assert.assertTrue(accountType.isManualRegistrationAllowed());
		}

		// Pagination
		int perPage = accountTypes.size() > 1 ? (accountTypes.size() - 1) : 1;
		// Same page-size check as for self-registration, applied to the types that allow manual
		// registration.
		List<AccountType> testLst = service.getManualRegistrationAccountTypes(1, perPage);
		Assert.assertNotNull(testLst);
		Assert.assertEquals(perPage, testLst.size());

	}

	@Test
	public void testConvertAccountType() {

		Tenant tenant = getDefaultTenant();
		CreditCard creditCard = new CreditCard("VISA", "4111-1111-1111-1111", 5, 2015, "123", "Test Name",
				VALID_BILLING_ADDRESS);
		// Converting with a credit card takes effect at once and sets RETAIL. The overload that
		// takes the card plus a null last argument keeps the type RETAIL.
		service.convertAccountType(tenant, new BillingInfo(creditCard), BigDecimal.ZERO, "RETAIL");

		Assert.assertEquals(tenant.getAccountType().getName(), "RETAIL");

		service.convertAccountType(tenant, creditCard, BigDecimal.ZERO, "RETAIL", null);
		Assert.assertEquals(tenant.getAccountType().getName(), "RETAIL");

		// Converting to Corporate with billing info built from a string does not switch the type
		// yet. It leaves exactly one pending change, and approvePendingChange then applies it.
		service.convertAccountType(tenant, new BillingInfo("test"), BigDecimal.ZERO, "Corporate");
		Assert.assertEquals(tenant.getAccountType().getName(), "RETAIL");

		List<PendingChange> pendingChanges = pendingChangeDAO.findAllByTenantAndTargetDate(tenant, null);
		Assert.assertNotNull(pendingChanges);
		Assert.assertEquals(pendingChanges.size(), 1);
		PendingChange pendingChange = pendingChanges.get(0);
		service.approvePendingChange(tenant, pendingChange.getId().toString());

		Assert.assertEquals(tenant.getAccountType().getName(), "Corporate");

		// Editing payment info on the now-Corporate tenant keeps its type and adds a second
		// pending change.
		service.editPaymentInfo(tenant, "test1");

		Assert.assertEquals(tenant.getAccountType().getName(), "Corporate");
		pendingChanges = pendingChangeDAO.findAllByTenantAndTargetDate(tenant, null);
		Assert.assertNotNull(pendingChanges);
		Assert.assertEquals(pendingChanges.size(), 2);

	}
	
	@Test
	public void testConvertAccountTypeAsMasterUser()
	{
	    
	    // The trial tenant is registered under a trial campaign's promo code and then owned by a
	    // new user. The conversion runs with that user as current user via asUser.
	    Tenant testTenant = createTestTenant(accountTypeDAO.getTrialAccountType());
        
        CampaignPromotion cp = new CampaignPromotion();
        cp.setCreateBy(getRootUser());
        cp.setPromoCode("TESTPROMOCODE");
        cp.setCode("TESTPROMOCODE");
        cp.setTrial(true);
        promotionService.createCampain(cp);
        
        trialService.registerTrialAccount("TESTPROMOCODE", testTenant);
        
        User testUser = createTestUserInTenant(testTenant);
        testTenant.setOwner(testUser);
        asUser(testUser);
        CreditCard creditCard = new CreditCard("VISA", "4111-1111-1111-1111", 5, 2015, "123", "Test Name",
                VALID_BILLING_ADDRESS);
        service.convertAccountType(testTenant, new BillingInfo(creditCard), BigDecimal.ZERO, "RETAIL");

        Assert.assertEquals(testTenant.getAccountType().getName(), "RETAIL");
	    
	}
	
	@Test
	public void testConvertAccountTypeAsRoot()
	{
	    Tenant testTenant = createTestTenant(accountTypeDAO.getTrialAccountType());
        
        CampaignPromotion cp = new CampaignPromotion();
        cp.setCreateBy(getRootUser());
        cp.setPromoCode("TESTPROMOCODE");
        cp.setCode("TESTPROMOCODE");
        cp.setTrial(true);
        promotionService.createCampain(cp);
        
        trialService.registerTrialAccount("TESTPROMOCODE", testTenant);
        
        User testUser = createTestUserInTenant(testTenant);
        testTenant.setOwner(testUser);
        
        // Same setup as the previous test, but the acting user is not switched: the tenant's user
        // is registered as delegate actor on ActorService, and the conversion to RETAIL must still
        // succeed.
        actorService.setDelegateActor(testUser);
        
        CreditCard creditCard = new CreditCard("VISA", "4111-1111-1111-1111", 5, 2015, "123", "Test Name",
                VALID_BILLING_ADDRESS);
        service.convertAccountType(testTenant, new BillingInfo(creditCard), BigDecimal.ZERO, "RETAIL");

        Assert.assertEquals(testTenant.getAccountType().getName(), "RETAIL");
	}

	@Test
	public void testCleanTenant() throws Exception {
		// Cleaning the default tenant must leave it TERMINATED with a removedBy value. The test
		// reads it back by account id through DAO criteria rather than through the service.
		service.cleanTenant(getDefaultTenant(), "test");

		Map<String, Object> conditions = new HashMap<String, Object>();
		conditions.put("accountId", "AA000001");
		Tenant tenant = tenantDAO.findDistinctByCriteria(conditions);
		Assert.assertEquals(tenant.getState(), Tenant.State.TERMINATED);
		Assert.assertNotNull(tenant.getRemovedBy());
	}

	@Test
	public void testGetTenantsByType() {
		AccountType accountType = accountTypeDAO.getAccountTypeByName("RETAIL");
		// Every tenant returned must have the requested type, both unpaged (0, 0) and as page 1 of
		// ten.
		List<Tenant> tenants = service.getTenantsByType(accountType, 0, 0);
		for (Tenant tenant : tenants) {
			Assert.assertEquals(tenant.getAccountType(), accountType);
		}

		accountType = accountTypeDAO.getAccountTypeByName("Corporate");
		tenants = service.getTenantsByType(accountType, 1, 10);
		for (Tenant tenant : tenants) {
			Assert.assertEquals(tenant.getAccountType(), accountType);
		}
	}

	@Test
	public void testChangeAccountTypeToCorporate() {
		Tenant tenant = getDefaultTenant();
		AccountType at = tenant.getAccountType();
		// For the default tenant, changeAccountTypeToCorporate must leave the account type equal
		// to what it was before the call.
		service.changeAccountTypeToCorporate(tenant);
		Assert.assertEquals(tenant.getAccountType(), at);
	}

	@Test
	public void testManualActivationFlag() {
		// Each account type that is neither trial nor closed to manual registration gets manual
		// activation turned on and one account created through createAccount.
		List<AccountType> accountTypes = accountTypeDAO.getAllAccountTypes();

		for (AccountType type : accountTypes) {
			if (type.isTrial() || !type.isManualRegistrationAllowed())
				continue;

			type.setManualActivation(true);
			Tenant tenant = new Tenant("Test Co" + random.nextInt(), type, getRootUser(), randomAddress(), true,
					currencyValueDAO.findByCurrencyCode("USD"), getRootUser());
			String rand = "test" + random.nextInt();
			User user = new User("test", "test", rand + "@test.com", rand, "passW0rd", "(408) 555 1212",
					"Asia/Kolkata", null, null, null);
			// createAccount with the first channel's param saves both user and tenant. The user is
			// created by the portal user, the tenant by root, and the new user becomes the
			// tenant's owner.
			service.createAccount(tenant, user, channelDAO.findAll(null).get(0).getParam(), false);
			Assert.assertTrue(user.getId() != 0);
			Assert.assertTrue(tenant.getId() != 0);
			User foundUser = userDAO.find(user.getId());
			Assert.assertEquals(user, foundUser);
			Assert.assertEquals(getPortalUser(), user.getCreatedBy());
			Assert.assertFalse(foundUser.isEnabled()); // Manual activation; user stays disabled
			Tenant foundTenant = tenantDAO.find(tenant.getId());
			Assert.assertEquals(tenant, foundTenant);
			Assert.assertEquals(getRootUser(), tenant.getCreatedBy());
			Assert.assertEquals(foundUser, tenant.getOwner());
			// With manual activation the tenant stays NEW, and instead of activating, the service
			// publishes one AccountActivationRequestEvent whose tenant and source are this tenant.
			Assert.assertTrue(foundTenant.getState() == Tenant.State.NEW);

			Assert.assertEquals(1, eventListener.getEvents().size());
			PortalEvent event = eventListener.getEvents().get(0);
			Assert.assertTrue(event.getPayload() instanceof AccountActivationRequestEvent);
			Assert.assertEquals(foundTenant, ((AccountActivationRequestEvent) event.getPayload()).getTenant());
			Assert.assertEquals(foundTenant, event.getSource());
			Assert.assertTrue(ACCOUNT_NUMBER_PATTERN.matcher(foundTenant.getAccountId()).matches());
			// Cleared at the end of each round so that the next type's check again counts exactly
			// one event.
			eventListener.clear();
		}

	}

	@Test
	public void testLocateTenantByAccountType() {
		Tenant tenant = buildTenantWithNewAccountType();
		tenantDAO.save(tenant);
		
		AccountType accountType = tenant.getAccountType();
		// prevSize counts the tenants that already have this type, including the one saved just
		// above, and the later expectations add five to it.
		List<Tenant> prevAccType = service.locateTenantByAccountType(accountType);
		int prevSize = prevAccType != null ? prevAccType.size() : 0;
		
		for (int i = 0; i < 5; i++) {
			createTenant(accountType);
		}

		List<Tenant> allLst = service.locateTenantByAccountType(accountType);

		Assert.assertEquals(5 + prevSize, allLst.size());

		int perPage = 5;

		List<Tenant> testLst = null;
		int page = 1;
		int total = 5 + prevSize;

		// Each full page must hold five. With prevSize 1 the total is 6: page 1 returns five,
		// total drops to 1, and page 2 must return that one remaining tenant. If the total is an
		// exact multiple of five, the last page requested must be empty.
		while (total >= perPage) {
			testLst = service.locateTenantByAccountType(accountType, page, perPage);
			Assert.assertEquals(perPage, testLst.size());
			total = total - perPage;
			page++;
		}

		testLst = service.locateTenantByAccountType(accountType, page, perPage);
		Assert.assertEquals(total, testLst.size());
	}

	@Test
	public void testGetAllAccountTypes() {

		List<AccountType> allLst = service.getAllAccountTypes();
		Assert.assertNotNull(allLst);

		// Same one-less-than-total page size as the registration tests, applied to all account
		// types.
		int perPage = allLst.size() > 1 ? (allLst.size() - 1) : 1;
		List<AccountType> testLst = service.getAllAccountTypes(1, perPage);
		Assert.assertNotNull(testLst);
		Assert.assertEquals(perPage, testLst.size());

	}

	@Test
	public void testGetAllowedTargetAccountTypes() {

		// Allowed target types are asked for first by account type, using the trial type, and
		// later by tenant, after the default tenant has been through changeAccountTypeToCorporate.
		List<AccountType> allLst = service.getAllowedTargetAccountTypes(accountTypeDAO.getTrialAccountType());
		Assert.assertNotNull(allLst);

		int perPage = allLst.size() > 1 ? (allLst.size() - 1) : 1;
		List<AccountType> testLst = service.getAllAccountTypes(1, perPage);
		Assert.assertNotNull(testLst);
		Assert.assertEquals(perPage, testLst.size());

		Tenant tenant = getDefaultTenant();
		service.changeAccountTypeToCorporate(tenant);
		allLst = service.getAllowedTargetAccountTypes(tenant);

		Assert.assertNotNull(allLst);

		perPage = allLst.size() > 1 ? (allLst.size() - 1) : 1;
		testLst = service.getAllAccountTypes(1, perPage);
		Assert.assertNotNull(testLst);
		Assert.assertEquals(perPage, testLst.size());

	}
	
	@Test
	public void testgetNotionalBillingTenants()
	{
		Tenant nbtenant = buildTenantWithNewAccountType();
		
		// The notional-billing flag is set on the tenant's new type after that type was saved, and
		// then the tenant is saved. The list must include this tenant, and every tenant in it must
		// have a notional-billing type.
		nbtenant.getAccountType().setNotionalBilling(true);
		
		tenantDAO.save(nbtenant);
		
		List<Tenant> allLst = service.getNotionalBillingTenants(0, 0);
		
		Assert.assertNotNull(allLst);
		Assert.assertTrue(allLst.contains(nbtenant));
		
		for(Tenant tenant : allLst)
		{
			Assert.assertTrue(tenant.getAccountType().isNotionalBilling());
		}
	}
	
	
	@Test
	public void testgetTrialConversionsByBillingPeriod()
	{
		Calendar calendar = Calendar.getInstance();
		// Only checks that a non-null list comes back for the current calendar with arguments 2
		// and 3.
		List<TenantChange> list = service.getTrialConversionsByBillingPeriod(calendar, 2, 3);
		Assert.assertNotNull(list);
		
	}
	
	@Test
	public void testlocateTenantByBillingId() throws NoSuchTenantException
	{
		Tenant tenant = getDefaultTenant();
		// The billing id is set on the default tenant object without an explicit save, and the
		// lookup by "5" must return that same tenant.
		tenant.setBillingId("5");
		Tenant tenant2  = service.locateTenantByBillingId("5");
		Assert.assertEquals(tenant, tenant2);
		// An unknown billing id may throw IllegalArgumentException or
		// ObjectRetrievalFailureException; both are caught and ignored.
		try {
		service.locateTenantByBillingId("1212544TEST");
	}
	catch(IllegalArgumentException ex)
	{	
	}
	catch(ObjectRetrievalFailureException ex)
	{	
	}
	}
	
	@Test
	public void testgetStateChanges()
	{
		TenantChange tenantChange = createTenantChange();
		
		// Saves the helper's change once more. getStateChanges for its tenant must then list it
		// first.
		service.saveTenantChange(tenantChange);
		
		List<TenantChange> list = service.getStateChanges(tenantChange.getTenant());
		
		Assert.assertNotNull(list);
		Assert.assertTrue(list.size() > 0);
		Assert.assertEquals(list.get(0), tenantChange);
	}
	
	@Test
	public void testgetStateChange()
	{
		TenantChange tenantChange = createTenantChange();
		
		service.saveTenantChange(tenantChange);
		
		// Page 1 of size one must hold the same change, since the tenant was just created by the
		// helper.
		List<TenantChange> list = service.getStateChanges(tenantChange.getTenant(), 1, 1);
		
		Assert.assertNotNull(list);
		Assert.assertTrue(list.size() > 0);
		Assert.assertEquals(list.get(0), tenantChange);

	}
	
	
	@Test
	public void testgetDepositRecordByTenant()
	{
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		
		// The deposit is saved directly through the DAO, bypassing recordDeposit, and the
		// service's lookup by tenant must return that record.
		DepositRecord depositRecord1 = new DepositRecord();
		depositRecord1.setTenant(tenant);
		depositRecord1.setAmount(100.0);
		depositRecord1.setReceivedOn(new Date());
		depositRecord1.setRecordedBy(getPortalUser());
		depositRecordDAO.save(depositRecord1);
		
		DepositRecord depositRecord2 = service.getDepositRecordByTenant(tenant);
		
		Assert.assertNotNull(depositRecord2);
		Assert.assertEquals(depositRecord2, depositRecord1);
	}
	
	@Test
	public void testgetMostRecentTenantStateChange()
	{
		TenantChange tenantChange1 = createTenantChange();
		
		service.saveTenantChange(tenantChange1);
		
		// The helper's change is the one change shown for a freshly created tenant, so it must
		// also be the most recent one.
		TenantChange tenantChange2 = service.getMostRecentTenantStateChange(tenantChange1.getTenant());
		
		Assert.assertNotNull(tenantChange2);
		Assert.assertEquals(tenantChange2, tenantChange1);
		
	}
	
	@Test
	public void testgetAccountTypeByPaymentMode()
	{
		AccountType accountType1 = new AccountType("NewACType_" + System.currentTimeMillis(), "New AccountType", "New AccountType Description", false);
		// The new type is saved with payment modes set to 2, and the lookup by CREDIT_CARD must
		// return this type with the same value.
		accountType1.setPaymentModes(2L);
		accountTypeDAO.save(accountType1);
		
		AccountType accountType2 = service.getAccountTypeByPaymentMode(PaymentMode.CREDIT_CARD);

		Assert.assertNotNull(accountType2);
		Assert.assertEquals(accountType2, accountType1);
		Assert.assertEquals(accountType2.getPaymentModes(), accountType1.getPaymentModes());
	}
	
	@Test
	public void testgetBillingPeriodDetail()
	{
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		
		// The billing period detail is requested by the tenant's id in string form and only has to
		// be non-null.
		BillingPeriodDetail billDetail = service.getBillingPeriodDetail(tenant.getId().toString()); 
		
		Assert.assertNotNull(billDetail);
	}
		
	@Test
	public void testgetDefaultRegistrationAccountType()
	{
		AccountType accountType = service.getDefaultRegistrationAccountType();
		Assert.assertNotNull(accountType);

	}
	
	@Test
	public void testsaveTenantChange()
	{
		TenantChange tenantChange = createTenantChange();
		// The helper already saved the change, and this second save must complete without an
		// exception.
		service.saveTenantChange(tenantChange);
		Assert.assertNotNull(tenantChange);
	}
	
	@Test
	public void testlocateTenantByDomain()
	{
		Tenant tenant1 = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		// The domain id is changed and saved through the service, and the lookup by that domain id
		// must return the same tenant.
		tenant1.setDomainId("121");
		service.save(tenant1);
		
		Tenant tenant2 = service.locateTenantByDomain(tenant1.getDomainId());
		Assert.assertEquals(tenant1, tenant2);
	}
	
	@Test
	public void testlocateTenantByCloudAccount()
	{
		Tenant tenant1 = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		
		// A cloud account with its three ids and its name set is saved through its DAO and
		// attached to the tenant, and the reverse lookup by that account must return the tenant.
		CloudAccount cloudAccount = new CloudAccount();
		cloudAccount.setCloudStackAccountId("12");
		cloudAccount.setCloudStackDomainId("12");
		cloudAccount.setCloudStackUserId("12");
		cloudAccount.setAccountName("admin");
		
		cloudAccountDAO.save(cloudAccount);
	    tenant1.setCloudAccount(cloudAccount);
		service.save(tenant1);
		
		Tenant tenant2 = service.locateTenantByCloudAccount(cloudAccount);
		Assert.assertEquals(tenant2, tenant1);
	}
	
	@Test
	public void testgetTenantsByNewStateFilter()
	{
		// getTenantsByFilter takes the state as a string code; these tests pair "0" with NEW, "1"
		// with ACTIVE, "2" with LOCKED, "3" with SUSPENDED and "4" with TERMINATED. A fresh
		// account type together with the tenant's own param narrows the result, so the first entry
		// is this tenant both unpaged (0, 0) and as page 1 of one.
		AccountType accountType1 = new AccountType("NewACType_" + System.currentTimeMillis(), "New AccountType", "New AccountType Description", false);
		accountTypeDAO.save(accountType1);
		
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		tenant.setState(Tenant.State.NEW);
		tenant.setAccountType(accountType1);
		service.save(tenant);

		List<Tenant> list = service.getTenantsByFilter("0", accountType1, tenant.getParam(), 0, 0);		
		Assert.assertNotNull(list);
		Assert.assertEquals(list.get(0), tenant);

		list = service.getTenantsByFilter("0", accountType1, tenant.getParam(), 1, 1);		
		Assert.assertNotNull(list);
		Assert.assertEquals(list.get(0), tenant);

	}
	
	@Test
	public void testgetTenantsByActiveStateFilter()
	{
		AccountType accountType1 = new AccountType("NewACType_" + System.currentTimeMillis(), "New AccountType", "New AccountType Description", false);
		accountTypeDAO.save(accountType1);
		
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		tenant.setState(Tenant.State.ACTIVE);
		tenant.setAccountType(accountType1);
		service.save(tenant);

		// Code "1" with the tenant set to ACTIVE, saved through the service.
		List<Tenant> list = service.getTenantsByFilter("1", accountType1, tenant.getParam(), 0, 0);		
		Assert.assertNotNull(list);
		Assert.assertEquals(list.get(0), tenant);

		list = service.getTenantsByFilter("1", accountType1, tenant.getParam(), 1, 1);		
		Assert.assertNotNull(list);
		Assert.assertEquals(list.get(0), tenant);
		
	}
	
	@Test 
	public void testgetTenantsByLockedStateFilter()
	{
		AccountType accountType1 = new AccountType("NewACType_" + System.currentTimeMillis(), "New AccountType", "New AccountType Description", false);
		accountTypeDAO.save(accountType1);
		
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		tenant.setState(Tenant.State.LOCKED);
		tenant.setAccountType(accountType1);
		// Code "2" with a LOCKED tenant; this one is saved through the DAO rather than the
		// service.
		tenantDAO.save(tenant);

		List<Tenant> list = service.getTenantsByFilter("2", accountType1, tenant.getParam(), 0, 0);		
		Assert.assertNotNull(list);
		Assert.assertEquals(list.get(0), tenant);

		list = service.getTenantsByFilter("2", accountType1, tenant.getParam(), 1, 1);		
		Assert.assertNotNull(list);
		Assert.assertEquals(list.get(0), tenant);

	}
	
	@Test
	public void testgetTenantsBySuspendedStateFilter()
	{
		AccountType accountType1 = new AccountType("NewACType_" + System.currentTimeMillis(), "New AccountType", "New AccountType Description", false);
		accountTypeDAO.save(accountType1);
		
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		tenant.setState(Tenant.State.SUSPENDED);
		tenant.setAccountType(accountType1);
		// Code "3" with a SUSPENDED tenant, saved through the DAO.
		tenantDAO.save(tenant);

		List<Tenant> list = service.getTenantsByFilter("3", accountType1, tenant.getParam(), 0, 0);		
		Assert.assertNotNull(list);
		Assert.assertEquals(list.get(0), tenant);

		list = service.getTenantsByFilter("3", accountType1, tenant.getParam(), 1, 1);		
		Assert.assertNotNull(list);
		Assert.assertEquals(list.get(0), tenant);

	}
	
	@Test
	public void testgetTenantsByTerminatedStateFilter()
	{
		AccountType accountType1 = new AccountType("NewACType_" + System.currentTimeMillis(), "New AccountType", "New AccountType Description", false);
		accountTypeDAO.save(accountType1);
		
		Tenant tenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
		tenant.setState(Tenant.State.TERMINATED);
		tenant.setAccountType(accountType1);
		// Code "4" with a TERMINATED tenant, saved through the DAO.
		tenantDAO.save(tenant);

		List<Tenant> list = service.getTenantsByFilter("4", accountType1, tenant.getParam(), 0, 0);		
		Assert.assertNotNull(list);
		Assert.assertEquals(list.get(0), tenant);

		list = service.getTenantsByFilter("4", accountType1, tenant.getParam(), 1, 1);		
		Assert.assertNotNull(list);
		Assert.assertEquals(list.get(0), tenant);

	}

	@Test
	public void testgetAccountTypeById()
	{
		AccountType accountType = new AccountType("NewACType_" + System.currentTimeMillis(),"New AccountType", "New AccountType Description", false);
		accountTypeDAO.save(accountType);

		// The lookup takes the id as a string and must return the type that was just saved.
		AccountType found = service.getAccountTypeById(accountType.getId().toString());

		Assert.assertEquals(accountType, found);
	}
	
	@Test
	public void testgetPendingChangesForApproval()
	{
		Tenant tenant = buildTenantWithNewAccountType();
		tenantDAO.save(tenant);

		PendingChange pendingChange = new PendingChange();
		pendingChange.setChangeType(PendingChange.ChangeType.CONVERT_ACCOUNT_TYPE);
		pendingChange.setTargetAccountType(accountTypeDAO.find(3L));
		pendingChange.setCreateDate(new Date());
		pendingChange.setTenant(tenant);
		pendingChange.setTargetPaymentInfo("payment_info");

		// The request is saved directly without setting a state, and the service must still list
		// it as awaiting approval for this tenant.
		pendingChangeDAO.save(pendingChange);

		List<PendingChange> list = service.getPendingChangesForApproval(tenant);
		Assert.assertNotNull(list);
		Assert.assertTrue(list.size() > 0);
	}	
	
	
	@Test
	public void testValidateUserLimit()
	{
		
		// Tenant 2 is taken from existing data. Limits of 5 and 15 must be accepted, while a limit
		// of 0 must raise UserLimitServiceException.
		Tenant tenant = service.locateTenantById("2");
		try {
			service.validateUserLimit(tenant, 5L);
			Assert.assertTrue(true);
		} catch(UserLimitServiceException e) {
			Assert.fail(e.getMessage());
		}
		
		try {
			service.validateUserLimit(tenant, 15L);
			Assert.assertTrue(true);
		} catch(UserLimitServiceException e) {
			Assert.fail(e.getMessage());
		}
		
		
		try {
			service.validateUserLimit(tenant, 0L);
			// Reached only if no exception is thrown, which fails the test; the catch below turns
			// the expected UserLimitServiceException into a pass.
			Assert.assertTrue(false);
		} catch(UserLimitServiceException e) {
			Assert.assertTrue(true);
		}
	}
}
