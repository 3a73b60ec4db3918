/*
 * Exercises the entitlement DAO through the DAOTestBase hooks. createEntity saves a new product, a
 * bundle and an entitlement. updateEntity changes the included units, and validate and
 * validateUpdate compare the entity with the value kept in the inherited closure map. The "units"
 * entry in that map links each create or update step to its check, so any hook that changes
 * included units must also update it. testFindFunctions runs each finder against an initialized
 * entitlement.
 */
package persistence;

import com.vmops.model.Entitlement;
import com.vmops.model.Product;
import com.vmops.model.ProductBundle;
import com.vmops.model.ProductType;
import com.vmops.persistence.EntitlementDAO;
import com.vmops.persistence.ProductBundleDAO;
import com.vmops.persistence.ProductDAO;
import com.vmops.persistence.ProductTypeDAO;
import com.vmops.persistence.SearchParams;

import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class EntitlementDAOTest extends DAOTestBase<Entitlement> {
	@Autowired
	private EntitlementDAO dao;

    @Autowired
    private ProductBundleDAO pbdao;
	
    @Autowired
    private ProductTypeDAO ptypedao;
    
    @Autowired
    private ProductDAO productdao;
    
	@PostConstruct
	public void init() {
		// The base class works against GenericDAO, so the typed DAO is handed over
		// once injection has finished.
		setDao(dao);
	}

	@Override
	protected Entitlement copyEntity(Entitlement entity) throws Exception {
		Entitlement e = new Entitlement();
		//Feed individual Data members
		e.setCreatedAt(entity.getCreatedAt());
		e.setCreatedBy(entity.getCreatedBy());
		e.setEndDate(entity.getEndDate());
		e.setIncludedUnits(entity.getIncludedUnits());
		e.setProduct(entity.getProduct());
		e.setProductBundle(entity.getProductBundle());
		e.setStartDate(entity.getStartDate());
		e.setUpdatedAt(entity.getUpdatedAt());
		e.setUpdatedBy(entity.getUpdatedBy());
		return e;
	}

	@Override
	protected Entitlement createEntity() throws Exception {
	       //Create Entitlement object
		ProductType ptype = ptypedao.find("1");
		Product created = new Product();
		// A random long as the name keeps products from separate runs distinct.
		created.setName(Long.toString(random.nextLong()));
		created.setProductType(ptype);
		created.setCreatedBy(getRootUser());
		created.setUpdatedBy(getRootUser());
		productdao.save(created);
		
		Entitlement e = new Entitlement();
			//Feed individual Data members
		e.setCreatedAt(new Date());
		e.setCreatedBy(getPortalUser());
		// No start date is set, and the end date is the moment of creation.
		e.setEndDate(new Date());
		e.setIncludedUnits(20);
		e.setProduct(created);
		
        ProductBundle pb = new ProductBundle("Test","Test", " ", new Date(), new Date(), getPortalUser());
        pbdao.save(pb);
		e.setProductBundle(pb);
		e.setUpdatedBy(getPortalUser());
		
		dao.save(e);
		// Recorded for validate, so it must stay equal to the 20 passed to setIncludedUnits above.
		closure.put("units", 20);
		return e;
	}

	@Override
	protected void updateEntity(Entitlement entity) throws Exception {
		entity.setIncludedUnits(40);
		// Keeps the expected value in step with the update, so validateUpdate checks for 40 rather
		// than 20.
		closure.put("units",40);
		
	}

	@Override
	protected void validate(Entitlement entity) throws Exception {
	       Assert.assertEquals(closure.get("units"), entity.getIncludedUnits());		
	}

	@Override
	protected void validateUpdate(Entitlement entity) throws Exception {
	       Assert.assertEquals(closure.get("units"), entity.getIncludedUnits());
	}
	
	@Test
	public void testFindFunctions() throws Exception{
		Entitlement e = initializeEntity();

		List<Entitlement> le  = dao.findAllByBundle(e.getProductBundle());
		Assert.assertNotNull(le);
		
		le = dao.findByProductIdForEffectiveDate(e.getProduct().getId(), new Date());
		Assert.assertNotNull(le);
		// Only the product lookup checks that the entitlement is in the result; the other finders
		// are checked only for a non-null result.
		Assert.assertTrue(le.contains(e));

		le = dao.findByBundleForEffectiveDate(e.getProductBundle(), new Date());
		Assert.assertNotNull(le);		

		Entitlement found = dao.findByProductAndBundleForEffectiveDate(e.getProduct(), e.getProductBundle(), new Date());
		Assert.assertNotNull(found);
		
		le = dao.findByBundleForEffectiveDate(e.getProductBundle(), new Date(), new SearchParams());
		Assert.assertNotNull(le);

	}


}
