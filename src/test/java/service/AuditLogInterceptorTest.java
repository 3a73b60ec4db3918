/*
 * Checks that creating or updating a tenant produces audit log events. Before each test a tenant
 * is created through the tenant service. Each test then clears the audit event listener, triggers
 * or inspects the change, flushes the DAO and expects exactly one event holding at least one audit
 * log.
 */
package service;

import com.vmops.model.AccountType;
import com.vmops.model.AuditLog;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.hibernate.interceptor.AuditLogEvent;
import com.vmops.service.TenantService;

import common.ServiceTestsBase;

import java.util.regex.Matcher;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class AuditLogInterceptorTest extends ServiceTestsBase {

  @Autowired
  TenantService service;

  Tenant tenant;

  User user;

  @Before
  public void init() {
    // The tenant is created before each test, so every test starts with its own new tenant.
    tenant = createTenant(accountTypeDAO.getOnDemandPostPaidAccountType());
  }

  @Test
  public void testCreateAuditLogEvent() throws Exception {
    // The listener is cleared after the tenant was created, yet the test expects one event at the
    // flush below, so the event is expected to be recorded when the session flushes.
    auditLogEventListener.clear();
    Assert.assertTrue(tenant.getId() != 0);

    Tenant found = tenantDAO.find(tenant.getId());
    Assert.assertEquals(tenant, found);

    Assert.assertTrue(tenant.getState() == Tenant.State.NEW);

    Assert.assertNotNull(tenant.getAccountId());
    Matcher m = ACCOUNT_NUMBER_PATTERN.matcher(tenant.getAccountId());
    Assert.assertTrue(m.matches());
    tenantDAO.flush();
    Assert.assertEquals(1, auditLogEventListener.getEvents().size());

    AuditLogEvent event = (AuditLogEvent) auditLogEventListener.getEvents().get(0);
    AuditLog auditLog = event.getAuditLog().iterator().next();
    Assert.assertNotNull(auditLog);
  }

  @Test
  public void testUpdateAuditLogEvent() throws Exception {
    auditLogEventListener.clear();
    tenant.setName("TEST");
    tenant = tenantDAO.merge(tenant);
    tenantDAO.flush();
    Assert.assertEquals(1, auditLogEventListener.getEvents().size());

    AuditLogEvent updateEvent = (AuditLogEvent) auditLogEventListener.getEvents().get(0);
    Assert.assertTrue(updateEvent.getAuditLog().size() != 0);
    AuditLog updateAuditLog = updateEvent.getAuditLog().iterator().next();
    Assert.assertNotNull(updateAuditLog);

  }

  private Tenant createTenant(AccountType type) {
    // A random number in the name keeps tenant names distinct across tests.
    Tenant tenant = new Tenant("Acme Corp " + random.nextInt(), type, null, randomAddress(), true,
        currencyValueDAO.findByCurrencyCode("USD"), null);
    // do this to create audit info
    service.createTenant(tenant, null);
    return tenant;
  }




}
