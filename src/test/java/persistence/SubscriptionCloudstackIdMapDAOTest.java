/*
 * Tests the DAO for mappings between a subscription and CloudStack identifiers, plugging it into
 * DAOTestBase through the hook methods and adding lookup tests of its own. createEntity builds and
 * saves the chain of objects a mapping needs (tenant, user, catalog, product bundle, subscription)
 * and returns the mapping itself unsaved, with random job, resource and offering ids. The closure
 * map carries the expected subscription and active flag from createEntity and updateEntity to the
 * two validate methods. Each lookup test saves one fresh mapping and then searches for it by one
 * of its ids or by its subscription.
 */
package persistence;

import com.vmops.model.Catalog;
import com.vmops.model.ProductBundle;
import com.vmops.model.Subscription;
import com.vmops.model.SubscriptionCloudstackIdMap;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.AccountTypeDAO;
import com.vmops.persistence.CatalogDAO;
import com.vmops.persistence.ProductBundleDAO;
import com.vmops.persistence.SubscriptionCloudstackIdMapDAO;
import com.vmops.persistence.SubscriptionDAO;

import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class SubscriptionCloudstackIdMapDAOTest extends DAOTestBase<SubscriptionCloudstackIdMap> {

    @Autowired
    private SubscriptionCloudstackIdMapDAO dao;
    @Autowired
    private AccountTypeDAO accountTypeDAO;
    @Autowired
    private SubscriptionDAO subscriptionDAO;
    @Autowired
    private CatalogDAO catalogDAO;
    @Autowired
    private ProductBundleDAO productBundleDAO;

    @PostConstruct
    public void init() {
        setDao(dao);
    }

    @Override
    protected SubscriptionCloudstackIdMap copyEntity(SubscriptionCloudstackIdMap entity) throws Exception {

        // Rebuilds a mapping from the entity's subscription and its three ids; the object type
        // passed is VM whatever the source entity's type, and no active flag or id is passed.
        return new SubscriptionCloudstackIdMap(entity.getSubscription(),
                SubscriptionCloudstackIdMap.CloudstackObjectType.VM,
                entity.getServiceOfferingId(),
                entity.getCloudstackJobId(),
                entity.getCloudstackResourceId());
    }

    @Override
    protected SubscriptionCloudstackIdMap createEntity() throws Exception {
        //persist subscription associated with mapping
        Tenant tenant = createTestTenant(accountTypeDAO.getDefaultRegistrationAccountType());
        User user = createTestUserInTenant(tenant);
        // Each object is saved and flushed before the next one is built because later objects
        // refer to earlier ones: the catalog and bundle name the user, and the subscription refers
        // to the bundle, the tenant and the user.
        Catalog catalog = new Catalog("test", "test", new Date(), new Date(), user);
        catalogDAO.save(catalog);
        catalogDAO.flush();
        ProductBundle productBundle = new ProductBundle("Test", "test", "", new Date(), new Date(), user);
        productBundleDAO.save(productBundle);
        productBundleDAO.flush();
        Subscription subscription = new Subscription(productBundle, 1, 1, true, tenant, new Date(), user);
        subscription.setUser(user);
        subscriptionDAO.save(subscription);
        subscriptionDAO.flush();

        // Three separate random ints, as strings, fill the service offering, job and resource ids
        // in that order, so the lookups by job and by resource id below can single out this
        // mapping among rows left by other tests.
        SubscriptionCloudstackIdMap subscriptionCloudstackIdMap = new SubscriptionCloudstackIdMap(subscription,
                SubscriptionCloudstackIdMap.CloudstackObjectType.VM,
                String.valueOf(random.nextInt()),
                String.valueOf(random.nextInt()),
                String.valueOf(random.nextInt()));
        // The subscription and the active flag are recorded as built, before any save, so validate
        // compares the stored entity against these values.
        closure.put("subscription", subscriptionCloudstackIdMap.getSubscription());
        closure.put("active", subscriptionCloudstackIdMap.isActive());
        return subscriptionCloudstackIdMap;
    }


    @Override
    protected void updateEntity(SubscriptionCloudstackIdMap entity) throws Exception {
        // Turning the mapping inactive is the only change, and recording the new flag makes
        // validateUpdate expect false.
        entity.setActive(false);
        closure.put("active", entity.isActive());
    }

    @Override
    protected void validate(SubscriptionCloudstackIdMap entity) throws Exception {
        Assert.assertEquals(closure.get("subscription"), entity.getSubscription());
        Assert.assertEquals(closure.get("active"), entity.isActive());
        Assert.assertNotNull(entity.getId());
    }

    @Override
    protected void validateUpdate(SubscriptionCloudstackIdMap entity) throws Exception {
        Assert.assertEquals(closure.get("subscription"), entity.getSubscription());
        Assert.assertEquals(closure.get("active"), entity.isActive());
        Assert.assertNotNull(entity.getId());
    }

    @Test
    public void testFindByJob() throws Exception {
        SubscriptionCloudstackIdMap subscriptionCloudstackIdMap = createEntity();
        dao.save(subscriptionCloudstackIdMap);
        // Saves a fresh mapping and looks it up by its random job id; equal ids show the lookup
        // returned this very row.
        SubscriptionCloudstackIdMap subscriptionCloudstackIdMap2 = dao.findByJob(subscriptionCloudstackIdMap.getCloudstackJobId());

        Assert.assertEquals(subscriptionCloudstackIdMap.getId(), subscriptionCloudstackIdMap2.getId());
    }

    @Test
    public void testFindActiveVmByMapping() throws Exception {
        SubscriptionCloudstackIdMap subscriptionCloudstackIdMap = createEntity();
        dao.save(subscriptionCloudstackIdMap);
        // No setActive call comes before this lookup, so the test relies on a newly built mapping
        // being found by the active-mapping search.
        SubscriptionCloudstackIdMap subscriptionCloudstackIdMap2 = dao.findActiveMappingByVm(subscriptionCloudstackIdMap.getCloudstackResourceId());

        Assert.assertEquals(subscriptionCloudstackIdMap.getId(), subscriptionCloudstackIdMap2.getId());
    }

    @Test
    public void testFindBySubscription() throws Exception {
        SubscriptionCloudstackIdMap subscriptionCloudstackIdMap = createEntity();
        dao.save(subscriptionCloudstackIdMap);
        List<SubscriptionCloudstackIdMap> subscriptionCloudstackIdMap2 = dao.findBySubscription(subscriptionCloudstackIdMap.getSubscription());
        // Exactly one mapping is expected because the subscription was created in createEntity
        // just above and only this mapping points to it.
        int expected = 1;
        Assert.assertEquals(expected, subscriptionCloudstackIdMap2.size());
    }

    @Test
    public void testFindSubscriptionsByVM() throws Exception {
        SubscriptionCloudstackIdMap subscriptionCloudstackIdMap = createEntity();
        dao.save(subscriptionCloudstackIdMap);
        List<SubscriptionCloudstackIdMap> subscriptionCloudstackIdMap2 = dao.findSubscriptionsByVm(subscriptionCloudstackIdMap.getCloudstackResourceId());
        // One match is expected since the resource id is a fresh random value; a collision with a
        // row already stored would change the count.
        int expected = 1;
        Assert.assertEquals(expected, subscriptionCloudstackIdMap2.size());
    }
}
