/*
 * Exercises the pending change DAO. createEntity returns an unsaved payment-info change for the
 * default tenant in the waiting-for-approval state, updateEntity approves it, and the validate
 * hooks check that state. Two tests pass an invalid memo or state to the base class's
 * verifyInvalid together with the name of the constraint expected to fail. testfinds checks how
 * the approved-date and target-date lookups respond before and after the change is approved and
 * saved.
 */
package persistence;

import com.vmops.model.PendingChange;
import com.vmops.model.Tenant;
import com.vmops.persistence.PendingChangeDAO;

import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class PendingChangeDAOTest extends DAOTestBase<PendingChange> {
	@Autowired
	private PendingChangeDAO dao;
	@PostConstruct
	public void init() {
		setDao(dao);
	}

	@Override
	protected PendingChange createEntity() throws Exception {
		PendingChange pendingChange = new PendingChange();
		pendingChange.setTenant(getDefaultTenant());
		pendingChange.setChangeType(PendingChange.ChangeType.CHANGE_PAYMENT_INFO);
		pendingChange.setState(PendingChange.State.WAITING_FOR_APPROVAL);
		// A random long rendered as text gives each change different target payment info.
		pendingChange.setTargetPaymentInfo(Long.toString(random.nextLong()));
		return pendingChange;
	}
	
	@Override
	protected PendingChange copyEntity(PendingChange pendingChange) throws Exception {
		PendingChange newPendingChange = new PendingChange();
		newPendingChange.setTenant(pendingChange.getTenant());
		newPendingChange.setChangeType(pendingChange.getChangeType());
		newPendingChange.setTargetPaymentInfo(pendingChange.getTargetPaymentInfo());
		newPendingChange.setState(pendingChange.getState());
		return newPendingChange;
	}
	
	@Override
	protected void updateEntity(PendingChange pendingChange) throws Exception {
		pendingChange.setState(PendingChange.State.APPROVED);
	}
	
	@Override
	protected void validate(PendingChange pendingChange) throws Exception {
		Assert.assertEquals(pendingChange.getState(), PendingChange.State.WAITING_FOR_APPROVAL);
	}
	
	@Override
	protected void validateUpdate(PendingChange pendingChange) throws Exception {
		Assert.assertEquals(pendingChange.getState(), PendingChange.State.APPROVED);
	}
	
	@Test
	public void testMemoLength() throws Exception {
		String[] valid = { "Test" };
		StringBuilder sb = new StringBuilder();
		// The 1026-character memo built here is the over-long value expected to fail.
		for (int i = 0; i < 1026; i++) {
			sb.append('c');
		}
		// Each invalid case pairs the value with the name of the constraint that verifyInvalid
		// should see violated.
		String[][] invalid = { 
				{ sb.toString(), "Size" },  // 1026 length
		};
		String testField = "memo";
		for (String[] testcase : invalid) {
			PendingChange pendingChange = createEntity();
			pendingChange.setMemo(testcase[0]);
			this.verifyInvalid(testField, testcase[0], testcase[1], pendingChange);
		}
		for (String testcase : valid) {
			PendingChange pendingChange = createEntity();
			pendingChange.setMemo(testcase);
			// A short memo such as "Test" must pass validation.
			this.verifyValid(pendingChange, testcase);
		}
	}
	
	@Test
	public void testStateNull() throws Exception {
		PendingChange pendingChange = createEntity();
		pendingChange.setState(null);
		// A null state must be rejected by the NotNull constraint on the state field.
		this.verifyInvalid("state", null, "NotNull", pendingChange);
	}
	
	@Test
	public void testfinds() throws Exception {
		PendingChange pendingChange = createEntity();
		Tenant feedTenant = getDefaultTenant();
		Date feedDate = new Date();
		List<PendingChange> objs = null;
		// The change is still unsaved and waiting for approval, so the approved-date lookups below
		// expect no matches for the default tenant at this instant.
		Assert.assertEquals(PendingChange.State.WAITING_FOR_APPROVAL, pendingChange.getState());
		objs = dao.findAllByTenantAndApprovedDate(feedTenant, feedDate);
		Assert.assertEquals(0, objs.size());
		objs = dao.findAllByTenantAndApprovedDate(feedTenant, feedDate, PendingChange.ChangeType.CHANGE_PAYMENT_INFO);
		Assert.assertEquals(0, objs.size());
		objs = dao.findAllByTenantAndApprovedDate(feedTenant, feedDate, PendingChange.ChangeType.CHANGE_PAYMENT_INFO, null);
		Assert.assertEquals(0, objs.size());
		// With a null date, only a non-null list is required, since the count depends on what else
		// the tenant holds.
		objs = dao.findAllByTenantAndApprovedDate(feedTenant, null, PendingChange.ChangeType.CHANGE_PAYMENT_INFO, null);
		Assert.assertNotNull(objs);
		pendingChange.setState(PendingChange.State.APPROVED);
		pendingChange.setStateChangedAt(feedDate);
		pendingChange.setChangeType(PendingChange.ChangeType.CHANGE_PAYMENT_INFO);
		// Once approved, stamped with feedDate and saved, the change should match the
		// approved-date lookups for that exact date.
		dao.save(pendingChange);
		// The target-date lookup still finds nothing for feedDate, since only the state-change
		// time was set.
		objs = dao.findAllByTenantAndTargetDate(feedTenant, feedDate);
		Assert.assertEquals(0, objs.size());
		objs = dao.findAllByTenantAndTargetDate(feedTenant, null);
		Assert.assertNotNull(objs);
		Assert.assertEquals(PendingChange.State.APPROVED, pendingChange.getState());
		objs = dao.findAllByTenantAndApprovedDate(feedTenant, feedDate);
		// Each form of the approved-date lookup now returns exactly the one saved change.
		Assert.assertEquals(1, objs.size());
		objs = dao.findAllByTenantAndApprovedDate(feedTenant, feedDate, PendingChange.ChangeType.CHANGE_PAYMENT_INFO);
		Assert.assertEquals(1, objs.size());
		objs = dao.findAllByTenantAndApprovedDate(feedTenant, feedDate, PendingChange.ChangeType.CHANGE_PAYMENT_INFO, null);
		Assert.assertEquals(1, objs.size());
		objs = dao.findAllByTenantAndApprovedDate(feedTenant, null, PendingChange.ChangeType.CHANGE_PAYMENT_INFO, null);
		Assert.assertNotNull(objs);
	}
}
