/*
 * Tests the tenant DAO: the DAOTestBase hooks create, copy, update and check tenants, and further
 * tests cover name and account type validation, which identifiers may change, currency changes,
 * database constraints and the cloud account stored with a tenant. The tenants built here use the
 * on-demand postpaid account type, fetched before each test into a shared field. The closure map
 * carries expected values from createEntity and updateEntity to the validate methods, including
 * the updatedAt before the update so validateUpdate can demand a later one. Several tests depend
 * on seeded data: the default tenant, the root user and currencies looked up by code.
 */
package persistence;

import com.vmops.model.AccountType;
import com.vmops.model.CloudAccount;
import com.vmops.model.Tenant;
import com.vmops.persistence.AccountTypeDAO;
import com.vmops.persistence.TenantDAO;

import java.util.Currency;
import java.util.Date;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.transaction.annotation.Transactional;

public class TenantDAOTest extends DAOTestBase<Tenant> {

    /**
     * Filled in by init before each test and null until then.
     */
    AccountType acctType = null;

    @Autowired
    private TenantDAO dao;
    @Autowired
    private AccountTypeDAO accountTypeDAO;

    @Before
    public void init() {
        setDao(dao);

        // This should be in the database
        acctType = accountTypeDAO.getOnDemandPostPaidAccountType();
    }


    @Override
    protected Tenant createEntity() throws Exception {
        // Random suffixes on the name and account id and a millisecond time stamp in the domain id
        // keep values apart between tests; the account id matters because saving a duplicate one
        // is expected to fail, as testDuplicateAccountId shows.
        Tenant tenant = new Tenant("Acme Corp " + random.nextInt(), acctType, getRootUser(), randomAddress(), 
            true, currencyValueDAO.findByCurrencyCode("USD"), getRootUser());
        tenant.setAccountId("ACME_" + random.nextInt());
        tenant.setDomainId("Test"+ System.currentTimeMillis());
        closure.put("accountId", tenant.getAccountId());
        return tenant;
    }

    @Override
    protected Tenant copyEntity(Tenant tenant) throws Exception {
        // The copy gets the shared acctType and USD, not the source tenant's account type and
        // currency, and then takes over its account and domain ids.
        Tenant newTenant = new Tenant(tenant.getName(), acctType, tenant.getOwner(), tenant.getAddress(), 
            tenant.isSyncBillingAddress(), currencyValueDAO.findByCurrencyCode("USD"), tenant.getCreatedBy());
        newTenant.setAccountId(tenant.getAccountId());
        newTenant.setDomainId(tenant.getDomainId());
        return newTenant;
    }

    @Override
    protected void updateEntity(Tenant tenant) throws Exception {
        tenant.setName("test" + random.nextInt());
        tenant.setBillingId("billing");
        tenant.setLegalEntity("legalEntity");

        closure.put("name", tenant.getName());
        closure.put("billingId", tenant.getBillingId());
        closure.put("legalEntity", tenant.getLegalEntity());
        // The updatedAt from before the update is saved so validateUpdate can require the stored
        // value to be later.
        closure.put("oldUpdatedAt", tenant.getUpdatedAt());
    }

    @Override
    protected void validate(Tenant tenant) throws Exception {
        Assert.assertEquals(closure.get("accountId"), tenant.getAccountId());
        // A newly saved tenant is expected in state NEW, with both time stamps set and a USD
        // currency.
        Assert.assertTrue(tenant.getState() == Tenant.State.NEW);
        Assert.assertNotNull(tenant.getCreatedAt());
        Assert.assertNotNull(tenant.getUpdatedAt());
        Assert.assertEquals(Currency.getInstance("USD").toString(), tenant.getCurrency().getCurrencyCode().toString());
    }

    @Override
    protected void validateUpdate(Tenant tenant) throws Exception {
        Assert.assertEquals(closure.get("name"), tenant.getName());
        Assert.assertEquals(closure.get("billingId"), tenant.getBillingId());
        Assert.assertEquals(closure.get("legalEntity"), tenant.getLegalEntity());

        Assert.assertNotNull(tenant.getCreatedAt());
        Assert.assertNotNull(tenant.getUpdatedAt());
        // Date.compareTo returns 1 only when the left value is strictly later: with createdAt at
        // 10:00:00.000 and updatedAt at 10:00:00.005 it gives 1, while equal times give 0 and fail
        // the assert.
        Assert.assertTrue( tenant.getUpdatedAt().compareTo(tenant.getCreatedAt()) == 1);
        Assert.assertTrue( tenant.getUpdatedAt().compareTo((Date) closure.get("oldUpdatedAt")) == 1);
    }

    @Test
    public void testName() throws Exception {
        String[] valid = { "Acme Corp", "123 test", "Test a long name", "Test with some 1!@#!#$!%" };
        // Each invalid case pairs a name with the constraint it should break; null and the empty
        // string both break NotEmpty.
        String[][] invalid = { { null, "NotEmpty" }, { "", "NotEmpty" } };
        String testField = "name";

        // One tenant is reused for all cases, with only its name changed between them.
        Tenant tenant = new Tenant(null, acctType, getRootUser(), randomAddress(), 
            true, currencyValueDAO.findByCurrencyCode("USD"), getRootUser());
        tenant.setDomainId("Test"+ System.currentTimeMillis());
        for ( String[] testcase : invalid ) {
            tenant.setName(testcase[0]);
            verifyInvalid(testField, testcase[0], testcase[1], tenant);
        }
        for ( String testcase : valid ) {
            tenant.setName(testcase);
            verifyValid(tenant, testcase);
        }
    }


    @Test(expected = DataIntegrityViolationException.class)
    public void testDuplicateAccountId() throws Exception {
        // DEFAULT_TENANT_ID is already held by the default tenant, so saving a second tenant with
        // it is expected to raise a data integrity violation.
        Tenant dup = new Tenant("name", acctType, getRootUser(), randomAddress(), 
            true, currencyValueDAO.findByCurrencyCode("USD"), getRootUser());
        dup.setDomainId("Test"+ System.currentTimeMillis());
        dup.setAccountId(DEFAULT_TENANT_ID);
        dao.save(dup); // should get violation error
    }


    @Test (expected=IllegalArgumentException.class) 
    public void testChangeAccountId() throws Exception {
        // The default tenant already has an account id, and replacing it is expected to throw
        // IllegalArgumentException from the setter, since no save follows.
        Tenant tenant = getDefaultTenant();
        tenant.setAccountId("NEW ACCOUNT ID"); 
    }


    @Test
    public void testChangeDomainId() throws Exception {
        // Unlike the account id, the domain id may change: the new time-stamped value is saved,
        // the DAO is flushed and cleared, and the tenant read back must not carry the original
        // value.
        Tenant tenant = getDefaultTenant();
        String orig = tenant.getDomainId();

        tenant.setDomainId("Test"+ System.currentTimeMillis());
        tenantDAO.save(tenant);
        tenantDAO.flush();
        tenantDAO.clear();

        Tenant found = tenantDAO.find(tenant.getId());
        Assert.assertFalse(orig.equals(found.getDomainId()));
    }


    @Test
    public void testAccountType() throws Exception {
        String testField = "accountType";
        Tenant tenant = new Tenant("Acme Corp.", null, getRootUser(), randomAddress(), 
            true, currencyValueDAO.findByCurrencyCode("USD"), getRootUser());
        tenant.setDomainId("Test"+ System.currentTimeMillis());
        // A null account type must break the NotNull constraint; setting the shared type then
        // makes the same tenant valid.
        verifyInvalid(testField, null, "NotNull", tenant);

        tenant.setAccountType(acctType);
        verifyValid(tenant, acctType);
    }

    @Test
    public void testCurrencyReset() throws Exception {
        // Built with no currency; setting null and then the same INR currency twice on an unsaved
        // tenant is expected to raise nothing.
        Tenant tenant = new Tenant("test name", acctType, getRootUser(), randomAddress(), 
            true, null, getRootUser());
        tenant.setCurrency(null);
        tenant.setCurrency(currencyValueDAO.findByCurrencyCode("INR"));
        tenant.setCurrency(currencyValueDAO.findByCurrencyCode("INR")); 
    }

    @Test (expected=IllegalArgumentException.class)
    public void testCurrencyResetBad() throws Exception {
        // The test passes only if IllegalArgumentException is thrown; the step after saving the
        // tenant with EUR is the switch to INR.
        Tenant tenant = new Tenant("test name", acctType, getRootUser(), randomAddress(), 
            true, null, getRootUser());
        tenant.setAccountId("DUMMYACCOUNT");
        tenant.setDomainId("Test"+ System.currentTimeMillis());

        tenant.setCurrency(currencyValueDAO.findByCurrencyCode("EUR"));
        tenantDAO.save(tenant);
        tenant.setCurrency(currencyValueDAO.findByCurrencyCode("INR")); 
    }

    @Test
    public void testCurrencyResetNull() throws Exception {
        // Clearing the currency on an unsaved tenant is expected to raise nothing.
        Tenant tenant = new Tenant("test name", acctType, getRootUser(), randomAddress(), 
            true, currencyValueDAO.findByCurrencyCode("SGD"), getRootUser());
        tenant.setCurrency(null);
    }


    @Test
    @Transactional
    public void testTenantMethods() throws Exception {
        Tenant tenant = dao.findByAccountId(DEFAULT_TENANT_ID);
        Assert.assertEquals("2_retail1", tenant.getName());
        Assert.assertEquals(DEFAULT_TENANT_ID, tenant.getAccountId());
        Assert.assertEquals("root", tenant.getCreatedBy().getUsername());
        Assert.assertEquals("2_retail1", tenant.getOwner().getUsername());
        Assert.assertEquals("root", tenant.getUpdatedBy().getUsername());
    }

    @Test(expected = DataIntegrityViolationException.class)
    public void testNoCreatedBy() throws Exception {
        // Saving a tenant without a creator, and in the next test without an owner, is expected to
        // fail as a data integrity violation.
        Tenant tenant = createEntity();
        tenant.setCreatedBy(null);
        tenantDAO.save(tenant);
    }

    @Test(expected = DataIntegrityViolationException.class)
    public void testNoOwner() throws Exception {
        Tenant tenant = createEntity();
        tenant.setOwner(null);
        tenantDAO.save(tenant);
    }

    @Test
    public void testCloudAccount() throws Exception {
        // Flush and clear sit between each write and the later find so the find reads back the
        // stored tenant rather than relying on the object in hand.
        Tenant tenant = createTestTenant(accountTypeDAO.getDefaultRegistrationAccountType());
        tenantDAO.flush();
        tenantDAO.clear();

        // The cloud account exists only in memory until the merge, which is expected to store it
        // with the tenant, since the reloaded account must have a positive id.
        CloudAccount cloudAcct = new CloudAccount("Test15","test-Cloud1","apiKey","secretKey");
        cloudAcct.setCloudStackUserId("Test2");
        cloudAcct.setCloudStackDomainId("Test"+ System.currentTimeMillis());
        tenant.setCloudAccount(cloudAcct);
        tenantDAO.merge(tenant);

        tenantDAO.flush();
        tenantDAO.clear();

        Tenant found = tenantDAO.find(tenant.getId());
        Assert.assertTrue(found.getCloudAccount().getId() > 0);
        // The account in hand and the one read back must be equal and carry the same key fields.
        Assert.assertEquals(tenant.getCloudAccount(), found.getCloudAccount());
        Assert.assertEquals(tenant.getCloudAccount().getApiKey(), found.getCloudAccount().getApiKey());
        Assert.assertEquals(tenant.getCloudAccount().getSecretKey(), found.getCloudAccount().getSecretKey());
    }


    @Test
    public void testDeleteCloudAccount() throws Exception {
        Tenant tenant = createTestTenant(accountTypeDAO.getDefaultRegistrationAccountType());
        tenantDAO.flush();
        tenantDAO.clear();

        CloudAccount cloudAcct = new CloudAccount("Test15","test-Cloud1","apiKey","secretKey");
        cloudAcct.setCloudStackUserId("Test2");
        cloudAcct.setCloudStackDomainId("Test"+ System.currentTimeMillis());
        tenant.setCloudAccount(cloudAcct);
        tenantDAO.merge(tenant);

        tenantDAO.flush();
        tenantDAO.clear();

        Tenant found = tenantDAO.find(tenant.getId());
        // After the tenant is deleted, the row count in cloud_accounts for its cloud account's id
        // must be zero, so the delete must remove the linked account as well.
        tenantDAO.delete(found);
        tenantDAO.flush();
        tenantDAO.clear();

        long count =  simpleJdbcTemplate.queryForLong("select count(*) from cloud_accounts where id = ?", found.getCloudAccount().getId());
        Assert.assertEquals(0L, count);
    }
}
