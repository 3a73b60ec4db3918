/*
 * Runs the shared DAO tests for ResourceLimit, whose entity is a limit of type User with maximum
 * USER_LIMIT for a freshly created tenant. updateEntity sets the maximum to 11, which
 * validateUpdate checks, and testFindByTypeId looks the limit up by tenant and by a type not
 * created for it.
 */
package persistence;

import com.vmops.model.ResourceLimit;
import com.vmops.model.Tenant;
import com.vmops.persistence.ResourceLimitDAO;

import java.util.List;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class ResourceLimitDAOTest extends DAOTestBase<ResourceLimit> {

    /**
     * Starting maximum of the created limit; updateEntity replaces it with 11.
     */
    public static final int USER_LIMIT = 10;
    @Autowired
    private ResourceLimitDAO dao;

    @PostConstruct
    public void init() {
        setDao(dao);
    }

    @Override
    protected ResourceLimit createEntity() throws Exception {
        Tenant tenant = createTestTenant(accountTypeDAO
                .getOnDemandPostPaidAccountType());
        ResourceLimit resourceLimit = new ResourceLimit(tenant,
                "User", USER_LIMIT);
        return resourceLimit;
    }

    @Override
    protected ResourceLimit copyEntity(ResourceLimit resourceLimit)
            throws Exception {
        // Copies tenant, type and maximum into a new instance that is not saved here.
        return new ResourceLimit(resourceLimit.getTenant(), resourceLimit
                .getType(), resourceLimit.getMax());
    }

    @Override
    protected void updateEntity(ResourceLimit resourceLimit) throws Exception {
        resourceLimit.setMax(11);
    }

    @Override
    protected void validate(ResourceLimit resourceLimit) throws Exception {
        Assert.assertEquals("User", resourceLimit.getType());
    }

    @Override
    protected void validateUpdate(ResourceLimit resourceLimit) throws Exception {
        Assert.assertEquals(11, resourceLimit.getMax());
    }

    @Test
    public void testFindByTypeId() throws Exception {
        ResourceLimit resourceLimit = initializeEntity();
        Assert.assertEquals("User", resourceLimit.getType());

        List<ResourceLimit> list = dao.findByTenant(resourceLimit.getTenant());
        Assert.assertNotNull(list);

        // The created limit has type User, so asking the same tenant for Project must give null
        // rather than throw.
        ResourceLimit res = dao.findByTenantAndType(resourceLimit.getTenant(),
                "Project");
        Assert.assertNull(res);
    }

}
