/*
 * Tests persistence of catalogs and their supported currencies through the shared DAO test
 * harness. createEntity makes a new tenant and a user as creator and builds a catalog whose name
 * carries the current date. It adds one supported currency for the currency value with id 1,
 * created by the root user. The closure map records name, description, creator, updater and the
 * expected number of supported currencies. validate checks that count, and validateUpdate checks
 * the changed description and updater.
 */
package persistence;

import com.vmops.model.Catalog;
import com.vmops.model.CurrencyValue;
import com.vmops.model.SupportedCurrency;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.AccountTypeDAO;
import com.vmops.persistence.CatalogDAO;
import com.vmops.persistence.CurrencyValueDAO;

import java.util.Date;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class CatalogDAOTest extends DAOTestBase<Catalog> {
	
	@Autowired
	private CatalogDAO dao;
	@Autowired
	private AccountTypeDAO accountTypeDAO;
	@Autowired
	private CurrencyValueDAO currencyValueDAO;
	@PostConstruct
	public void init() {
		setDao(dao);
	}

	@Override
	protected Catalog createEntity() throws Exception {
		Tenant tenant = createTestTenant(accountTypeDAO
				.getOnDemandPostPaidAccountType());
		User user = createTestUserInTenant(tenant);
		// Appending the current date varies the name between runs, but two calls within the same
		// second produce the same text.
		Catalog catalog = new Catalog("Test Catalog" + new Date(),"Test Catalog", new Date(), new Date(), user);
		CurrencyValue currencyValue = currencyValueDAO.find(1L);
		SupportedCurrency currency = new SupportedCurrency(catalog, currencyValue, getRootUser());
		catalog.getSupportedCurrencies().add(currency);
		closure.put("name", catalog.getName());
		closure.put("description", catalog.getDescription());
		closure.put("createdBy", catalog.getCreatedBy());
		closure.put("updatedBy", null);
		// Stored as an Integer so it compares equal to the int from size(), which assertEquals
		// boxes.
		closure.put("supportedCurrencies", 1);
		return catalog;
	}

	@Override
	protected Catalog copyEntity(Catalog catalog) throws Exception {
		Catalog copyCatalog = new Catalog();
		copyCatalog.setName(catalog.getName());
		copyCatalog.setDescription(catalog.getDescription());
		copyCatalog.setCreatedBy(catalog.getCreatedBy());
		copyCatalog.setUpdatedBy(catalog.getUpdatedBy());
		copyCatalog.setCatalogProductBundles(catalog.getCatalogProductBundles());
		return copyCatalog;
	}

	@Override
	protected void updateEntity(Catalog catalog) throws Exception {
		catalog.setDescription("Update Test Catalog Description");
		// The updater is the creator recorded by createEntity, so this hook relies on createEntity
		// having run earlier in the same test.
		catalog.setUpdatedBy((User) closure.get("createdBy"));
		closure.put("updatedBy", catalog.getUpdatedBy());
		closure.put("description", catalog.getDescription());
		
	}

	@Override
	protected void validate(Catalog catalog) throws Exception {
		Assert.assertEquals(closure.get("description"), catalog.getDescription());
		Assert.assertNotNull(catalog.getName());
		Assert.assertNotNull(catalog.getCreatedBy());
		Assert.assertNotNull(catalog.getSupportedCurrencies());
		Assert.assertEquals(closure.get("supportedCurrencies"), catalog.getSupportedCurrencies().size());		
	}

	@Override
	protected void validateUpdate(Catalog catalog) throws Exception {
		Assert.assertEquals(closure.get("description"), catalog.getDescription());
		Assert.assertEquals(closure.get("updatedBy"), catalog.getUpdatedBy());
		Assert.assertNotNull(catalog.getCreatedBy());
		Assert.assertNotNull(catalog.getName());
	}
	
	@Test
	public void testFindByTypeId() throws Exception {
		Catalog catalog = initializeEntity();
		Catalog findCatalog = dao.findCatalog(catalog.getId());
		Assert.assertNotNull(findCatalog);
	}
	
	@Test
	public void testMultipleCurrenciesSupport() throws Exception {
		Catalog catalog = initializeEntity();
		CurrencyValue currencyValue = currencyValueDAO.find(2L);
		SupportedCurrency currency = new SupportedCurrency(catalog, currencyValue, getRootUser());
		catalog.getSupportedCurrencies().add(currency);
		// The expected count rises from 1 to 2. The new currency is only added to the in-memory
		// collection, so the assertion below expects findCatalog to return a catalog whose
		// collection already includes it.
		closure.put("supportedCurrencies", (Integer)closure.get("supportedCurrencies") + 1);
		Catalog findCatalog = dao.findCatalog(catalog.getId());
		Assert.assertNotNull(findCatalog);
		Assert.assertNotNull(findCatalog.getSupportedCurrencies());
		Assert.assertEquals(closure.get("supportedCurrencies"), findCatalog.getSupportedCurrencies().size());
	}
}
