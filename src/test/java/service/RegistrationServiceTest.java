/*
 * Tests RegistrationService against fixture data: each test builds a User and a Tenant, registers
 * them through the service, then reloads them via the DAOs to check ids, creators, owner links,
 * enabled flag, tenant state and account-number format. Events the service publishes are captured
 * by the base class's eventListener. A test that registers several tenants clears that listener
 * between registrations so each check counts one event. Other tests check the fixture's trial and
 * default self-registration account types, lookup of channels and account types, and corporate
 * tenant registration.
 */
package service;

import com.vmops.config.Configuration;
import com.vmops.event.AccountActivationRequestEvent;
import com.vmops.event.CorporateAccountRequestEvent;
import com.vmops.event.PortalEvent;
import com.vmops.event.TenantActivation;
import com.vmops.model.AccountType;
import com.vmops.model.CampaignPromotion;
import com.vmops.model.Channel;
import com.vmops.model.PaymentMode;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.CampaignPromotionDAO;
import com.vmops.persistence.PromotionTokenDAO;
import com.vmops.service.PromotionService;
import com.vmops.service.RegistrationService;
import com.vmops.service.exceptions.TrialCodeInvalidException;
import com.vmops.service.exceptions.UserAlreadyExistsException;

import common.ServiceTestsBase;

import java.util.List;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class RegistrationServiceTest extends ServiceTestsBase {
	@Autowired RegistrationService service;
	@Autowired private PromotionService promotionService;
	@Autowired CampaignPromotionDAO cmpdao;
	@Autowired Configuration config;
	@Autowired PromotionTokenDAO promotionTokenDAO;



    @Test
    public void testRegisterTenant() throws Exception {
    	// Every non-trial account type goes through registerTenant here; trial types are covered
    	// by registerTrialAccount in a separate test.
    	List<AccountType> accountTypes = accountTypeDAO.getAllAccountTypes();
    	for (AccountType type: accountTypes) {
    		if (type.isTrial()) continue;
			String rand = "test" + random.nextInt();
			User user = new User("test",   "test", rand + "@test.com", rand, "passW0rd",  "(408) 555 1212", "Asia/Kolkata", null, null, null);
			Tenant tenant = new Tenant("New Co", type, null, randomAddress(), true, currencyValueDAO.findByCurrencyCode("USD"), null);

			// Registration writes ids back into the passed objects, which the next two assertions
			// rely on.
			service.registerTenant(tenant, user, null);
			Assert.assertTrue(user.getId() != 0);
			Assert.assertTrue(tenant.getId() != 0);
			User foundUser = userDAO.find(user.getId());
			Assert.assertEquals(user, foundUser);
			// The user is recorded as created by the portal user, while the tenant below is
			// recorded as created by the root user.
			Assert.assertEquals(getPortalUser(), user.getCreatedBy());
			// A newly registered user is stored disabled.
			Assert.assertFalse(foundUser.isEnabled());
			Tenant foundTenant = tenantDAO.find(tenant.getId());
			Assert.assertEquals(tenant, foundTenant);
			Assert.assertEquals(getRootUser(), tenant.getCreatedBy());
			Assert.assertEquals(foundUser, tenant.getOwner());
			// Only types without manual activation are expected to become ACTIVE at once and
			// publish a TenantActivation event whose source is the tenant.
			if (!tenant.getAccountType().isManualActivation()) {
				Assert.assertTrue(foundTenant.getState() == Tenant.State.ACTIVE);
				// Exactly one event is expected, so events left from an earlier registration in
				// this loop must already have been cleared.
				Assert.assertEquals(1, eventListener.getEvents().size());
				PortalEvent event = eventListener.getEvents().get(0);
				Assert.assertTrue(event.getPayload() instanceof TenantActivation);
				Assert.assertEquals(foundTenant.getAccountId(), ((TenantActivation)event.getPayload()).getAccountId());
				Assert.assertEquals(foundTenant, event.getSource());
				Assert.assertEquals(foundUser, foundTenant.getOwner());
				Assert.assertEquals(foundTenant, foundUser.getTenant());
                Assert.assertNotNull(foundTenant.getAccountId());
                // The generated account id must match ACCOUNT_NUMBER_PATTERN from the base class.
                Assert.assertTrue(ACCOUNT_NUMBER_PATTERN.matcher(foundTenant.getAccountId()).matches());
				// Clearing lets the next iteration's count of one see only its own event.
				eventListener.clear();
			}

    	}

    }

	@Test(expected=UserAlreadyExistsException.class)
	public void testRegisterUserNameExists() throws Exception {
		// get(1) takes the second user returned by findAll(null), so the fixture must hold at
		// least two users; only the username clashes, since the email is new.
		User existing = userDAO.findAll(null).get(1);
		User user = new User("test",   "test", "test@tst.com", existing.getUsername(), "passW0rd",  "(408) 555 1212", "IST", null, null, null);
		Tenant tenant = new Tenant("New Co", accountTypeDAO.getDefaultSelfRegistrationAccountType(), null, randomAddress(), true,  currencyValueDAO.findByCurrencyCode("EUR"), null);
		service.registerTenant(tenant, user, null);

	}

	/**
	 * The same tenant object, already given an id by the first call, is registered a second time
	 * with another user, and the test expects IllegalArgumentException.
	 */
	@Test(expected=IllegalArgumentException.class)
	public void testExistingTenant() throws Exception {
		String rand = "test" + random.nextInt();
		User user = new User("test",   "test", rand + "@test.com", rand, "passW0rd",  "(408) 555 1212", "Asia/Kolkata", null, null, null);
		Tenant tenant = new Tenant("New Co", accountTypeDAO.getDefaultSelfRegistrationAccountType(), null, randomAddress(), true, currencyValueDAO.findByCurrencyCode("USD"), null);
		service.registerTenant(tenant, user, null);
		User user1 = new User("test",   "test", "test@tst.com", "testuser", "passW0rd",  "(408) 555 1212", "Asia/Kolkata", null, null, null);
		service.registerTenant(tenant, user1, null);
	}

	@Test
	public void testRegisterTrialTenant() throws Exception {
		String rand = "test" + random.nextInt();
		User user = new User("test",   "test", rand + "@test.com", rand, "passW0rd",  "(408) 555 1212", "Asia/Kolkata", null, null, null);
		Tenant tenant = new Tenant("New Co", accountTypeDAO.getTrialAccountType(), null, randomAddress(), true,  currencyValueDAO.findByCurrencyCode("INR"), null);

		// "trial_camp" must be a campaign code present in the fixture, since an unknown code
		// throws, as the next test shows.
		service.registerTrialAccount("trial_camp",tenant, user, null);
		Assert.assertTrue(user.getId() != 0);
		Assert.assertTrue(tenant.getId() != 0);
		User foundUser = userDAO.find(user.getId());
		Assert.assertEquals(user, foundUser);
		Assert.assertEquals(getPortalUser(), user.getCreatedBy());
		Assert.assertFalse(foundUser.isEnabled());
		Tenant foundTenant = tenantDAO.find(tenant.getId());
		Assert.assertEquals(tenant, foundTenant);
		Assert.assertEquals(getRootUser(), tenant.getCreatedBy());
		Assert.assertEquals(foundUser, tenant.getOwner());
		// A trial tenant becomes ACTIVE right away, with no manual activation step.
		Assert.assertTrue(foundTenant.getState() == Tenant.State.ACTIVE);
		Assert.assertEquals(foundUser, foundTenant.getOwner());
		Assert.assertEquals(foundTenant, foundUser.getTenant());
        Assert.assertNotNull(foundTenant.getAccountId());
        Assert.assertTrue(ACCOUNT_NUMBER_PATTERN.matcher(foundTenant.getAccountId()).matches());
        // The trial account is created without an expiry date.
        Assert.assertNull(foundTenant.getTrialAccount().getExpiryDate());

	}


	@Test(expected=TrialCodeInvalidException.class)
	public void testRegisterTrialTenantInvalidCode() throws Exception {
		String rand = "test" + random.nextInt();
		User user = new User("test",   "test", rand + "@test.com", rand, "passW0rd",  "(408) 555 1212", "Asia/Kolkata", null, null, null);
		Tenant tenant = new Tenant("New Co", accountTypeDAO.getTrialAccountType(), null, randomAddress(), true,  currencyValueDAO.findByCurrencyCode("EUR"), null);
		// An unknown campaign code must make registerTrialAccount throw TrialCodeInvalidException.
		service.registerTrialAccount("INVALID",tenant, user, null);
	}

	@Test
	public void testGetChannelByName() {
		// A null or unknown name yields null rather than an exception, and the fixture must
		// contain a channel named "Default".
		Assert.assertNull(service.getChannelByName(null));
		Assert.assertNull(service.getChannelByName("AcmeReseller"));
		Channel channel = new Channel("test", Channel.ChannelType.CHANNEL);
		channelDAO.save(channel);
		Channel channelfound = service.getChannelByName(channel.getName());
		Assert.assertNotNull(channelfound);
		Assert.assertEquals(channelfound,channel);
		channel = service.getChannelByName("Default");
		Assert.assertNotNull(channel);

	}

	@Test
	public void testGetTrialAccountType() {
		AccountType accountType = service.getTrialAccountType();
		Assert.assertNotNull(accountType);
		// The fixture's trial type allows only PaymentMode.NONE and needs neither payment info nor
		// auto-pay, yet allows self-registration.
		Assert.assertEquals(accountType.getSupportedPaymentModes().size(),1);
		Assert.assertEquals(accountType.getSupportedPaymentModes().get(0),PaymentMode.NONE);
		Assert.assertEquals(accountType.getName(),"Trial");
		Assert.assertFalse(accountType.isAutoPayRequired());
		Assert.assertFalse(accountType.isDefaultSelfRegistered());
		Assert.assertFalse(accountType.isPaymentInfoRequired());
		Assert.assertTrue(accountType.isTrial());
		Assert.assertTrue(accountType.isSelfRegistrationAllowed());

	}

	@Test
	public void testGetDefaultSelfRegistrationAccounttype() {
		AccountType accountType = service.getDefaultSelfRegistrationAccounttype();
		Assert.assertNotNull(accountType);
		// The default self-registration type is RETAIL, takes only credit cards and requires
		// auto-pay and payment info.
		Assert.assertEquals(accountType.getSupportedPaymentModes().size(),1);
		Assert.assertEquals(accountType.getSupportedPaymentModes().get(0),PaymentMode.CREDIT_CARD);
		Assert.assertEquals(accountType.getName(),"RETAIL");
		Assert.assertTrue(accountType.isAutoPayRequired());
		Assert.assertTrue(accountType.isDefaultSelfRegistered());
		Assert.assertTrue(accountType.isPaymentInfoRequired());
		Assert.assertFalse(accountType.isTrial());
		Assert.assertTrue(accountType.isSelfRegistrationAllowed());

	}


	@Test
	public void testManualActicationFlag() throws Exception {

		List<AccountType> accountTypes = accountTypeDAO.getAllAccountTypes();
		for (AccountType type: accountTypes) {
			String rand = "test" + random.nextInt();
			User user = new User("test",   "test", rand + "@test.com", rand, "passW0rd",  "(408) 555 1212", "Asia/Kolkata", null, null, null);
			// Manual activation is forced on every type, trial included, so each registration
			// should leave the tenant NEW and publish an AccountActivationRequestEvent instead of
			// a TenantActivation.
			type.setManualActivation(true);
			Tenant tenant = new Tenant("New Co", type, null, randomAddress(), true, currencyValueDAO.findByCurrencyCode("USD"), null);

			if(type.isTrial()){
				// For the trial type, a campaign promotion is created through PromotionService
				// before the tenant is registered with the "trial_camp" code.
				CampaignPromotion cp=new CampaignPromotion();
				cp.setCreateBy(getRootUser());
				cp.setPromoCode("PROMO_CODE");
				cp.setCode("CAMP_CODE");
				promotionService.createCampain(cp);
				service.registerTrialAccount("trial_camp",tenant,user,null);	
			}else{

				service.registerTenant(tenant,user,null);
			}

			Assert.assertTrue(user.getId() != 0);
			Assert.assertTrue(tenant.getId() != 0);
			User foundUser = userDAO.find(user.getId());
			Assert.assertEquals(user, foundUser);
			Assert.assertEquals(getPortalUser(), user.getCreatedBy());
			Assert.assertFalse(foundUser.isEnabled());
			Tenant foundTenant = tenantDAO.find(tenant.getId());
			Assert.assertEquals(tenant, foundTenant);
			Assert.assertEquals(getRootUser(), tenant.getCreatedBy());
			Assert.assertEquals(foundUser, tenant.getOwner());
			// Unlike the automatic path, the tenant stays in state NEW until it is activated.
			Assert.assertTrue(foundTenant.getState() == Tenant.State.NEW);
			Assert.assertEquals(1, eventListener.getEvents().size());
			PortalEvent event = eventListener.getEvents().get(0);
			Assert.assertTrue(event.getPayload() instanceof AccountActivationRequestEvent);
			// The event payload carries the tenant waiting for activation, and the event source is
			// that same tenant.
			Assert.assertEquals(foundTenant, ((AccountActivationRequestEvent)event.getPayload()).getTenant());
			Assert.assertEquals(foundTenant, event.getSource());
			Assert.assertTrue(ACCOUNT_NUMBER_PATTERN.matcher(foundTenant.getAccountId()).matches());
			// Clearing here keeps the one-event assertion per iteration valid.
			eventListener.clear();
		}


	}


	@Test
	public void testgetAccountTypeById () {
		// The timestamp suffix keeps the new account type's name unique between runs.
		AccountType accountType1=new AccountType("NewACType_"+System.currentTimeMillis(),"New AccountType","New AccountType Description",false);
		accountTypeDAO.save(accountType1);
		// The service takes the id as a string, so the Long id is converted with toString before
		// the lookup.
		AccountType accountType2=service.getAccountTypeById(accountType1.getId().toString());
		Assert.assertEquals(accountType1,accountType2);

	}


	@Test
	public void testgetSelfRegistrationAccountTypes(){
		List<AccountType> accountType=service.getSelfRegistrationAccountTypes();
		Assert.assertNotNull(accountType);
		// The fixture must offer at least two self-registration types, and the first must allow
		// self-registration.
		Assert.assertTrue(accountType.size()>1);
		Assert.assertNotNull(accountType.get(0).getName());
		Assert.assertTrue(accountType.get(0).isSelfRegistrationAllowed());
	}
	
	@Test
	public void testregisterCorporateTenant(){
		AccountType accountType1=new AccountType("RETAIL"+System.currentTimeMillis(),"New AccountType","New AccountType Description",false);
		accountTypeDAO.save(accountType1);
		Tenant tenant= new Tenant("New Co", accountType1, null, randomAddress(), true, currencyValueDAO.findByCurrencyCode("USD"), null);
		tenant.setCreatedBy(getPortalUser());
		// The tenant is saved with account id "21" and the portal user as owner before
		// registerCorporateTenant is called with three null arguments.
		tenant.setAccountId("21");
		tenant.setOwner(getPortalUser());
		tenant.setUpdatedBy(getPortalUser());
		tenantDAO.save(tenant);
		service.registerCorporateTenant(tenant, getPortalUser(), null, null, null);
		// Corporate registration publishes exactly one event, carrying a
		// CorporateAccountRequestEvent payload.
		Assert.assertEquals(1, eventListener.getEvents().size());
		PortalEvent event = eventListener.getEvents().get(0);
		Assert.assertTrue(event.getPayload() instanceof CorporateAccountRequestEvent);		
	}
	
	
}
