package service;

import com.vmops.model.AuditLog;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.AuditLogDAO;
import com.vmops.persistence.hibernate.interceptor.AuditLogInterceptor;
import com.vmops.service.AuditLogService;

import common.ServiceTestsBase;

import java.util.Date;
import java.util.List;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class AuditLogServiceTest extends ServiceTestsBase {

  @Autowired
  private AuditLogDAO auditLogDAO;

  @Autowired
  private AuditLogService auditLogService;

  @Test
  public void testGetAuditLogsByTypeId() {
    Tenant tenant = createTestTenant(accountTypeDAO.getOnDemandPostPaidAccountType());
    User user = createTestUserInTenant(tenant);
    for (int i = 0; i < 8; i++) {
      AuditLog auditLog = new AuditLog(new Date(), "test", "CreateTEST", user, tenant);
      auditLogDAO.save(auditLog);
    }
    // The tenant is new, so it has exactly the eight logs saved above.
    List<AuditLog> allLst = auditLogService.getAuditLogsByTypeId(tenant);
    Assert.assertEquals(8, allLst.size());
    // Pages start at 1. Page 1 of size 5 holds 5 entries, page 2 the remaining 3 (8 - 5).
    List<AuditLog> testLst = auditLogService.getAuditLogsByTypeId(tenant, Integer.valueOf(1),
        Integer.valueOf(5));
    Assert.assertEquals(5, testLst.size());
    testLst = auditLogService.getAuditLogsByTypeId(tenant, Integer.valueOf(2), Integer.valueOf(5));
    Assert.assertEquals(3, testLst.size());
  }

  @Test
  public void testgetLoginCount() {
    Tenant tenant = createTestTenant(accountTypeDAO.getOnDemandPostPaidAccountType());
    User user = createTestUserInTenant(tenant);
    for (int i = 0; i < 8; i++) {
      AuditLog auditLog = new AuditLog(new Date(), "Active", "CreateTEST", user, tenant);
      // Each entry's action is set to Login, the action the login count is expected to match.
      // Eight saved gives 8.
      auditLog.setAction(AuditLogInterceptor.Action.Login.name());
      auditLogDAO.save(auditLog);
    }
    Assert.assertTrue(auditLogService.getLoginCount(user.getId()) == 8);

  }
}
