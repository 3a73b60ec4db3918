/*
 * Tests querying audit logs through the audit log service. Two tests save eight logs for a fresh
 * tenant and user, then check paging of logs by tenant and the login count for the user. The third
 * commits a tenant creation and an update in separate new transactions and reads the tenant's
 * logs. It then deletes the committed rows and checks that the logged actions are exactly Create
 * and Update.
 */
package service;

import com.vmops.model.AuditLog;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.AuditLogDAO;
import com.vmops.persistence.hibernate.interceptor.AuditLogInterceptor;
import com.vmops.service.AuditLogService;
import com.vmops.service.TenantService;

import common.ServiceTestsBase;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.acls.domain.ObjectIdentityImpl;
import org.springframework.security.acls.model.MutableAclService;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

public class AuditLogServiceTest extends ServiceTestsBase {

  @Autowired
  private AuditLogDAO auditLogDAO;

  @Autowired
  private AuditLogService auditLogService;

  @Autowired
  private TenantService tenantService;

  @Autowired
  private MutableAclService mutableAclService;

  @Autowired
  private PlatformTransactionManager transactionManager;

  @Test
  public void testGetAuditLogsByTypeId() {
    Tenant tenant = createTestTenant(accountTypeDAO.getOnDemandPostPaidAccountType());
    User user = createTestUserInTenant(tenant);
    for (int i = 0; i < 8; i++) {
      AuditLog auditLog = new AuditLog(new Date(), "test", "CreateTEST", user, tenant);
      auditLogDAO.save(auditLog);
    }
    List<AuditLog> allLst = auditLogService.getAuditLogsByTypeId(tenant);
    Assert.assertEquals(8, allLst.size());
    // Page 1 with size 5 holds five of the eight logs and page 2 holds the remaining three, so
    // pages are numbered from 1.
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
      // Each log's action is set to the Login name of the interceptor's action enum, and the count
      // below expects all eight to be tallied.
      auditLog.setAction(AuditLogInterceptor.Action.Login.name());
      auditLogDAO.save(auditLog);
    }
    Assert.assertTrue(auditLogService.getLoginCount(user.getId()) == 8);

  }

  @Test
  public void testAuditLogsStoredAfterCommit() {
    // This tenant is saved by the service inside committed transactions rather than the test's
    // own, so its rows stay after the test unless removed explicitly.
    final Tenant tenant = new Tenant("Quillon Energy", accountTypeDAO.getOnDemandPostPaidAccountType(), getRootUser(),
        randomAddress(), true, currencyValueDAO.findByCurrencyCode("USD"), getPortalUser());
    // Entries are stored only after a commit, so the changes run in transactions of their own.
    TransactionTemplate template = new TransactionTemplate(transactionManager);
    // REQUIRES_NEW suspends any surrounding transaction, so each execute commits on its own.
    template.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    template.execute(new TransactionCallbackWithoutResult() {
      @Override
      protected void doInTransactionWithoutResult(TransactionStatus status) {
        tenantService.createTenant(tenant, null);
      }
    });
    // Changing the name between the two commits gives the second save an update to log.
    tenant.setName("Quillon Energy Ltd");
    template.execute(new TransactionCallbackWithoutResult() {
      @Override
      protected void doInTransactionWithoutResult(TransactionStatus status) {
        tenantService.save(tenant);
      }
    });
    // Reads the entries, then removes all that was committed, leaving the seed data as it was.
    List<AuditLog> logs = template.execute(new TransactionCallback<List<AuditLog>>() {
      @Override
      public List<AuditLog> doInTransaction(TransactionStatus status) {
        List<AuditLog> found = auditLogService.getAuditLogsByTypeId(tenant);
        // The tenant's ACL is removed together with its children, then its audit logs, the tenant
        // row and finally its address, in that order.
        mutableAclService.deleteAcl(new ObjectIdentityImpl(tenant), true);
        simpleJdbcTemplate.update("delete from audit_logs where auditable_type = ? and auditable_id = ?", "Tenant",
            tenant.getId());
        simpleJdbcTemplate.update("delete from tenants where id = ?", tenant.getId());
        simpleJdbcTemplate.update("delete from addresses where id = ?", tenant.getAddress().getId());
        return found;
      }
    });
    Set<String> actions = new HashSet<String>();
    for (AuditLog log : logs) {
      actions.add(log.getAction());
    }
    // Comparing sets ignores how many logs share an action and the order in which they came back.
    Assert.assertEquals(new HashSet<String>(Arrays.asList("Create", "Update")), actions);
  }
}
