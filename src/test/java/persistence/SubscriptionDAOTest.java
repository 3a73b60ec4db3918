/*
 * Checks the subscription DAO through the DAOTestBase hooks, using the default tenant and the
 * portal user as owner and audit users, then calls each finder once on a saved subscription. The
 * closure map carries the expected updatedBy user from createEntity and updateEntity to the
 * validate methods.
 */
package persistence;

import com.vmops.model.Subscription;
import com.vmops.persistence.SubscriptionDAO;

import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Test Subscription DAO functions.
 *
 */
public class SubscriptionDAOTest extends DAOTestBase<Subscription> {

    @Autowired
    private SubscriptionDAO dao;


    @PostConstruct
    public void init() {
        setDao(dao);
    }

    @Override
    protected Subscription copyEntity(Subscription entity) throws Exception {
        // Only the anniversary date, derivedFrom and id are carried over; tenant, user and audit
        // users stay unset on the copy.
        Subscription s = new Subscription();
        s.setAnniversaryDate(entity.getAnniversaryDate());
        s.setDerivedFrom(entity.getDerivedFrom());
        s.setId(entity.getId());
        return s;
    }

    @Override
    protected Subscription createEntity() throws Exception {
        Subscription s = new Subscription();
        s.setTenant(getDefaultTenant());
        s.setUser(getPortalUser());
        s.setUpdatedBy(getPortalUser());
        s.setCreatedBy(getPortalUser());
        // The portal user set as updatedBy is the value validate expects after the save.
        closure.put("updatedby", s.getUpdatedBy());
        return s;
    }

    @Override
    protected void updateEntity(Subscription entity) throws Exception {
        // Switching updatedBy from the portal user to the root user gives validateUpdate a value
        // that differs from the one at creation.
        entity.setUpdatedBy(getRootUser());
        closure.put("updatedby", entity.getUpdatedBy());
    }

    @Override
    protected void validate(Subscription entity) throws Exception {
        Assert.assertEquals(closure.get("updatedby"), entity.getUpdatedBy());
    }

    @Override
    protected void validateUpdate(Subscription entity) throws Exception {
        Assert.assertEquals(closure.get("updatedby"), entity.getUpdatedBy());
    }

    @Test
    public void testFunctions() throws Exception {
        Subscription s = initializeEntity();
        // initializeEntity comes from the base class; the subscription it returns is looked up
        // again by its uuid.
        Subscription s1 = dao.findByParam(s.getUuid());
        Assert.assertNotNull(s1);
        // The finders below get null for their second argument and two new Date() values taken
        // moments apart, and each assert checks only that a list comes back, not what it holds.
        List<Subscription> ls = dao.findByTenant(s.getTenant(), null);
        Assert.assertNotNull(ls);
        List<Subscription> ls1 = dao.findByUser(s.getUser(), null);
        Assert.assertNotNull(ls1);
        List<Subscription> ls2 = dao.getActiveSubscriptions(s.getTenant(), s.getUser(), s.getProductBundle());
        Assert.assertNotNull(ls2);
        List<Subscription> ls3 = dao.findBillableSubscriptionsByUser(s.getUser(), null, new Date(), new Date());
        Assert.assertNotNull(ls3);
        List<Subscription> ls4 = dao.findBillableSubscriptionsByTenant(s.getTenant(), null, new Date(), new Date());
        Assert.assertNotNull(ls4);
    }
}
