/*
 * Runs the shared DAO test cycle from DAOTestBase against credit balance history records, and adds
 * a lookup by tenant. createEntity and updateEntity store the expected comment in the per-test
 * closure map. validate and validateUpdate compare the reloaded entity's comment against that
 * stored value, so each check depends on the matching create or update step having run earlier in
 * the same test.
 */
package persistence;

import com.vmops.model.CreditBalanceHistory;
import com.vmops.persistence.CreditBalanceHistoryDAO;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class CreditBalanceHistoryDAOTest extends DAOTestBase<CreditBalanceHistory>{
	
	@Autowired
	private CreditBalanceHistoryDAO dao;
	
	@PostConstruct
	public void init(){
		// Passes the injected DAO to the base class, whose tests reach it only through getDAO(),
		// so this must run after injection and before any test.
		setDao(dao);
	}
	
	@Override
	protected CreditBalanceHistory copyEntity(CreditBalanceHistory entity) throws Exception {
		// Rebuilds the record through the five-argument constructor and then copies the balance
		// and the id, because testObjectMethods requires this copy to equal the loaded original
		// and share its hash code.
		CreditBalanceHistory cbh = new CreditBalanceHistory(entity.getTenant(),entity.getCreatedAt(),entity.getCreatedBy(),entity.getComment(),entity.getPostedAmount());
		cbh.setCreditBalance(entity.getCreditBalance());
		cbh.setId(entity.getId());
		return cbh;
	}

	@Override
	protected CreditBalanceHistory createEntity() throws Exception {
		CreditBalanceHistory cbh = new CreditBalanceHistory();
		cbh.setCreatedBy(getPortalUser());
		cbh.setCreatedAt(new Date());
		cbh.setTenant(getPortalUser().getTenant());
		cbh.setPostedAmount(BigDecimal.valueOf(100.05));
		cbh.setCreditBalance(BigDecimal.valueOf(2000));
		// No comment is set here, so the stored expectation is the new entity's default comment
		// value.
		closure.put("comment", cbh.getComment());
		return cbh;
	}

	@Override
	protected void updateEntity(CreditBalanceHistory entity) throws Exception {
		entity.setComment("test comment");
		closure.put("comment", entity.getComment());
	}

	@Override
	protected void validate(CreditBalanceHistory entity) throws Exception {
		Assert.assertEquals(closure.get("comment"),entity.getComment());
	}

	@Override
	protected void validateUpdate(CreditBalanceHistory entity) throws Exception {
		Assert.assertEquals(closure.get("comment"),entity.getComment());
		Assert.assertNotNull(entity.getId());
		Assert.assertNotNull(entity.getTenant());
		Assert.assertNotNull(entity.getCreatedAt());
		Assert.assertNotNull(entity.getCreatedBy());
		Assert.assertNotNull(entity.getPostedAmount());
	}

	@Test
	public void testFindByTenant() throws Exception{
		// Saves, reloads and validates one record first, so the tenant lookup runs against a row
		// known to exist.
		CreditBalanceHistory cbh = this.initializeEntity();
		List<CreditBalanceHistory> cbhlist = dao.findByTenant(cbh.getTenant());
		Assert.assertNotNull(cbhlist);
	}
}
