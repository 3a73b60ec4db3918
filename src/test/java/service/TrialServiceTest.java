/*
 * Integration tests for TrialService, which registers trial accounts for tenants from a campaign
 * or promotion code and later suspends, terminates or expires them. Each test creates and saves
 * its own tenant and registers a trial. It then checks the stored account, the tenant's active
 * promotion, the new state or the events collected by eventListener. Registration with a non-trial
 * tenant, an unknown code or a null code is expected to throw TrialCodeInvalidException.
 */
package service;

import com.vmops.event.PortalEvent;
import com.vmops.event.TenantSuspension;
import com.vmops.event.TrialSuspended;
import com.vmops.model.AccountType;
import com.vmops.model.CampaignPromotion;
import com.vmops.model.Tenant;
import com.vmops.model.TenantPromotion;
import com.vmops.model.TrialAccount;
import com.vmops.persistence.TrialAccountDAO;
import com.vmops.service.ChannelService;
import com.vmops.service.PromotionService;
import com.vmops.service.TrialService;
import com.vmops.service.exceptions.TrialCodeInvalidException;
import com.vmops.utils.DateUtils;

import common.ServiceTestsBase;

import java.util.Date;
import java.util.List;

import static junit.framework.Assert.assertEquals;
import static junit.framework.Assert.assertNotNull;
import static junit.framework.Assert.assertTrue;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Test the TrialService methods
 *
 */
public class TrialServiceTest extends ServiceTestsBase {

    /**
     * Builds a tenant of the given account type with a random "TEST" account id and ties it to the
     * default service-provider channel. It is saved and flushed so the service calls that follow
     * can read it back.
     */
    private Tenant createTenant(AccountType type) {
        Tenant tenant = new Tenant(
                "New Tenant", type, getRootUser(),
                randomAddress(), true, currencyValueDAO.findByCurrencyCode("USD"), getRootUser());
        tenant.setAccountId("TEST " + random.nextInt());
        tenant.setSourceChannel(channelService.getDefaultServiceProviderChannel());
        tenantDAO.save(tenant);
        tenantDAO.flush();
        return tenant;
    }

    @Autowired
    TrialService service;
    @Autowired
    TrialAccountDAO trialDAO;
    @Autowired
    PromotionService promotionService;

    @Autowired
    ChannelService channelService;

    @Test
    public void testTrialRegistration() throws Exception {
        Tenant testTenant = createTenant(accountTypeDAO.getTrialAccountType());
        TrialAccount account = service.registerTrialAccount("trial_camp", testTenant);
        TrialAccount found = trialDAO.find(account.getId());
        assertEquals(account, found);
        // Registration with "trial_camp" also creates a tenant promotion active at the current
        // moment, whose token carries that code.
        TenantPromotion promotion = promotionService.findActiveTenantPromotionAsOf(testTenant, new Date());
        assertEquals("trial_camp", promotion.getPromotionToken().getCode());
        assertEquals(testTenant, found.getTenant());
        // The link runs both ways: the account names the tenant, and the tenant returns the same
        // account.
        assertEquals(account, found.getTenant().getTrialAccount());
    }

    @Test
    public void testTrialSuspend() throws Exception {
        Tenant testTenant = createTenant(accountTypeDAO.getTrialAccountType());
        TrialAccount account = service.registerTrialAccount("trial_camp", testTenant);
        TrialAccount found = trialDAO.find(account.getId());
        assertEquals(account, found);
        TenantPromotion promotion = promotionService.findActiveTenantPromotionAsOf(testTenant, new Date());
        assertEquals("trial_camp", promotion.getPromotionToken().getCode());
        assertEquals(testTenant, found.getTenant());
        assertEquals(account, found.getTenant().getTrialAccount());

        // Events from registration are flushed first so that the count below covers only what
        // suspend raises.
        eventListener.flush();
        service.suspend(account, "Test Suspend");

        // Two events - one for the trial suspended, and one for the account suspend
        assertEquals(2, eventListener.getEvents().size());

        // The listener holds the tenant suspension at index 0 and the trial suspension at index 1,
        // so these assertions depend on that order.
        PortalEvent event = eventListener.getEvents().get(0);
        assertTrue(event.getPayload() instanceof TenantSuspension);
        TenantSuspension tenantSuspendEvent = (TenantSuspension) event.getPayload();
        assertEquals(tenantSuspendEvent.getAccountId(), account.getTenant().getAccountId());

        event = eventListener.getEvents().get(1);
        assertTrue(event.getPayload() instanceof TrialSuspended);
        TrialSuspended trialSuspendEvent = (TrialSuspended) event.getPayload();
        assertEquals(trialSuspendEvent.getTrialAccount(), account);
    }

    @Test
    public void testTrialRegistrationWithPromoCodeOfNewCampaign() throws Exception {
        // A new campaign reached by its promo code "SPRING25", which differs from its own code;
        // the registration below passes the promo code and must resolve to this campaign.
        CampaignPromotion campaign = new CampaignPromotion();
        campaign.setCode("SPRING_TRIAL_CAMP");
        campaign.setPromoCode("SPRING25");
        campaign.setTrial(true);
        campaign.setDurationDays(30);
        promotionService.createCampain(campaign);
        Tenant testTenant = createTenant(accountTypeDAO.getTrialAccountType());
        service.registerTrialAccount("SPRING25", testTenant);
        TenantPromotion promotion = promotionService.findActiveTenantPromotionAsOf(testTenant, new Date());
        assertEquals(campaign, promotion.getPromotionToken().getCampaignPromotion());
    }

    @Test(expected = TrialCodeInvalidException.class)
    public void testTrialRegistrationInvalidTenant() throws Exception {
        // A valid code is still refused when the tenant has the default registration account type
        // instead of the trial one.
        Tenant testTenant = createTenant(accountTypeDAO.getDefaultRegistrationAccountType());
        service.registerTrialAccount("trial_camp", testTenant);
    }

    @Test(expected = TrialCodeInvalidException.class)
    public void testTrialRegistrationInvalidCode() throws Exception {
        Tenant testTenant = createTenant(accountTypeDAO.getTrialAccountType());
        service.registerTrialAccount("INVALID", testTenant);
    }

    @Test(expected = TrialCodeInvalidException.class)
    public void testTrialRegistrationNullCode() throws Exception {
        Tenant testTenant = createTenant(accountTypeDAO.getTrialAccountType());
        service.registerTrialAccount(null, testTenant);
    }

    @Test
    public void testsave() {
        Tenant testTenant = createTenant(accountTypeDAO.getTrialAccountType());
        TrialAccount account = service.registerTrialAccount("trial_camp", testTenant);
        service.save(account);
        TrialAccount account1 = trialDAO.find(account.getId());
        assertEquals(account1, account);
    }

    @Test
    public void testgetActiveTrials() {
        Tenant testTenant = createTenant(accountTypeDAO.getTrialAccountType());
        service.registerTrialAccount("trial_camp", testTenant);
        // Only non-emptiness is checked, since other trials may also be active; the trial
        // registered above is expected to make the list non-empty.
        List<TrialAccount> list = service.getActiveTrials(1, 2);
        assertNotNull(list);
        assertTrue(list.size() > 0);
    }

    @Test
    public void testTrialTerminate() throws Exception {
        Tenant testTenant = createTenant(accountTypeDAO.getTrialAccountType());
        TrialAccount account = service.registerTrialAccount("trial_camp", testTenant);
        service.save(account);
        eventListener.flush();

        // terminate changes the state of the passed instance itself, which the assertion reads
        // without reloading.
        service.terminate(account, "Test Terminate");
        assertTrue(account.getState() == TrialAccount.State.EXPIRED);
    }

    @Test
    public void testlocate() {
        Tenant testTenant = createTenant(accountTypeDAO.getTrialAccountType());
        TrialAccount account = service.registerTrialAccount("trial_camp", testTenant);
        service.save(account);
        TrialAccount account1 = service.locate(account.getId());
        assertEquals(account1, account);
    }

    @Test
    public void testinvestigateTrialAccount() throws Exception {
        // Expiry is one day before now, so the trial is already past its end when investigated.
        Date expiryDate = DateUtils.minusOneDay(new Date());
        // A fresh trial account type whose name carries the current time in milliseconds, giving a
        // distinct name on each run.
        AccountType accountType = new AccountType("NewACType_" + System.currentTimeMillis(), "New AccountType","New AccountType Description",false);
        accountType.setTrial(true);
        accountTypeDAO.save(accountType);

        Tenant tenant = new Tenant("Acme Corp " + random.nextInt(), accountType, getRootUser(), randomAddress(), true, currencyValueDAO.findByCurrencyCode("USD"), getRootUser());
        tenant.setAccountId("ACME_" + random.nextInt());
        tenant.setSourceChannel(channelService.getDefaultServiceProviderChannel());
        tenantDAO.save(tenant);
        TrialAccount account = service.registerTrialAccount("trial_camp", tenant);
        account.setState(TrialAccount.State.ACTIVE);
        account.setExpiryDate(expiryDate);
        service.save(account);
        // An ACTIVE trial past its expiry date is moved to SUSPENDED on the same instance, and its
        // last-change time is set.
        service.investigateTrialExpiry(account);

        assertTrue(account.getState() == TrialAccount.State.SUSPENDED);
        assertNotNull(account.getLastChange());
    }
}
