/*
 * Integration tests for SubscriptionService that run against Spring-injected services and DAOs and
 * against seeded data reached through ServiceTestsBase, which supplies tenantDAO, getDefaultTenant
 * and getRootUser. Most tests first find a seeded subscription by job id ("11" or "33") and then
 * call one service method on it, so several expected counts (5, 6, 7, 8) are only true for that
 * seed. Where a test changes an account type or adds a subscription, it saves or flushes first so
 * the later service call reads the change. JUnit 4 makes a new instance for each test method, so
 * the instance fields below never carry values from one test to the next.
 */
package service;

import com.vmops.internal.service.SubscriptionService;
import com.vmops.model.AccountType;
import com.vmops.model.ProductBundle;
import com.vmops.model.Subscription;
import com.vmops.model.SubscriptionCloudstackIdMap;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.AccountTypeDAO;
import com.vmops.persistence.ProductBundleDAO;
import com.vmops.persistence.SubscriptionDAO;
import com.vmops.service.ProductBundleService;
import com.vmops.service.TenantService;
import com.vmops.utils.DateUtils;

import common.ServiceTestsBase;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class SubscriptionServiceTest extends ServiceTestsBase {

    /**
     * Service under test for tenant-level lookups. Only the pre-auth tests use it, to load an
     * account type by a string id.
     */
    @Autowired
    private TenantService  tenantService;

    @Autowired
    private SubscriptionService  subscriptionService;

    /**
     * Used to read a created subscription back by id, and to save and flush a hand-built one
     * before the service is queried.
     */
    @Autowired
    private SubscriptionDAO      subscriptionDAO;

    @Autowired
    private ProductBundleService productBundleService;

    /**
     * Finds bundles by a string id ("3"), while productBundleService looks them up by a long id.
     */
    @Autowired
    private ProductBundleDAO     productBundleDAO;

    /**
     * Stores account type flag changes so that the later subscription calls read them.
     */
    @Autowired
    private AccountTypeDAO       accountTypeDAO;

    /**
     * Only assigned inside individual tests; each test that reads it assigns it first.
     */
    private Tenant               defaultTenant;

    private User                 defaultTenantOwner;

    private ProductBundle        productbundle2;

    private ProductBundle        productbundle5;

    /**
     * Code put on the loaded bundle before it is passed to createSubscription in the create tests.
     */
    private String               productbundleCode2 = "code2";

    /**
     * Job id for the test under way. "11" and "33" point at seeded subscriptions, and "99" is the
     * id of a new subscription.
     */
    private String               jobId;

    @Test
    public void testCreateSubscription() {
        defaultTenant = getDefaultTenant();

        defaultTenantOwner = defaultTenant.getOwner();

        // Each create test gets its own instance, so this "99" cannot clash with the "11" or "33"
        // set in other tests.
        jobId = "99";
        String serviceOfferingId = "3004";
        String vmId = "10001";
        productbundle2 = productBundleService.getProductBundleById(2L);
        // Sets the code on the loaded bundle instance itself. The service gets the bundle with
        // "code2" in place of its stored code.
        productbundle2.setCode(productbundleCode2);

        Subscription expectedSubscription = subscriptionService.createSubscription(defaultTenant, jobId,
            productbundle2, serviceOfferingId, defaultTenantOwner, vmId);
        /* Then Assert */
        Subscription subscription = subscriptionDAO.find(expectedSubscription.getId());
        Assert.assertNotNull(subscription);
        Assert.assertEquals(expectedSubscription.getVmId(), subscription.getVmId());
        Assert.assertEquals(expectedSubscription.getId(), subscription.getId());
    }

    @Test
    public void testLocateSubscription() {
        Subscription subscription = subscriptionService.locateSubscriptionByJob("11");
        // Id lookup on the subscription found by job "11". A null from locateSubscriptionByJob
        // would fail here with an exception, not with an assertion.
        Assert.assertNotNull(subscriptionService.locateSubscriptionById(subscription.getId()));
    }

    @Test
    public void testGetProductBundleCode() {
        Subscription subscription = subscriptionService.locateSubscriptionByJob("11");
        // The service's answer must match the code reached straight through the subscription's
        // bundle.
        Assert.assertEquals(subscription.getProductBundle().getCode(),
            subscriptionService.getProductBundleCode(subscription));
    }

    @Test
    public void testLocateSubscriptionByParam() {
        Subscription subscription = subscriptionService.locateSubscriptionByJob("11");
        // The one-argument overload returns the subscription with its utility charges left null.
        Subscription subscription2 = subscriptionService.locateSubscriptionByParam(subscription.getParam());
        Assert.assertNotNull(subscription2);
        Assert.assertNull(subscription2.getUtilityCharges());
    }

    @Test
    public void testLocateSubscriptionByParamWithCharges() {
        Subscription subscription = subscriptionService.locateSubscriptionByJob("11");
        // Passing true asks for charges as well. The test needs a non-empty list, so the seeded
        // subscription for job "11" must have at least one charge.
        Subscription subscription2 = subscriptionService.locateSubscriptionByParam(subscription.getParam(), true);
        Assert.assertNotNull(subscription2);
        Assert.assertNotNull(subscription2.getUtilityCharges());
        Assert.assertTrue(subscription2.getUtilityCharges().size() > 0);
    }

    @Test
    public void testFindBySubscription() {
        Subscription subscription = subscriptionService.locateSubscriptionByJob("11");
        Assert.assertNotNull(subscriptionService.findBySubscription(subscription));
    }

    @Test
    public void testDeactivateSubscriptionMapping() {
        String vmId = "Test33";
        String serviceOfferingId = "Test22";
        jobId = "11";
        defaultTenant = getDefaultTenant();
        // Links job "11" to VM "Test33" for the default tenant, so a subscription can then be
        // found by that VM id.
        subscriptionService.processDeployVMJobId(defaultTenant, jobId, vmId, serviceOfferingId);

        Subscription subscription = subscriptionService.locateSubscriptionByVm(vmId);
        Assert.assertNotNull(subscription);

        // Turns off the job-to-cloud mapping for job "11". The next assertion shows that a lookup
        // by VM still finds the subscription afterwards.
        subscriptionService.deactivateSubscriptionMapping(subscription, jobId);

        Assert.assertNotNull(subscriptionService.locateSubscriptionByVm(vmId));
    }

    @Test
    public void testDeleteSubscription() {

        jobId = "11";
        Subscription subscription = subscriptionService.locateSubscriptionByJob(jobId);
        // Removes the seeded subscription for job "11". The lookup below must then return null
        // instead of throwing.
        subscriptionService.deleteSubscription(subscription);
        Assert.assertNull(subscriptionService.locateSubscriptionByJob(jobId));
    }

    @Test
    public void testDeleteSubscriptionByTenant() {

        Tenant tenant = tenantDAO.find(9L);
        jobId = "33";
        // This precheck matters. Without it the final assertNull would also pass if job "33" had
        // never existed or did not belong to tenant 9.
        Assert.assertNotNull(subscriptionService.locateSubscriptionByJob(jobId));
        subscriptionService.deleteSubscriptions(tenant);
        Assert.assertNull(subscriptionService.locateSubscriptionByJob(jobId));
    }

    @Test
    public void testTerminateSubscription() {
        jobId = "33";

        Subscription subscription = subscriptionService.locateSubscriptionByJob(jobId);
        // The false flag is passed as it stands. The assertion reads the state from this same
        // instance, so terminateSubscription must change the object it is given, not just the
        // stored row.
        subscriptionService.terminateSubscription(subscription, false);
        Assert.assertEquals(Subscription.State.EXPIRED, subscription.getState());
    }

    @Test
    public void testGetSubscriptionsByUser() {
        Tenant tenant = tenantDAO.find(9L);
        // The owner overload with 0 and 5 must return exactly five subscriptions, while
        // getCountByUser reports 8 for the same owner below.
        List<Subscription> subscriptions = subscriptionService.getSubscriptions(tenant.getOwner(), 0, 5);
        Assert.assertNotNull(subscriptions);
        Assert.assertEquals(5, subscriptions.size());
    }

    @Test
    public void testGetSubscriptionsByTenant() {
        Tenant tenant = tenantDAO.find(9L);
        // Same as the owner case but keyed by tenant, and again five results are expected from a
        // tenant that has a count of 8.
        List<Subscription> subscriptions = subscriptionService.getSubscriptions(tenant, 0, 5);
        Assert.assertNotNull(subscriptions);
        Assert.assertEquals(5, subscriptions.size());
    }

    @Test
    public void testActiveSubscriptions() {
        Tenant tenant = tenantDAO.find(9L);
        ProductBundle productbundle = productBundleDAO.find("3");
        // The three-argument form expects exactly five active subscriptions for tenant 9's owner
        // on bundle "3".
        List<Subscription> subscriptions = subscriptionService.getActiveSubscriptions(tenant, tenant.getOwner(),
            productbundle);
        Assert.assertNotNull(subscriptions);
        Assert.assertEquals(5, subscriptions.size());

        // The paged overload with 1 and 5 must also return five.
        subscriptions = subscriptionService.getActiveSubscriptions(tenant, tenant.getOwner(), productbundle, 1, 5);
        Assert.assertNotNull(subscriptions);
        Assert.assertEquals(5, subscriptions.size());
    }

    @Test
    public void testGetSubscriptionRateCardEntitlements() {
        jobId = "11";
        List<Subscription> subscriptions = new LinkedList<Subscription>();
        Subscription subscription = subscriptionService.locateSubscriptionByJob(jobId);
        subscriptions.add(subscription);
        // One subscription goes in, and the size check needs one back with entitlements attached,
        // so none may be dropped or duplicated.
        List<Subscription> subscriptionsWithEntitlements = subscriptionService
            .getSubscriptionRateCardEntitlements(subscriptions);
        Assert.assertNotNull(subscriptionsWithEntitlements);
        Assert.assertEquals(1, subscriptionsWithEntitlements.size());
    }

    @Test
    public void testGetActiveSubscriptionMapping() {
        jobId = "11";
        Subscription subscription = subscriptionService.locateSubscriptionByJob(jobId);
        SubscriptionCloudstackIdMap subscriptionCloudstackIdMap = subscriptionService
            .getActiveSubscriptionMapping(subscription);
        Assert.assertNotNull(subscriptionCloudstackIdMap);
        Assert.assertEquals(jobId, subscriptionCloudstackIdMap.getCloudstackJobId());
    }

    @Test
    public void testListFreeVmBundleBasedSubscriptions() {
        Tenant tenant = tenantDAO.find(6L);
        ProductBundle productBundle = productBundleDAO.find("3");

        // The numeric and boolean constructor arguments are passed as they stand. The subscription
        // is made by the root user and then given to the tenant owner, because the query below is
        // keyed by the owner.
        Subscription subscription = new Subscription(productBundle, 1, 2, false, tenant, new Date(), getRootUser());
        subscription.setUser(tenant.getOwner());
        subscriptionDAO.save(subscription);
        // The flush writes the new row so the service query can see it. The test expects this to
        // be the owner's only free VM-bundle subscription.
        subscriptionDAO.flush();

        List<Subscription> subscriptions = subscriptionService.listFreeVmBundleBasedSubscriptions(tenant.getOwner());
        Assert.assertNotNull(subscriptions);
        Assert.assertEquals(1, subscriptions.size());
    }

    @Test
    public void testMigrateSubscription() {
        Tenant tenant = tenantDAO.find(5L);
        jobId = "11";

        Subscription oldSubscription = subscriptionService.locateSubscriptionByJob(jobId);
        ProductBundle productbundle3 = productBundleService.getProductBundleById(3L);
        // Moves the seeded job "11" subscription to bundle 3, with "Test33" and "Test44" as the
        // new ids passed in.
        Subscription newSubscription = subscriptionService.migrateSubscription(tenant, oldSubscription,
            productbundle3, "Test33", "Test44", tenant.getOwner());
        // Migration must expire the old subscription in place, activate the new one and set
        // derivedFrom on the new one back to the old one.
        Assert.assertEquals(Subscription.State.EXPIRED, oldSubscription.getState());
        Assert.assertEquals(Subscription.State.ACTIVE, newSubscription.getState());
        Assert.assertEquals(oldSubscription, newSubscription.getDerivedFrom());
        Assert.assertEquals(productbundle3, newSubscription.getProductBundle());
    }

    @Test
    public void testProcessDeployVMJobId() {
        defaultTenant = getDefaultTenant();
        jobId = "11";
        String vmInstanceId = "99";
        String serviceOfferingId = "7";
        // Deploy job "11" is tied to VM "99" with offering "7". The size check below expects
        // exactly one cloud mapping on the subscription found by that VM.
        subscriptionService.processDeployVMJobId(defaultTenant, jobId, vmInstanceId, serviceOfferingId);
        Subscription subscription = subscriptionService.locateSubscriptionByVm(vmInstanceId);
        Assert.assertNotNull(subscription);
        Assert.assertNotNull(subscription.getSubscriptionCloudstackMappings());
        Assert.assertEquals(1, subscription.getSubscriptionCloudstackMappings().size());
    }

    @Test
    public void testProcessDeployVMForInvocingAccountType() {
        String vmInstanceId = "Test33";
        String serviceOfferingId = "Test22";
        Tenant tenant = tenantDAO.find(9L);
        jobId = "11";

        AccountType accountType = tenant.getAccountType();
        // Instant invoicing is set on and flushed before the deploy call, so processDeployVMJobId
        // runs with that flag set.
        accountType.setInstantInvoicing(true);
        accountTypeDAO.save(accountType);
        accountTypeDAO.flush();

        subscriptionService.processDeployVMJobId(tenant, jobId, vmInstanceId, serviceOfferingId);
        Subscription subscription = subscriptionService.locateSubscriptionByVm(vmInstanceId);
        Assert.assertNotNull(subscription);
        Assert.assertNotNull(subscription.getSubscriptionCloudstackMappings());
        Assert.assertEquals(1, subscription.getSubscriptionCloudstackMappings().size());
    }

    @Test
    public void testGetCountByUser() {
        Tenant tenant = tenantDAO.find(9L);
        int subscriptionCount = subscriptionService.getCountByUser(tenant.getOwner());
        // Eight for tenant 9's owner. This is the unpaged total behind the five-row pages checked
        // above.
        Assert.assertEquals(8, subscriptionCount);
    }

    @Test
    public void testGetBillableSubscriptionsByUser() {
        defaultTenant = getDefaultTenant();
        defaultTenantOwner = defaultTenant.getOwner();
        String jobId24 = "Test24";
        productbundle5 = productBundleService.getProductBundleById(5L);
        // A new subscription with job "Test24" on bundle 5 is created and then terminated right
        // away, so the billable queries below have one ended subscription to count or skip.
        Subscription subs = subscriptionService.createSubscription(defaultTenant, jobId24, productbundle5,
            "tesSO", defaultTenantOwner, "testvm");
        subscriptionService.terminateSubscription(subs, false);
        // Both dates are one day after now. The expected result is six.
        List<Subscription> subscriptions = subscriptionService.getBillableSubscriptions(defaultTenant.getOwner(), DateUtils.addOneDay(new Date()), DateUtils.addOneDay(new Date()));

        Assert.assertNotNull(subscriptions);
        Assert.assertEquals(6, subscriptions.size());

        // Only the last date argument changes, to now instead of tomorrow, and the expected count
        // rises from 6 to 7. The terminated "Test24" subscription counts only in this second call.
        subscriptions = subscriptionService.getBillableSubscriptions(defaultTenant.getOwner(), DateUtils.addOneDay(new Date()), new Date());
        Assert.assertNotNull(subscriptions);
        Assert.assertEquals(7, subscriptions.size());

    }

    @Test
    public void testGetCountByTenant() {
        Tenant tenant = tenantDAO.find(9L);
        // The tenant-keyed count must agree with the owner-keyed count of 8 for tenant 9.
        int subscriptionCount = subscriptionService.getCountByTenant(tenant);
        Assert.assertEquals(8, subscriptionCount);
    }

    @Test
    public void testGetBillableSubscriptionsByTenant() {
        defaultTenant = getDefaultTenant();
        defaultTenantOwner = defaultTenant.getOwner();
        String jobId24 = "Test24";
        productbundle5 = productBundleService.getProductBundleById(5L);
        Subscription subs = subscriptionService.createSubscription(defaultTenant, jobId24, productbundle5,
            "tesSO", defaultTenantOwner, "testvm");
        subscriptionService.terminateSubscription(subs, false);
        // Same steps as the owner-based billable test, keyed by tenant: 6 when both dates are
        // tomorrow.
        List<Subscription> subscriptions = subscriptionService.getBillableSubscriptions(defaultTenant, DateUtils.addOneDay(new Date()), DateUtils.addOneDay(new Date()));
        Assert.assertNotNull(subscriptions);
        Assert.assertEquals(6, subscriptions.size());

        // And 7 when the last date is now.
        subscriptions = subscriptionService.getBillableSubscriptions(defaultTenant, DateUtils.addOneDay(new Date()), new Date());
        Assert.assertNotNull(subscriptions);
        Assert.assertEquals(7, subscriptions.size());
    }

    @Test
    public void testCreateSubscriptionPreAuthWithComputeBundle() {
        defaultTenant = getDefaultTenant();
        // The service looks account types up by a string id, so the numeric id is joined to an
        // empty string to make one.
        AccountType accType = tenantService.getAccountTypeById("" + defaultTenant.getAccountType().getId());
        accType.setPreAuthRequired(true);
        // merge writes the pre-auth flag to the stored account type before createSubscription
        // reads it.
        accountTypeDAO.merge(accType);
        defaultTenantOwner = defaultTenant.getOwner();

        jobId = "99";
        String serviceOfferingId = "3004";
        String vmId = "10001";
        productbundle2 = productBundleService.getProductBundleById(2L);
        productbundle2.setCode(productbundleCode2);

        Subscription expectedSubscription = subscriptionService.createSubscription(defaultTenant, jobId,
            productbundle2, serviceOfferingId, defaultTenantOwner, vmId, true);
        /* Then Assert */
        Subscription subscription = subscriptionDAO.find(expectedSubscription.getId());
        Assert.assertNotNull(subscription);
        Assert.assertEquals(expectedSubscription.getVmId(), subscription.getVmId());
        Assert.assertEquals(expectedSubscription.getId(), subscription.getId());
        Assert.assertNotNull(subscription.getPreAuthAmount());
        // Checks the amount is positive, not some exact value, so the price of bundle 2 can change
        // without breaking this test.
        Assert.assertEquals(true, subscription.getPreAuthAmount().doubleValue() > 0);
    }


    @Test
    public void testCreateSubscriptionPreAuthWithServiceBundle() {
        defaultTenant = getDefaultTenant();
        AccountType accType = tenantService.getAccountTypeById("" + defaultTenant.getAccountType().getId());
        accType.setPreAuthRequired(true);
        // Instant invoicing and auto-pay are switched off here so that only the pre-auth flag is
        // on when the subscription is created.
        accType.setInstantInvoicing(false);
        accType.setAutoPayRequired(false);
        accountTypeDAO.merge(accType);

        defaultTenantOwner = defaultTenant.getOwner();

        jobId = "99";
        String serviceOfferingId = "3004";
        String vmId = "10001";
        // The same setup as the compute case, but on bundle 9, which the method name calls a
        // service bundle. It still gets the "code2" code.
        productbundle2 = productBundleService.getProductBundleById(9L);
        productbundle2.setCode(productbundleCode2);

        Subscription expectedSubscription = subscriptionService.createSubscription(defaultTenant, jobId,
            productbundle2, serviceOfferingId, defaultTenantOwner, vmId, true);
        /* Then Assert */
        Subscription subscription = subscriptionDAO.find(expectedSubscription.getId());
        Assert.assertNotNull(subscription);
        Assert.assertEquals(expectedSubscription.getVmId(), subscription.getVmId());
        Assert.assertEquals(expectedSubscription.getId(), subscription.getId());
        Assert.assertNotNull(subscription.getPreAuthAmount());
        Assert.assertEquals(true, subscription.getPreAuthAmount().doubleValue() > 0);
    }

    @Test
    public void testCreateSubscriptionPreAuthPricesTheTenantCatalog() {
        defaultTenant = getDefaultTenant();
        // Here the flag is set only on the in-memory account type reached through the tenant, with
        // no merge. The test relies on the service reading the flag from the tenant object it is
        // passed.
        defaultTenant.getAccountType().setPreAuthRequired(true);
        // Bundle 14 has no default charge, only a price of 110 in the tenant's catalog.
        Subscription subscription = subscriptionService.createSubscription(defaultTenant, "99",
            productBundleService.getProductBundleById(14L), "3004", defaultTenant.getOwner(), "10001", true);
        // intValue drops any fraction, so an amount from 110.00 up to just under 111 would pass
        // this check.
        Assert.assertEquals(110, subscription.getPreAuthAmount().intValue());
    }
}
