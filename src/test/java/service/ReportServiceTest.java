/*
 * Tests ReportService's chart data and report emails. Before each test, init creates a fresh
 * on-demand postpaid tenant and a user in it. Chart results are maps holding nested maps under
 * "spendvstype" and "spendvsbudget". Email methods are checked by the single SendReport event they
 * publish to eventListener.
 */
package service;

import com.vmops.event.PortalEvent;
import com.vmops.event.SendReport;
import com.vmops.model.Subscription;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.ProductBundleDAO;
import com.vmops.persistence.SubscriptionDAO;
import com.vmops.service.ReportService;

import common.ServiceTestsBase;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.apache.commons.lang.LocaleUtils;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public class ReportServiceTest extends ServiceTestsBase  {

    @Autowired
    ReportService reportService;

    @Autowired
    private SubscriptionDAO subscriptionDAO;

    @Autowired
    private ProductBundleDAO productBundleDAO;

    Tenant tenant;
    User user;

    @Before
    @Transactional
    public void init() {
        // Each test gets its own tenant and user, so data a test adds for them does not mix with
        // the fixture tenants.
        tenant = createTestTenant(accountTypeDAO.getOnDemandPostPaidAccountType());
        user = createTestUserInTenant(tenant);
    }

    @Test
    public void testGetChartData()
    {
        // This local user is a fixture user found by username, not the one built in init, and it
        // shadows the field.
        User user = userDAO.findByUsername("2_retail1", false);
        // The same user is charted at both "user" and "tenant" scope, and both results must pass
        // the same shape checks.
        validateChartData(reportService.getChartData(user,"user", LocaleUtils.toLocale("en_US")));
        validateChartData(reportService.getChartData(user,"tenant", LocaleUtils.toLocale("en_US")));
    }


    /**
     * The casts are unchecked, so a value under either key that is not a HashMap fails with
     * ClassCastException instead of an assertion error.
     */
    private void validateChartData(HashMap<String, Object> chartData) {
        Assert.assertNotNull(chartData);
        Assert.assertFalse(chartData.isEmpty());
        Assert.assertTrue(chartData.containsKey("spendvstype"));
        Assert.assertTrue(chartData.containsKey("spendvsbudget"));

        HashMap<String, Object> spendvsbudget = (HashMap<String, Object>) chartData.get("spendvsbudget");
        Assert.assertNotNull(spendvsbudget);

        HashMap<String, Object> spendvstype = (HashMap<String, Object>) chartData.get("spendvstype");
        Assert.assertNotNull(spendvstype);
    }
    
    
    @Test
    public void testSendReportEmail(){
    	 User user = getRootUser();
    	 // Sending is checked only through the one SendReport event published, not through any
    	 // delivered mail.
    	 reportService.sendReportEmail(user, "image", "title");
    	 Assert.assertEquals(1, eventListener.getEvents().size());
    	 PortalEvent event=eventListener.getEvents().get(0);
    	 Assert.assertTrue(event.getPayload() instanceof SendReport);
    }
    
    
    @Test
    public void testSendReportAsEmail(){
    	  User user = getRootUser();
    	  // The recipient array mixes a fixed address with the root user's own email.
    	  String[] to={"test@test.com", user.getEmail()};
    	  reportService.sendReportAsEmail(to, "subject", "text", new File("test"));
    	  Assert.assertEquals(1, eventListener.getEvents().size());
    	  PortalEvent event=eventListener.getEvents().get(0);
 	      Assert.assertTrue(event.getPayload() instanceof SendReport);
    }
    
    @Test
    public void testGetChartDataLeavesOutLaterSubscriptions()
    {
        // Activated in a far-future month, so not in force this month.
        subscriptionDAO.save(new Subscription(productBundleDAO.find(2L), 1, 1, false, tenant,
                new GregorianCalendar(2099, 0, 10).getTime(), user));
        HashMap<String, Object> chartData = reportService.getChartData(user, "tenant", LocaleUtils.toLocale("en_US"));
        // The init tenant's subscription is not yet in force, so it must add no entries to the
        // spend-by-type chart.
        Assert.assertTrue(((HashMap<String, Object>) chartData.get("spendvstype")).isEmpty());
    }
}
