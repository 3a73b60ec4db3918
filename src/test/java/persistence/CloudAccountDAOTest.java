/*
 * Tests CloudAccount persistence through the shared DAO base using the inherited cloudAccountDAO,
 * and adds lookups by account name and domain, by account id and by API key. Each account is held
 * by a new user in a new tenant of the default registration account type. Each account gets a
 * random account name, account id, domain id and user id. createEntity and updateEntity record
 * expected values in closure; validate and validateUpdate check them and require the holder's
 * class to be exactly User.
 */
package persistence;

import com.vmops.model.CloudAccount;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.AccountTypeDAO;

import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Unit tests for CloudAccountDAO.
 */
public class CloudAccountDAOTest extends DAOTestBase<CloudAccount> {

    /**
     * Supplies the default registration account type for each test tenant.
     */
    @Autowired
    private AccountTypeDAO accountTypeDAO;

    @PostConstruct
    public void init() {
        // Registers the inherited cloudAccountDAO as the DAO under test; this class declares no
        // DAO field of its own.
        setDao(cloudAccountDAO);
    }

    @Override
    protected CloudAccount copyEntity(CloudAccount entity) throws Exception {
        // Copies the account id, name, both keys and the holder. The domain id and user id set in
        // createEntity are not carried over.
        return new CloudAccount(entity.getCloudStackAccountId(), entity.getAccountName(), 
                entity.getApiKey(),  entity.getSecretKey(), entity.getAccountHolder());
    }

    @Override
    protected CloudAccount createEntity() throws Exception {
        // A new tenant and user for each entity gives every account its own holder.
        Tenant tenant = createTestTenant(accountTypeDAO.getDefaultRegistrationAccountType());
        User user = createTestUserInTenant(tenant);

        // nextInt() can be negative, which gives names such as test-42.
        String accountName = "test" + random.nextInt();
        String cloudAccountId = "Test" + random.nextLong();
        CloudAccount ca = new CloudAccount(cloudAccountId, accountName, "apiKey", "secretKey", user);

        ca.setCloudStackDomainId("Test" + random.nextLong());
        ca.setCloudStackUserId("Test" + random.nextLong());
        
        closure.put("account_name", accountName);
        closure.put("username", user.getUsername());
        closure.put("cloud_account_id", cloudAccountId);
        return ca;
    }

    @Override
    protected void updateEntity(CloudAccount entity) throws Exception {
        entity.setApiKey("apiKey_updated");
        entity.setSecretKey("secretKey_updated");
        
        // The keys are stored in closure only here, so validateUpdate reads null for them unless
        // updateEntity has run.
        closure.put("apiKey", "apiKey_updated");
        closure.put("secretKey", "secretKey_updated");
    }

    @Override
    protected void validate(CloudAccount entity) throws Exception {
        Assert.assertEquals(closure.get("account_name"), entity.getAccountName());
        Assert.assertEquals(closure.get("cloud_account_id"), entity.getCloudStackAccountId());
        // Compares exact classes, so a holder that is a subclass of User, such as a lazy-loading
        // proxy, fails this check.
        Assert.assertEquals(User.class, entity.getAccountHolder().getClass());
        Assert.assertEquals(closure.get("username"), ((User)entity.getAccountHolder()).getUsername());
    }

    @Override
    protected void validateUpdate(CloudAccount entity) throws Exception {
        Assert.assertEquals(closure.get("account_name"), entity.getAccountName());
        Assert.assertEquals(User.class, entity.getAccountHolder().getClass());
        Assert.assertEquals(closure.get("username"), ((User)entity.getAccountHolder()).getUsername());
        Assert.assertEquals(closure.get("apiKey"), entity.getApiKey());
        Assert.assertEquals(closure.get("secretKey"), entity.getSecretKey());
    }

    @Test
    public void testFindByAccountNameAndDomain() {
        Tenant tenant = createTestTenant(accountTypeDAO.getDefaultRegistrationAccountType());
        User user = createTestUserInTenant(tenant);

        String accountName = "test" + random.nextInt();
        String cloudAccountId = "Test" + random.nextLong();
        CloudAccount ca = new CloudAccount(cloudAccountId, accountName, "apiKey", "secretKey", user);
        ca.setCloudStackDomainId("Test" + random.nextLong());
        ca.setCloudStackUserId("Test" + random.nextLong());

        // Shares the account id, name and holder with ca, but has a different domain id and is
        // marked removed by the portal user.
        CloudAccount caRemoved = new CloudAccount(cloudAccountId, accountName, "apiKey", "secretKey", user);
        caRemoved.setCloudStackDomainId("Test" + random.nextLong());
        caRemoved.setCloudStackUserId("Test" + random.nextLong());
        caRemoved.setRemoved(new Date());
        caRemoved.setRemovedBy(getPortalUser());

        cloudAccountDAO.save(ca);
        cloudAccountDAO.save(caRemoved);

        // Only the first element is checked; an empty list would throw IndexOutOfBoundsException
        // instead of failing the assertion.
        List<CloudAccount> result = cloudAccountDAO.findByAccountNameAndDomain(accountName, ca.getCloudStackDomainId(), false);
        Assert.assertNotNull(result);
        Assert.assertEquals(user.getId(), result.get(0).getAccountHolder().getId());
    }

    @Test
    public void testFindByAccountId() {
        Tenant tenant = createTestTenant(accountTypeDAO.getDefaultRegistrationAccountType());
        User user = createTestUserInTenant(tenant);

        String accountName = "test" + random.nextInt();
        String cloudAccountId = "Test" + random.nextLong();
        CloudAccount ca = new CloudAccount(cloudAccountId, accountName, "apiKey", "secretKey", user);
        ca.setCloudStackDomainId("Test" + random.nextLong());
        ca.setCloudStackUserId("Test" + random.nextLong());

        cloudAccountDAO.save(ca);
        List<CloudAccount> found = cloudAccountDAO.findByAccountId(cloudAccountId);
        // The random account id makes ca the expected first match.
        Assert.assertEquals(found.get(0), ca);
    }

    @Test
    public void testFindByApikey() {

        Tenant tenant = createTestTenant(accountTypeDAO.getDefaultRegistrationAccountType());
        User user = createTestUserInTenant(tenant);

        String accountName = "test" + random.nextInt();
        String cloudAccountId = "Test" + random.nextLong();
        CloudAccount ca = new CloudAccount(cloudAccountId, accountName, "apiKey", "secretKey", user);
        ca.setCloudStackDomainId("Test" + random.nextLong());
        ca.setCloudStackUserId("Test" + random.nextLong());

        cloudAccountDAO.save(ca);
        // Every account built in this class uses the literal key apiKey, so this match counts on
        // ca being the only such row the lookup sees.
        CloudAccount found = cloudAccountDAO.findByApikey("apiKey");
        Assert.assertEquals(found, ca);

        // A key that no account uses must give null rather than an exception.
        CloudAccount notFound = cloudAccountDAO.findByApikey("apiKeyNotExist");
        Assert.assertNull(notFound);

    }
}
