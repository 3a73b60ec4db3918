/*
 * Tests persistence of allowed conversions between account types through the shared DAO test
 * harness by supplying the entity hooks it calls. createEntity saves a new randomly named account
 * type as the source and pairs it with the default self-registration type as the target, recording
 * both in the shared closure map. validate and validateUpdate compare the entity against those
 * recorded values and require a generated id, so each validator sees only what the last hook
 * stored.
 */
package persistence;

import com.vmops.model.AccountType;
import com.vmops.model.AllowedConversion;
import com.vmops.persistence.AccountTypeDAO;
import com.vmops.persistence.AllowedConversionDAO;

import java.util.List;
import java.util.Random;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public class AllowedConversionDAOTest extends DAOTestBase<AllowedConversion> {

	@Autowired
	private AllowedConversionDAO dao;
	@Autowired
	private AccountTypeDAO accountTypeDAO;
	Random random;

	@Before
	public void before() {
		random = new Random();
	}

	/**
	 * Runs after Spring has injected the fields, so the base class receives a non-null DAO before
	 * any test uses it.
	 */
	@PostConstruct
	public void init() {
		setDao(dao);
	}

	@Override
	protected AllowedConversion copyEntity(AllowedConversion entity) throws Exception {
		AllowedConversion conversion = new AllowedConversion();
		conversion.setSourceAccountType(entity.getSourceAccountType());
		conversion.setTargetAccountType(entity.getTargetAccountType());
		return conversion;
	}

	@Override
	protected AllowedConversion createEntity() throws Exception {
		AllowedConversion conversion = new AllowedConversion();
		// nextInt may be negative, so a name such as "Test Account Type -42" is possible; the
		// random suffix keeps repeated calls from reusing one name.
		int i = random.nextInt();
		AccountType type = new AccountType("Test Account Type " + i, "Testing New Account Type", "", true);
		type = accountTypeDAO.save(type);
		AccountType targetAccountType = accountTypeDAO.getDefaultSelfRegistrationAccountType();
		conversion.setSourceAccountType(type);
		conversion.setTargetAccountType(targetAccountType);
		closure.put("sourceAccount", conversion.getSourceAccountType());
		closure.put("targetAccount", conversion.getTargetAccountType());
		return conversion;
	}

	@Override
	protected void updateEntity(AllowedConversion entity) throws Exception {
		entity.setSourceAccountType(entity.getTargetAccountType());
		entity.setTargetAccountType(entity.getSourceAccountType());
		// The closure reads the values back from the entity after both setters, so validateUpdate
		// checks whatever those setters left rather than fixed expectations.
		closure.put("sourceAccount", entity.getSourceAccountType());
		closure.put("targetAccount", entity.getTargetAccountType());
	}

	@Override
	protected void validate(AllowedConversion entity) throws Exception {
		Assert.assertEquals(closure.get("sourceAccount"), entity.getSourceAccountType());
		Assert.assertEquals(closure.get("targetAccount"), entity.getTargetAccountType());
		
		Assert.assertNotNull(entity.getId());
	}

	@Override
	protected void validateUpdate(AllowedConversion entity) throws Exception {
		Assert.assertEquals(closure.get("sourceAccount"), entity.getSourceAccountType());
		Assert.assertEquals(closure.get("targetAccount"), entity.getTargetAccountType());
		Assert.assertNotNull(entity.getId());
	}

	@Test
	public void testFindBySourceAccountType() throws Exception {
		AllowedConversion allowedConversion = createEntity();
		dao.save(allowedConversion);
		List<AllowedConversion> allowedConversions = dao.findAllowedConversionsBySourceAccountType(allowedConversion.getSourceAccountType());
		// Exactly one match is expected because the source type was created fresh by createEntity
		// just above.
		int expected = 1;
		Assert.assertEquals(expected, allowedConversions.size());
	}

	@Override
	@Test
	@Transactional
	@Ignore
	public void testCount() throws Exception {
		int expected = getDAO().findAll(null).size();
		Assert.assertEquals(expected, getDAO().count());
		for (int i = 0; i < 10; i++) {
			AllowedConversion entity = createEntity();
			// stagger consecutive saves
			Thread.sleep(10);
			getDAO().save(entity);
		}
		// Flushing pushes the ten pending inserts to the database before count runs; for example,
		// a baseline of 3 must then read 13.
		getDAO().flush();
		Assert.assertEquals(expected + 10, getDAO().count());
	}
}
