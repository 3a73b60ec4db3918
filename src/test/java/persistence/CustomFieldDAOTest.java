/*
 * Runs the shared DAO test cycle for custom fields owned by the portal user, and adds one test of
 * the DAO's lookups by prefix, owner, name and encrypted value. The field name is the value
 * carried through the closure map: createEntity stores the random name, updateEntity replaces it
 * with a fixed one, and both validate methods compare the reloaded entity against it.
 */
package persistence;

import com.vmops.model.CustomField;
import com.vmops.model.Customizable;
import com.vmops.persistence.CustomFieldDAO;

import java.util.List;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class CustomFieldDAOTest extends DAOTestBase<CustomField>{
	@Autowired
	private CustomFieldDAO dao;
	
	@PostConstruct
	public void init(){
		setDao(dao);
	}

	@Override
	protected CustomField copyEntity(CustomField entity) throws Exception {
		// Builds the copy from prefix, name, value and owner only; the id is left unset.
		return new CustomField(entity.getPrefix(),entity.getName(),entity.getValue(),entity.getCustomizable());
	}

	@Override
	protected CustomField createEntity() throws Exception {
		// Prefix, name and value each get their own random int, which may be negative, so entities
		// created in one test usually differ; the portal user is passed as the owner.
		CustomField cf = new CustomField("Test" + random.nextInt(),"Test" + random.nextInt(), "Test" + random.nextInt(),getPortalUser());
		closure.put("name", cf.getName());
		return cf;
	}

	@Override
	protected void updateEntity(CustomField entity) throws Exception {
		entity.setName("New Test");
		closure.put("name", entity.getName());
	}

	@Override
	protected void validate(CustomField entity) throws Exception {
		Assert.assertEquals(closure.get("name"),entity.getName());
	}

	@Override
	protected void validateUpdate(CustomField entity) throws Exception {
		Assert.assertEquals(closure.get("name"),entity.getName());
	}
	@Test
	public void testFindAllCustomFields() throws Exception{
		// Works on the saved and reloaded field, so every lookup below queries data that is known
		// to be stored.
		CustomField cf = initializeEntity();
		List<CustomField> lcf = dao.findAllCustomFieldsByPrefix(cf.getPrefix());
		Assert.assertNotNull(lcf);
		lcf = dao.findAllCustomFieldsByPrefix(cf.getPrefix(),cf.getCustomizable());
		Assert.assertNotNull(lcf);
		lcf = dao.findAllCustomFieldsForCustomizableObject(cf.getCustomizable());
		Assert.assertNotNull(lcf);
		CustomField cfd = dao.findCustomFieldByName(cf.getName(),cf.getCustomizable());
		Assert.assertNotNull(cfd);
		// Looks up the owner from the field name and the encrypted value read back from the
		// reloaded entity.
		Customizable c = dao.findCustomizableByFieldName(cf.getName(),cf.getValueCrypted());
		Assert.assertNotNull(c);
	}
}
