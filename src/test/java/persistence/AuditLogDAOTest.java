/*
 * Tests persistence of audit log entries through the shared DAO test harness. Each createEntity
 * call makes a new tenant of the on-demand post-paid account type and a user in it, builds a log
 * linking both, and records its fields in the closure map. updateEntity changes only the current
 * state. validate checks the state and that user and auditable are present, while validateUpdate
 * also requires the creation date to be unchanged.
 */
package persistence;

import com.vmops.model.AuditLog;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.AccountTypeDAO;
import com.vmops.persistence.AuditLogDAO;

import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class AuditLogDAOTest extends DAOTestBase<AuditLog> {
	@Autowired
	private AuditLogDAO dao;
	@Autowired
	private AccountTypeDAO accountTypeDAO;

	@PostConstruct
	public void init() {
		setDao(dao);
	}
	
	@Override
	protected AuditLog createEntity() throws Exception {
		Tenant tenant = createTestTenant(accountTypeDAO
				.getOnDemandPostPaidAccountType());
		User user = createTestUserInTenant(tenant);
		// The tenant is passed as the auditable object, which is what testFindByTypeId later
		// queries by.
		AuditLog auditLog = new AuditLog(new Date(), "test", "CreateTEST", user, tenant);
		closure.put("creationDate", auditLog.getCreationDate());
		closure.put("currentState", auditLog.getCurrentState());
		closure.put("action", auditLog.getAction());
		closure.put("user", auditLog.getUser());
		closure.put("auditable", auditLog.getAuditable());
		return auditLog;
	}

	@Override
	protected AuditLog copyEntity(AuditLog auditLog) throws Exception {
		return new AuditLog(auditLog.getCreationDate(), auditLog.getCurrentState(), auditLog.getAction(), auditLog.getUser(), auditLog.getAuditable());
	}

	@Override
	protected void updateEntity(AuditLog auditLog) throws Exception {
		auditLog.setCurrentState("newState");
		closure.put("creationDate", auditLog.getCreationDate());
		closure.put("currentState", auditLog.getCurrentState());
	}

	@Override
	protected void validate(AuditLog auditLog) throws Exception {
		Assert.assertEquals(closure.get("currentState"), auditLog.getCurrentState());
		Assert.assertNotNull(auditLog.getAuditable());
		Assert.assertNotNull(auditLog.getUser());
	}

	@Override
	protected void validateUpdate(AuditLog auditLog) throws Exception {
		Assert.assertEquals(closure.get("creationDate"), auditLog.getCreationDate());
		Assert.assertEquals(closure.get("currentState"), auditLog.getCurrentState());
		Assert.assertNotNull(auditLog.getUser());
		
	}
	
	@Test
	public void testFindByTypeId() throws Exception {
		AuditLog auditLog = initializeEntity();
		List<AuditLog> list = dao.findByTypeId(auditLog.getAuditable());
		Assert.assertNotNull(list);
		// One result is expected because the tenant was created for this log alone, so no other
		// entry refers to it.
		Assert.assertEquals(1, list.size());
	}
}
