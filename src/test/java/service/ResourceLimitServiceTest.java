/*
 * Tests ResourceLimitService lookups and saves. Before each test, init creates a fresh on-demand
 * postpaid tenant and saves one "User" limit of USER_LIMIT for it. The other tests query limits in
 * total, by tenant, or by tenant and type, and check that a saved limit is returned.
 */
package service;

import com.vmops.model.ResourceLimit;
import com.vmops.model.Tenant;
import com.vmops.persistence.ResourceLimitDAO;
import com.vmops.service.ResourceLimitService;

import common.ServiceTestsBase;

import java.util.List;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public class ResourceLimitServiceTest extends ServiceTestsBase {

	public static final int USER_LIMIT = 10;
	public static final int PROJECT_LIMIT = 5;

	@Autowired
	ResourceLimitService service;

    @Autowired
    ResourceLimitDAO resourceLimitDAO;
    

    Tenant tenant;

    @Before
    @Transactional
    public void init() {
        tenant = createTestTenant(accountTypeDAO.getOnDemandPostPaidAccountType());
		// This is the one limit that the counting tests below expect to find.
		ResourceLimit userLimit = new ResourceLimit(tenant, "User", USER_LIMIT);
		resourceLimitDAO.save(userLimit);
    }
    
	/**
	 * Run a Test of getting ResourceLimits from the DB
	 */
	@Test
	public void testGetResourceLimits() {
		List<ResourceLimit> limits = service.getResourceLimits();
		Assert.assertNotNull(limits);
		// Exactly one limit is expected overall, so the database may hold no limits besides the
		// one saved in init.
		Assert.assertTrue(limits.size() == 1);
	}

	/**
	 * Run a Test of LocateResource according to tenant
	 */
	
	@Test
	public void testLocateResourceLimitsByTenant() {
		List<ResourceLimit> limits = service.locateResourceLimitsByTenant(tenant);
		Assert.assertNotNull(limits);
		Assert.assertTrue(limits.size() == 1);
	}
		
	/**
	 * Run a Test of getting ResourceLimit of a particular tenant & type from DB 
	 */	
	@Test
	public void testgetResourceLimitByTenantAndType() {
	    // The field is replaced by a new tenant that holds only the limit saved next, so the
	    // lookup by tenant and "User" type can find just that one.
	    tenant = createTestTenant(accountTypeDAO.getOnDemandPostPaidAccountType());
		ResourceLimit userLimit = new ResourceLimit(tenant, "User", USER_LIMIT);
		resourceLimitDAO.save(userLimit);
		ResourceLimit limit = service.getResourceLimitByTenantAndType(tenant, userLimit.getType());
		Assert.assertNotNull(limit);
		Assert.assertEquals(limit, userLimit);		
	}
	
	/**
	 * Run a Test of saving a ResourceLimit to DB
	 */
	
	@Test
	public void testsave() {
		// The limit is bound to the tenant from init; the tenant created on the next line is not
		// attached to it.
		ResourceLimit userLimit = new ResourceLimit(tenant, "User", USER_LIMIT);
		 tenant = createTestTenant(accountTypeDAO.getOnDemandPostPaidAccountType());
		service.save(userLimit);
		// contains relies on ResourceLimit equality to match the saved limit in the full list.
		Assert.assertTrue(service.getResourceLimits().contains(userLimit));
	}
		
		
}
