/*
 * Tests event creation and spend-alert subscription queries for a tenant that is created fresh
 * before each test. init builds an on-demand post-paid tenant and a user in it, and each test uses
 * them as the owners of what it creates. The event tests only check that lookups return a list,
 * while the subscription test checks exact totals and page sizes.
 */
package service;

import com.vmops.internal.service.EventService;
import com.vmops.internal.service.NotificationService;
import com.vmops.model.Event;
import com.vmops.model.SpendAlertSubscription;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.EventDAO;
import com.vmops.service.TenantService;

import common.ServiceTestsBase;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public class EventServiceTest extends ServiceTestsBase {
    @Autowired
    TenantService tenantService;
    @Autowired
    NotificationService service;
    @Autowired
    EventService eventService;
    @Autowired
    EventDAO alertdao;

    Tenant tenant;
    User user;

    /**
     * Runs before each test, so every test gets its own tenant and user and their counts do not
     * mix.
     */
    @Before
    @Transactional
    public void init() {
        tenant = createTestTenant(accountTypeDAO.getOnDemandPostPaidAccountType());
        user = createTestUserInTenant(tenant);
    }

    @Test
    public void testCreateAlert() {
      // The empty string and the false flag are passed as they stand. The test then requires only
      // a non-null list from the DAO lookup by tenant.
      eventService.createEvent(new Date(), tenant, "testSubject", "", Event.Source.PORTAL, Event.Scope.ACCOUNT,
          Event.Category.ACCOUNT, Event.Severity.INFORMATION, false);
        List<Event> alerts = alertdao.findByTenant(tenant);
        Assert.assertNotNull(alerts);
    }

    @Test
    public void testGetAlerts() {
      eventService.createEvent(new Date(), tenant, "testSubject", "", Event.Source.PORTAL, Event.Scope.ACCOUNT,
          Event.Category.ACCOUNT, Event.Severity.INFORMATION, false);
        // Paging arguments of 0 and 0 are passed, and only a non-null result is asserted.
        List<Event> alerts = eventService.getEvents(tenant, 0, 0);
        Assert.assertNotNull(alerts);
    }

    @Test
    public void testGetAllSubscriptions() {

        List<SpendAlertSubscription> allLst;
        List<SpendAlertSubscription> testLst;

        // Creates eight subscriptions with percentages 0 to 7, all for the same tenant and user.
        // The tenant, account-holder and user queries therefore each find 8.
        for (int i = 0; i < 8; i++) {
            SpendAlertSubscription subscription = new SpendAlertSubscription(41, "444", tenant, user);
            subscription.setPercentage(new BigDecimal(i));
            service.saveSubscription(subscription);
        }

        allLst = service.getAllSubscriptions(tenant);
        Assert.assertEquals(8, allLst.size());
        
        allLst = service.getSubscriptionsOnAccountHolder(tenant);
        Assert.assertEquals(8, allLst.size());
        
        // Pages count from 1: page 1 of size 5 gives 5, and page 2 gives the remaining 8 - 5 = 3.
        testLst = service.getAllSubscriptions(tenant, 1, 5);
        Assert.assertEquals(5, testLst.size());
        
        testLst = service.getAllSubscriptions(tenant, 2, 5);
        Assert.assertEquals(3, testLst.size());
        
        allLst = service.getSubscriptionsOnAccountHolder(tenant);
        Assert.assertEquals(8, allLst.size());
        
        // The account-holder query pages the same way, 5 on the first page and then 3.
        testLst = service.getSubscriptionsOnAccountHolder(tenant, 1, 5);
        Assert.assertEquals(5, testLst.size());
        
        testLst = service.getSubscriptionsOnAccountHolder(tenant, 2, 5);
        Assert.assertEquals(3, testLst.size());

        allLst = service.getUserSubscriptions(user);
        Assert.assertEquals(8, allLst.size());
        
        // Paging by user gives the same split, since the user owns all eight.
        testLst = service.getUserSubscriptions(user, 1, 5);
        Assert.assertEquals(5, testLst.size());
        
        testLst = service.getUserSubscriptions(user, 2, 5);
        Assert.assertEquals(3, testLst.size());

    }

}
