/*
 * Integration tests drive the product service against a database seeded with fixture data, using
 * Spring-injected services and DAOs plus further DAOs and user helpers inherited from
 * ServiceTestsBase. Most tests either read fixture rows by fixed ids and assert on their counts,
 * prices or types, or first persist fresh product types, products, catalogs, channels and charges
 * through the DAOs and then ask the service to find or change them. Private helpers build a
 * bundle, a channel bound to a new catalog, and an ISO-based product, so the charge tests share
 * one setup path. The three entity fields carry nothing from one test to another, because every
 * test that reads one assigns it first.
 */
package service;

import com.vmops.internal.service.ActorService;
import com.vmops.model.Catalog;
import com.vmops.model.CatalogProductBundle;
import com.vmops.model.Channel;
import com.vmops.model.ChargeRevision;
import com.vmops.model.CurrencyValue;
import com.vmops.model.MediationStrategyParams;
import com.vmops.model.Product;
import com.vmops.model.ProductBundle;
import com.vmops.model.ProductCharge;
import com.vmops.model.ProductItem;
import com.vmops.model.ProductType;
import com.vmops.model.RateCard;
import com.vmops.model.RateCardCharge;
import com.vmops.model.RateCardComponent;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.CatalogDAO;
import com.vmops.persistence.CatalogProductBundleDAO;
import com.vmops.persistence.ChargeRecurrenceFrequencyDAO;
import com.vmops.persistence.ChargeRevisionDAO;
import com.vmops.persistence.ProductBundleDAO;
import com.vmops.persistence.ProductChargeDAO;
import com.vmops.persistence.ProductDAO;
import com.vmops.persistence.ProductItemDAO;
import com.vmops.persistence.ProductTypeDAO;
import com.vmops.persistence.RateCardChargeDAO;
import com.vmops.service.ChannelService;
import com.vmops.service.ProductService;
import com.vmops.service.UserService;
import com.vmops.utils.DateUtils;

import common.ServiceTestsBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

import org.junit.Ignore;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class ProductServiceTest extends ServiceTestsBase {
	@Autowired
	private ProductService service;
	@Autowired
	private ActorService actorService;
	@Autowired
	private ChannelService channelService;
	@Autowired
	private UserService userService;
	@Autowired
	private CatalogDAO catalogDAO;
	@Autowired
	private ProductBundleDAO productBundleDAO;
	@Autowired
	private ProductItemDAO productItemDAO;
	@Autowired
	RateCardChargeDAO rateCardChargeDAO;
	@Autowired
	private ProductTypeDAO ptypedao;
	@Autowired
	CatalogProductBundleDAO catalogProductBundleDAO;
	@Autowired
	private ProductDAO productdao;
	@Autowired
	ChargeRecurrenceFrequencyDAO chargerecurrencefrequencyDAO;
	@Autowired
	ChargeRevisionDAO chargeRevisionDAO;
	@Autowired
	private ProductChargeDAO productChargeDAO;

	/**
	 * Working objects for the charge and clone tests; each test that touches one creates a new
	 * instance before use, so test order does not matter.
	 */
	private RateCardCharge rateCardCharge;
	private ProductCharge productCharge;
	private CatalogProductBundle catalogProductBundle;
	/**
	 * Persists a bundle with a fixed code and name, two timestamps both taken as now, and the
	 * current actor. The result comes from merge, so callers use the returned instance rather than
	 * the one built here.
	 */
	private ProductBundle createTestBundle() {
		String bundleCode = "JTB001";
		String bundleName = "JUnit Test bundleName";

		ProductBundle bundle = new ProductBundle(bundleName, "JUnit Test bundle to locate by name",
				"", Calendar.getInstance().getTime(), Calendar.getInstance()
				.getTime(), actorService.getActor());
		bundle.setCode(bundleCode);

		return this.productBundleDAO.merge(bundle);
	}
	@Test
	public void testListProducts() {
		List<Product> list = service.listProducts();
		Assert.assertNotNull(list);
		Assert.assertTrue(!list.isEmpty());
		// The page size is one less than the full count, so paging really trims the result; with a
		// single product it stays 1. Example: 5 products gives a size of 4, and page 1 must then
		// return exactly 4.
		int size= (list.size() > 1 ? list.size() - 1 : 1);
		list = service.listProducts(1, size);
		Assert.assertNotNull(list);
		Assert.assertEquals(size, list.size());
	}

	@Test
	public void testlocateProductByItem() {
		// The fixture must tie product type 9 and item "-1" to product 16, so the lookup by item
		// and the lookup by id return equal products.
		ProductType productType = service.locateProductTypeById("9");
		Product product = service.locateProductByItem(productType, "-1");
		Assert.assertNotNull(product);
		Product found = service.locateProductById("16");
		Assert.assertEquals(product, found);
	}

	@Test
	public void testLocateTemplateGroupByItem() {
		// Items "2004" and "2009" must resolve to template-based products 21 and 17, item "2012"
		// to ISO-based product 20, and "3004" to nothing.
		Product expected = service.locateTemplateGroupByItem("2004");
		Assert.assertTrue(expected.getProductType().isTemplateBased());
		Assert.assertEquals(expected.getId(), new Long(21));
		expected = service.locateTemplateGroupByItem("2009");
		Assert.assertTrue(expected.getProductType().isTemplateBased());
		Assert.assertEquals(expected.getId(), new Long(17));
		expected = service.locateTemplateGroupByItem("2012");
		Assert.assertTrue(expected.getProductType().isIsoBased());
		Assert.assertEquals(expected.getId(), new Long(20));
		expected = service.locateTemplateGroupByItem("3004");
		Assert.assertNull(expected);
		// Adds a new template group whose only item is "-1". After that, "3003", which has no item
		// of its own, is expected to resolve to this new product.
		ProductType type = service.locateProductTypeByName("TEMPLATE_GROUP");
		Product newProd = new Product(type, "UserTEMPLATEGroup",
				"UserTEMPLATEGroup", "JUserTEMPLATEGroup", "", null, null,
				actorService.getActor());
		// The product is saved first because the item is built from the returned, persisted
		// product.
		Product retProd = productdao.save(newProd);
		ProductItem productItem = new ProductItem(retProd, "-1");
		productItemDAO.save(productItem);
		expected = service.locateTemplateGroupByItem("3003");
		Assert.assertTrue(expected.getProductType().isTemplateBased());
		Assert.assertEquals(expected.getId(), newProd.getId());

	}

	@Test
	public void testSave() {
		ProductType type = service.locateProductTypeByName("RUNNING_VM");

		Product newProd = new Product(type, "JUNIT Product", "JUNIT TEst",
				"JUNIT TEst", "", null, null, actorService.getActor());

		// Saving must hand back a product equal to the one passed in.
		Product retProd = service.save(newProd);

		Assert.assertEquals(newProd, retProd);
	}

	@Test
	public void testLocateProductById() {

		Product productFirst = service.locateProductById("12");

		Assert.assertNotNull(productFirst);

		Assert.assertTrue(productFirst.getId() == 12);

		// A non-numeric id must give null rather than a product.
		Product productFailed = service.locateProductById("UNIT");

		Assert.assertNull(productFailed);
	}

	@Test
	public void testUpdateProduct() {
		ProductType type = service.locateProductTypeByName("RUNNING_VM");

		Product newProd = new Product(type, "JUNIT Product", "JUNIT TEst",
				"JUNIT TEst", "", null, null, actorService.getActor());

		// The product is persisted before its code changes, so updateProduct works on a stored row
		// and must return the new code.
		service.save(newProd);

		newProd.setCode("JUNITUPDATEDCODE");

		Product retProd = service.updateProduct(newProd);

		Assert.assertEquals(newProd.getCode(), retProd.getCode());
	}

	@Test
	public void testUpdateProductsSortOrder() {

		List<Product> list = service.listProducts();

		int size = list.size();

		Long[] sortOrderPrev = new Long[size];

		Long[] sortOrderNew = new Long[size];

		// newOrder[i] holds the id of the product at the mirrored position. Example: ids listed as
		// [4, 7, 9] give ["9", "7", "4"], and sortOrderNew mirrors the old sort values the same
		// way.
		String[] newOrder = new String[size];

		for (int i = 0; i < size; i++) {
			sortOrderPrev[i] = list.get(i).getSortOrder();

			sortOrderNew[size - i - 1] = sortOrderPrev[i];

			newOrder[i] = (list.get(size - i - 1).getId() + "");

		}

		// The service takes the ids in their new display order and rewrites the sort values from
		// that sequence.
		service.updateProductsSortOrder(newOrder);

		List<Product> listNewOrder = service.listProducts();

		// The loop indexes the first listing with the old size, so both listings must hold the
		// same products. The new listing must be the exact reverse of the first.
		for (int i = 0; i < listNewOrder.size(); i++) {

			Assert.assertEquals(list.get(i), listNewOrder.get(size - i - 1));
		}
	}

	@Test
	public void testRemoveProductById() {

		ProductType type = service.locateProductTypeByName("RUNNING_VM");

		// The located type is saved again before a new product refers to it.
		ptypedao.save(type);

		Product newProd = new Product(type, "UserTEMPLATEGroup",
				"UserTEMPLATEGroup", "JUserTEMPLATEGroup", "", null, null,
				actorService.getActor());

		productdao.save(newProd);

		// Removal must report success and stamp a removal time and remover on this same instance,
		// which the next two assertions read back.
		Assert.assertTrue(service.removeProductById(newProd.getId().toString()));

		Assert.assertNotNull(newProd.getRemoved());

		Assert.assertNotNull(newProd.getRemovedBy());

		// An id that is not in the fixture may either return false or throw; the empty catch
		// accepts both outcomes.
		try {

			Assert.assertFalse(service.removeProductById("121212"));
		} catch (Exception e) {
		}
	}

	@Test
	public void testListCatalogs() {

		Tenant tenant = createTestTenant(accountTypeDAO
				.getDefaultRegistrationAccountType());

		// The new user's source channel is the default service-provider channel, and the user is
		// saved so the service sees that channel when it filters catalogs.
		User user = createTestUserInTenant(tenant);

		user.setSourceChannel(channelService.getDefaultServiceProviderChannel());

		userService.save(user);

		List<Catalog> listCat = service.listCatalogs(user);

		// Every catalog listed for this user must belong to the user's own source channel. An
		// empty list passes the loop.
		for (Catalog cat : listCat) {
			Assert.assertTrue(cat.getChannel().equals(user.getSourceChannel()));
			
		}

		List<Catalog> listCatRoot = service.listCatalogs(getRootUser());

		Assert.assertNotNull(listCatRoot);

		// The root user's catalogs are paged the same way as in testListProducts: one fewer than
		// the full count, with a minimum of 1.
		int size= (listCatRoot.size() > 1 ? listCatRoot.size() - 1 : 1);
		
		listCatRoot = service.listCatalogs(getRootUser(), 1, size);

		Assert.assertNotNull(listCatRoot);

		Assert.assertEquals(size, listCatRoot.size());

	}

	@Test
	public void testLocateProductTypeById() {

		// Type "2" exists in the fixture; "222" does not, and its lookup must yield null.
		ProductType type = service.locateProductTypeById("2");

		Assert.assertNotNull(type);

		ProductType typeFailed = service.locateProductTypeById("222");

		Assert.assertNull(typeFailed);
	}

	@Test
	public void testLocateProductTypeByName() {

		ProductType type = service.locateProductTypeByName("RUNNING_VM");

		Assert.assertNotNull(type);

		ProductType typeFailed = service.locateProductTypeById("Failed");

		Assert.assertNull(typeFailed);

	}

	@Test
	public void testLocateCatalogById() {

		// Catalog 1 must be found with id 1, and catalog "1234" must be absent.
		Catalog cat = service.locateCatalogById("1");

		Assert.assertNotNull(cat);

		Assert.assertEquals("NOT EQUAL", 1, cat.getId().longValue());

		Catalog catFailed = service.locateCatalogById("1234");

		Assert.assertNull(catFailed);

	}

	@Test
	public void testGetTemplateISOGroupProducts() {
		Tenant tenant = createTestTenant(accountTypeDAO
				.getDefaultRegistrationAccountType());
		// The tenant's source channel is set before the query, which passes null as its second
		// argument. Both the template and the ISO group listings must be non-empty.
		tenant.setSourceChannel(channelService.getDefaultServiceProviderChannel());

		List<Product> listTG = service.getTemplateISOGroupProducts(tenant,
				null, "TEMPLATE_GROUP");
		Assert.assertNotNull(listTG);
		Assert.assertTrue(!listTG.isEmpty());

		List<Product> listIG = service.getTemplateISOGroupProducts(tenant,
				null, "ISO_GROUP");
		Assert.assertNotNull(listIG);
		Assert.assertTrue(!listIG.isEmpty());

	}

	@Test
	public void testAllowAddingUserDefinedTemplateGroups() {

		// With the fixture data, the service must refuse user-defined template groups.
		boolean result = service.allowAddingUserDefinedTemplateGroups();

		Assert.assertFalse(result);

	}

	@Test
	public void testLocateProductTypeByBaseType() {
		// Asking by base type must return a type whose own base-type check agrees.
		ProductType type = service.locateProductTypeByBaseType(ProductType.BaseType.SO_BASED);
		Assert.assertTrue(type.isSoBased());
	}
	
	@Test
	public void testLocateProductTypeByDynamic() {
		List<ProductType> all = service.listAllProductTypes();
		List<ProductType> dynamic = service.listProductTypes(true);
		List<ProductType> nonDynamic = service.listProductTypes(false);
		
		Assert.assertEquals(all.size(), dynamic.size() + nonDynamic.size());
	}
	@Test
	public void testRemoveCatalogById() {

		// Removing catalog 1 must report success.
		boolean result = service.removeCatalogById("1");

		Assert.assertTrue(result);

	}
	
	@Test
	@Ignore
	public void saveRateCardComponent() {
		// Ignored: builds a component tied to the rate card of bundle 1, then neither saves it nor
		// asserts anything.
		RateCardComponent rateCardComponent = new RateCardComponent();
		rateCardComponent.setDescription("JUNIT");

		RateCard rateCard = productBundleDAO.find(1L).getRateCard();
		rateCardComponent.setRateCard(rateCard);
		
	}
	
	@Test
	public void testsaveRateCardCharge() {
		CurrencyValue currencyValue = this.currencyValueDAO
				.find(1L);

		BigDecimal price = BigDecimal.valueOf(100L);
		
		// The test sets only currency, creation time and price, so the non-null created-by and
		// updated-by checks show that save fills in the audit users.
		rateCardCharge = new RateCardCharge();
		rateCardCharge.setCurrencyValue(currencyValue);
		rateCardCharge.setCreatedAt(new Date());
		rateCardCharge.setPrice(price);
		service.save(rateCardCharge);
		Assert.assertNotNull(rateCardCharge.getCreatedBy());
		Assert.assertNotNull(rateCardCharge.getUpdatedBy());
	}
	
	@Test
	public void testsaveProductCharge() {
		CurrencyValue currencyValue = this.currencyValueDAO
				.find(1L);

		BigDecimal price = BigDecimal.valueOf(100L);
		
		// The same audit-user check as for rate card charges, here for a product charge that has
		// no product or catalog set.
		productCharge = new ProductCharge();
		productCharge.setCurrencyValue(currencyValue);
		productCharge.setPrice(price);
		productCharge.setCreatedAt(new Date());
		service.save(productCharge);
		Assert.assertNotNull(productCharge.getCreatedBy());
		Assert.assertNotNull(productCharge.getUpdatedBy());
	}
	
	@Test
	public void testaddChannelToCatalog(){
		// Appending the current date gives each run a new catalog name.
		Catalog catalog = new Catalog("Test Catalog" + new Date(),
	    		"Test Catalog", new Date(), new Date(), getPortalUser());
	    catalogDAO.save(catalog);
	    
	    Channel channel = new Channel("test", Channel.ChannelType.CHANNEL);
	    // The channel is persisted first so the service can resolve it from its param and attach
	    // it to the given catalog, which must then report a channel.
	    channelDAO.save(channel);
	    service.addChannelToCatalog(channel.getParam(), catalog);
	    Assert.assertNotNull(catalog.getChannel());
	       
	}

	@Test
	public void testclone() {
		// The source catalog gets one persisted bundle link, and the same link is also put into
		// its in-memory set, because clone reads that set rather than reloading it.
		ProductBundle bundle = createTestBundle();
		
		Catalog catalog = new Catalog("Test Catalog" + new Date(),
	    		"Test Catalog", new Date(), new Date(), getPortalUser());
	    catalogDAO.save(catalog);
	    
	    Catalog catalogToClone = new Catalog("Test Junit Catalog" + new Date(),
	    		"Test Junit Catalog", new Date(), new Date(), getPortalUser());
	    catalogDAO.save(catalogToClone);
	    
	    catalogProductBundle = new CatalogProductBundle();
	    
	    catalogProductBundle.setCatalog(catalogToClone);
	    catalogProductBundle.setCreatedBy(getPortalUser());
	    catalogProductBundle.setProductBundle(bundle);
	    catalogProductBundleDAO.save(catalogProductBundle);
	    
	    Set<CatalogProductBundle> catalogProductBundles = new HashSet<CatalogProductBundle>();
	    catalogProductBundles.add(catalogProductBundle);
	    
	    catalogToClone.setCatalogProductBundles(catalogProductBundles);
	    
	    // After cloning, the first catalog, which started with no bundles, must expose a bundle
	    // collection.
	    Assert.assertNotNull(service.clone(catalog,catalogToClone));
	    Assert.assertNotNull(catalog.getCatalogProductBundles());
	    
	}
	
	@Test
	public void testupdateCatalog(){
		Catalog catalog = new Catalog("Test Catalog" + new Date(),
	    		"Test Catalog", new Date(),new Date(), getPortalUser());
	    
		catalogDAO.save(catalog);
		
		// The description changes on the saved catalog, and updateCatalog must keep that change on
		// the same object.
		catalog.setDescription("CHANGE JUNIT DESCRIPTION TEST");
		
		service.updateCatalog(catalog);
		
		Assert.assertEquals(catalog.getDescription(),new String("CHANGE JUNIT DESCRIPTION TEST"));
	}
	
	@Test
	public void testlistProductsByProductType(){
		ProductType type = service.locateProductTypeByName("RUNNING_VM");
		
		// The product saved next is of this type, so the listing by type must include at least
		// that product.
		ptypedao.save(type);
		
		Product newProd = new Product(type, "UserTEMPLATEGroup",
				"UserTEMPLATEGroup", "JUserTEMPLATEGroup", "", null, null,
				actorService.getActor());

		productdao.save(newProd);
		
		List<Product> list = service.listProductsByProductType(type);
		
		Assert.assertNotNull(list);
		
		Assert.assertTrue(list.size() > 0);
	}
	
	@Test
	public void testgetHypervisorProducts(){
		// A new hypervisor-based type reuses the name RUNNING_VM. The product saved on it makes
		// sure getHypervisorProducts has at least one match.
		ProductType type = new ProductType();
		
		type.setBaseType(ProductType.BaseType.HYPERVISOR_BASED);
		type.setName("RUNNING_VM");
		ptypedao.save(type);
		
		Product newProd = new Product(type, "UserTEMPLATEGroup",
				"UserTEMPLATEGroup", "JUserTEMPLATEGroup", "", null, null,
				actorService.getActor());

		productdao.save(newProd);
		
		List<Product> list = service.getHypervisorProducts();
		
		Assert.assertNotNull(list);
		
		Assert.assertTrue(list.size() >0);
		
	}
	
	@Test
	@Ignore
	public void testrefreshCatalog(){
		// Ignored: changes only the description, then compares that text against the catalog name
		// after the refresh.
		Catalog catalog = new Catalog("Test Catalog" + new Date(),
	    		"Test Catalog", new Date(),new Date(), getPortalUser());
	    
		catalogDAO.save(catalog);
		
		catalog.setDescription("CHANGE TEST DESCRIPTION");
		
		service.refreshCatalog(catalog);
		
		Assert.assertEquals(catalog.getName(),new String("CHANGE TEST DESCRIPTION"));
		
	}
	
	@Test
	public void testlocateProductByCode(){
		ProductType type = new ProductType();
		
		type.setBaseType(ProductType.BaseType.HYPERVISOR_BASED);
		type.setName("RUNNING_VM");
		ptypedao.save(type);
		
		Product newProd = new Product(type, "UserTEMPLATEGroup",
				"UserTEMPLATEGroup", "JUserTEMPLATEGroup", "", null, null,
				actorService.getActor());
		
		// The code is set before saving, so the lookup by that code must return the same product.
		newProd.setCode("TESTCODE");
		
		productdao.save(newProd);
		
		Product product = service.locateProductByCode(newProd.getCode()); 
		
		Assert.assertEquals(product, newProd);
		
	}
	
	@Test
	public void testfindProductByComponent() throws Exception{
		Product product = service.locateProductById("8");
		
		// Product 8's type, together with the CTAG discriminator and the value "KVM", must bring
		// back a product named KVM as the first match.
		List<Product> products=service.findProductByComponent(product.getProductType(), MediationStrategyParams.TargetDescriminatorIdentifier.CTAG, "KVM");
		
		Assert.assertTrue(products.get(0).getName().equals("KVM"));
	}
	
	@Test
	public void testcreateProduct(){
		ProductType type = new ProductType();
		
		type.setBaseType(ProductType.BaseType.HYPERVISOR_BASED);
		type.setName("RUNNING_VM");
		ptypedao.save(type);
		
		Product newProd = new Product(type, "UserTEMPLATEGroup",
				"UserTEMPLATEGroup", "JUserTEMPLATEGroup", "", null, null,
				actorService.getActor());
		
		// createProduct must stamp both audit users on the passed-in product.
		service.createProduct(newProd);
		
		Assert.assertNotNull(newProd.getUpdatedBy());
		
		Assert.assertNotNull(newProd.getCreatedBy());
		
	}
	
	@Test   
	public void testgetProductsCount(){
		ProductType type = new ProductType();
		
		type.setBaseType(ProductType.BaseType.HYPERVISOR_BASED);
		type.setName("RUNNING_VM");
		ptypedao.save(type);
		
		Product newProd = new Product(type, "UserTEMPLATEGroup",
				"UserTEMPLATEGroup", "JUserTEMPLATEGroup", "", null, null,
				actorService.getActor());
		
		// With at least this product saved, the total count must be positive.
		service.save(newProd);
		
		int count = service.getProductsCount();
		
		Assert.assertTrue(count > 0);
		
	}
	
	@Test   
	public void testgetProductsCountByProdNamePattern(){
		ProductType type = new ProductType();
		
		type.setBaseType(ProductType.BaseType.HYPERVISOR_BASED);
		type.setName("RUNNING_VM");
		ptypedao.save(type);
		
		Product newProd = new Product(type, "UserTEMPLATEGroup",
				"UserTEMPLATEGroup", "JUserTEMPLATEGroup", "", null, null,
				actorService.getActor());
		
		service.save(newProd);
		
		// The product's full name is used as the pattern, so at least this product must match.
		int count = service.getProductsCount(newProd.getName());
		
		Assert.assertTrue(count > 0);
		
	}
	
	@Test   
	public void testallowAddingUserDefinedISOGroups(){
		ProductType type = new ProductType();
		
		type.setBaseType(ProductType.BaseType.ISO_BASED);
		type.setName("ISO_GROUP");
		ptypedao.save(type);
		
		Product newProd = new Product(type, "UserTEMPLATEGroup",
				"UserTEMPLATEGroup", "JUserTEMPLATEGroup", "", null, null,
				actorService.getActor());
		
		productdao.save(newProd);
		// Even with a new ISO group that owns item "1", the service must still refuse user-defined
		// ISO groups.
		ProductItem productItem = new ProductItem(newProd, "1");
		productItemDAO.save(productItem);
		
		Assert.assertFalse(service.allowAddingUserDefinedISOGroups());
	}
	
	@Test   
	public void testgetProductChannelCharges(){
		CurrencyValue currencyValue = this.currencyValueDAO
				.find(1L);
		ProductType type = new ProductType();
		
		type.setBaseType(ProductType.BaseType.ISO_BASED);
		type.setName("ISO_GROUP");
		ptypedao.save(type);
		
		Product newProd = new Product(type, "UserTEMPLATEGroup",
				"UserTEMPLATEGroup", "JUserTEMPLATEGroup", "", null, null,
				actorService.getActor());
		
		productdao.save(newProd);
		
		Catalog catalog = new Catalog("Test Catalog" + new Date(),
	    		"Test Catalog", new Date(),new Date(), getPortalUser());
	    
		catalogDAO.save(catalog);
		
		
		 // The channel points at the new catalog, and the charge saved below names the same
		 // catalog, so the product has a channel-specific price.
		 Channel channel = new Channel("test", Channel.ChannelType.CHANNEL);
		 channel.setCatalog(catalog);
		    channelDAO.save(channel);
		
		BigDecimal price = BigDecimal.valueOf(100L);
		
		productCharge = new ProductCharge();
		productCharge.setCurrencyValue(currencyValue);
		productCharge.setPrice(price);
		productCharge.setCreatedAt(new Date());
		productCharge.setProduct(newProd);
		productCharge.setCatalog(catalog);
		
		service.save(productCharge);
		
		
		// Page 1 of size 1 of the product's channel charges must come back non-null.
		Assert.assertNotNull(service.getProductChannelCharges(newProd, 1, 1));
		
	}
	/**
	 * Persists a new catalog, then a channel bound to it, so that channel.getCatalog() returns a
	 * stored catalog that charges can refer to.
	 */
	private Channel create_Channel()
	{   
		
		Catalog catalog = new Catalog("Test Catalog" + new Date(),
	    		"Test Catalog", new Date(),new Date(), getPortalUser());
	    
		catalogDAO.save(catalog);
		
		Channel channel = new Channel("test", Channel.ChannelType.CHANNEL);
		channel.setCatalog(catalog);
		channelDAO.save(channel);
		return channel;
	}
	
	/**
	 * Persists a new ISO-based type named ISO_GROUP and a product on it. Each call adds another
	 * type row, so callers get a product no charge refers to yet.
	 */
	private Product create_Product()
	{
		ProductType type = new ProductType();
		
		type.setBaseType(ProductType.BaseType.ISO_BASED);
		type.setName("ISO_GROUP");
		ptypedao.save(type);
		
		Product newProd = new Product(type, "UserTEMPLATEGroup",
				"UserTEMPLATEGroup", "JUserTEMPLATEGroup", "", null, null,
				actorService.getActor());
		
		productdao.save(newProd);
		return newProd;
	}
	@Test   
	public void testgetProductChannelCharge(){
		CurrencyValue currencyValue = this.currencyValueDAO
				.find(1L);
		
		Product product=create_Product();
		
		Channel channel=create_Channel();
		
		// The fresh product has no charge in the channel's catalog, so this first lookup must
		// return null.
		ProductCharge foundCharge = service.getProductChannelCharges(product,channel, currencyValue,new Date());
	
		Assert.assertNull(foundCharge);
		BigDecimal price = BigDecimal.valueOf(100L);
		
		productCharge = new ProductCharge();
		productCharge.setCurrencyValue(currencyValue);
		productCharge.setPrice(price);
		productCharge.setCreatedAt(new Date());
		productCharge.setProduct(product);
		// The charge is placed on the channel's catalog with the same currency, which is how the
		// second lookup, given only the channel, has to find it. No start date is set here.
		productCharge.setCatalog(channel.getCatalog());
		
		service.save(productCharge);
		
		foundCharge = service.getProductChannelCharges(product,channel, currencyValue,new Date());
		
		Assert.assertNotNull(foundCharge);
		
		Assert.assertEquals(foundCharge.getProduct(), productCharge.getProduct());
		
		Assert.assertEquals(foundCharge.getCatalog(), productCharge.getCatalog());
		
		Assert.assertEquals(foundCharge.getPrice(), productCharge.getPrice());
		
	}
	@Test 
	public void testgetProductCharges(){
		
		Product product=create_Product();
		
		// A product with no charges must still give a list, not null.
		List<ProductCharge> list=service.getProductCharges(product, new Date());
		
		Assert.assertNotNull(list);
	}

	@Test 
	public void testupdateProductCharge(){
		CurrencyValue currencyValue = this.currencyValueDAO
				.find(1L);
		
		Product product=create_Product();
		
		Channel channel=create_Channel();
		
       BigDecimal price = BigDecimal.valueOf(100L);
		
		productCharge = new ProductCharge();
		productCharge.setCurrencyValue(currencyValue);
		productCharge.setPrice(price);
		productCharge.setCreatedAt(new Date());
		productCharge.setProduct(product);
		productCharge.setCatalog(channel.getCatalog());
		
		service.save(productCharge);
		
		// The update runs right after save on the same persisted charge.
		service.updateProductCharge(productCharge);
		
		Assert.assertNotNull(productCharge);
	}
	@Test 
	public void testgetProductChannelChargesAnnonymously(){
        // The charge is valid from one day before now to one day after, so the lookup at now falls
        // inside that window and must return this same charge.
        Date startDate = DateUtils.minusOneDay(new Date());
        Date endDate = DateUtils.addOneDay(new Date());
		CurrencyValue currencyValue = this.currencyValueDAO
				.find(1L);
		
		Product product=create_Product();
		
		Channel channel=create_Channel();
		
       BigDecimal price = BigDecimal.valueOf(100L);
		
		productCharge = new ProductCharge();
		productCharge.setCurrencyValue(currencyValue);
		productCharge.setPrice(price);
		productCharge.setCreatedAt(startDate);
		productCharge.setProduct(product);
		productCharge.setCatalog(channel.getCatalog());
		productCharge.setStartDate(startDate);
		productCharge.setEndDate(endDate);
		
		service.save(productCharge);
		
		ProductCharge charge1=service.getProductChannelChargesAnnonymously(product, channel, currencyValue,new Date());
		
		Assert.assertEquals(charge1, productCharge);
	
	}
	
	@Test 
	public void testgetDefaultPlannedCharges(){

		// The fixture must hold planned charges for at least one product.
		Map<Product, List<ProductCharge>> map=service.getDefaultPlannedCharges();
		
		Assert.assertNotNull(map);
		
		Assert.assertTrue(map.size()>0);
	}
	
	@Test 
	public void testlocateProductItemById(){
		
		ProductType type = service.locateProductTypeByName("TEMPLATE_GROUP");
		
		Product newProd = new Product(type, "UserTEMPLATEGroup",
				"UserTEMPLATEGroup", "JUserTEMPLATEGroup", "", null, null,
				actorService.getActor());
		
		Product retProd = productdao.save(newProd);
		
		ProductItem productItem = new ProductItem(retProd, "-1");
		productItemDAO.save(productItem);
		
		// The item id is set by saving, and lookup by that id must return an equal item.
		ProductItem productitemfound=service.locateProductItemById(productItem.getId());
		
		Assert.assertEquals(productItem, productitemfound);
	}
	
	@Test
	public void testlistProductsByProductTypeAnnonymously() {
		ProductType productType = service.locateProductTypeById("1");
		// For type 1, the first product returned must be named "Volume" with sort order 1.
		List<Product> list = service.listProductsByProductTypeAnnonymously(productType);
		Assert.assertNotNull(list);
		Assert.assertTrue(list.size() > 0);
		Assert.assertEquals(list.get(0).getName(),new String("Volume"));
		Assert.assertEquals(list.get(0).getSortOrder(), 1L);
	}
	
	@Test 
	public void testisCodeUnique(){
	 // "SYSTEM_VOLUME" is already taken in the fixture, so it must not count as unique.
	 Boolean isunique=service.isCodeUnique("SYSTEM_VOLUME");
	 
	 Assert.assertFalse(isunique);
	}
	
	@Test
	public void testgetProductChargeRevisionsHistory() {
		// A null catalog with page 1 and size 1 must return revision 2 as the first entry.
		List<ChargeRevision> list=service.getProductChargeRevisionsHistory(null, 1, 1);
		
		Assert.assertNotNull(list);
		
		Assert.assertTrue(list.size()>0);
		
		Assert.assertEquals(list.get(0).getRevisionId(),new Long(2));
	}
	
	@Test 
	public void testgetProductLatestChargeRevision(){
		// The fixture's newest product charge revision is 3.
		Long latestChargeRevision=service.getProductLatestChargeRevision();
		
		Assert.assertEquals(latestChargeRevision, new Long(3));
	}
	
	@Test 
	public void testhasPlanndedProductRevisions(){
		Calendar cal = Calendar.getInstance();  
		// The day is moved 0 to 9 days ahead, since (int)(Math.random() * 10) is 0..9, and the
		// time of day is kept. Calendar is lenient by default, so a day past month end rolls into
		// the next month, for example the 28th plus 5 in a 30-day month becomes the 3rd.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE) + (int) (Math.random() * 10));
		ChargeRevision revision=new ChargeRevision(null, 1l,cal.getTime());
		chargeRevisionDAO.save(revision);
		// With that revision saved, the service must report a planned revision date.
		Date date=service.hasPlanndedProductRevisions();
		Assert.assertNotNull(date);
		
	}
	
	@Test 
	public void testgetChargesForAllProducts(){
		Map<Product, List<ProductCharge>> map=service.getChargesForAllProducts(new Date());
		Assert.assertNotNull(map);
		
		// Exactly 21 products must have charges in force at now.
		Assert.assertEquals(map.size(), 21);
		
	}
	
	@Test 
	public void testgetCurrentAndFutureCatalogProductOverRiddenCharges(){
		Catalog catalog=service.locateCatalogById("1");
		Product product=service.locateProductById("1");
		// The first current or future charge for catalog 1 and product 1 must belong to both of
		// them.
		List<ProductCharge> list=service.getCurrentAndFutureCatalogProductCharges(catalog, product, new Date());
		
		Assert.assertNotNull(list);
		Assert.assertTrue(list.size()>0);
		Assert.assertEquals(list.get(0).getProduct(),product);
		Assert.assertEquals(list.get(0).getCatalog(),catalog);
		
	}
	
	@Test 
	public void testgetCatalogProductPlannedCharges(){
		Catalog catalog=service.locateCatalogById("1");
		Product product=service.locateProductById("1");
		
		List<ProductCharge> catalogProductCharges = service.getCatalogPlannedChargesForAllProducts(catalog);
		
		// Groups catalog 1's planned charges by product, creating each list the first time a
		// product appears. A LinkedHashMap keeps products in order of first appearance. Example:
		// charges for A, B, A give {A: [1st, 3rd], B: [2nd]}.
		Map<Product, List<ProductCharge>> productChannelPricingMap = new LinkedHashMap<Product, List<ProductCharge>>();
		
		for(ProductCharge productCharge: catalogProductCharges) {
			if(productChannelPricingMap.get(productCharge.getProduct()) == null) {
				productChannelPricingMap.put(productCharge.getProduct(), new ArrayList<ProductCharge>());
				}
			productChannelPricingMap.get(productCharge.getProduct()).add(productCharge);
			}
	
		// Product 1 must have at least one planned charge, and the first one must belong to
		// catalog 1.
		List<ProductCharge> list=productChannelPricingMap.get(product);
		
		Assert.assertNotNull(list);
		Assert.assertTrue(list.size()>0);
		Assert.assertEquals(list.get(0).getProduct(),product);
		Assert.assertEquals(list.get(0).getCatalog(),catalog);

	}
	
	@Test 
	public void testgetHistoryDates(){
		// Catalogs 1 and 3 must each have two history dates, and catalog 10 must have one.
		Catalog catalog=service.locateCatalogById("1");
		List<Date>dateList=service.getHistoryDates(catalog);
		Assert.assertEquals(dateList.size(),2);
		catalog=service.locateCatalogById("3");
		dateList=service.getHistoryDates(catalog);
		Assert.assertEquals(dateList.size(),2);
		catalog=service.locateCatalogById("10");
		dateList=service.getHistoryDates(catalog);
		Assert.assertEquals(dateList.size(),1);
	}

	@Test 
	public void test(){
	
	   // The charge starts tomorrow and has no catalog, which makes it a planned default charge
	   // for removePlannedCharges to act on. The test only prints the charge afterward.
	   Date date=DateUtils.addOneDay(new Date());		
		
	   Product product=service.locateProductById("1");		
	   	
	   CurrencyValue currencyValue = this.currencyValueDAO
				.find(1L);
	   
	   BigDecimal price = BigDecimal.valueOf(100L);
		
		productCharge = new ProductCharge();
		productCharge.setCurrencyValue(currencyValue);
		productCharge.setPrice(price);
		productCharge.setCreatedAt(new Date());
		productCharge.setProduct(product);
		productCharge.setStartDate(date);
	    productCharge.setCatalog(null);
		
		service.save(productCharge);
		
		service.removePlannedCharges();
		
		
		System.out.println("check"+productCharge.getPrice());
		
		System.out.println("check"+productCharge);
	   
	}
	
	@Test 
	public void testhasHistoricalCharges(){
		
		// Product 1 must have historical charges in the fixture.
		Assert.assertTrue(service.hasHistoricalCharges(productdao.find(1L)));
		
	}
	
	@Test
	public void testGetDefaultChargesForAllProductsForTheCurrenciesSuppliedOnAGivenDate() {
		List<Product> productList = Arrays.asList(productDAO.find(18L));
		List<CurrencyValue> cvList = Arrays.asList(currencyValueDAO.findByCurrencyCode("USD"));
		// A null catalog asks for default charges. For product 18 in USD, the first price must be
		// 36 after intValue truncation, so 36.75 would also pass.
		List<ProductCharge> prodCharges = 
			service.getChargesForAllProductsForTheCurrenciesSuppliedOnAGivenDate(null, productList, cvList, new Date());
		Assert.assertNotNull(prodCharges);
		Assert.assertEquals(36, prodCharges.get(0).getPrice().intValue());
	}
	
	@Test
	public void testGetAllProductChargeDates() {
		List<Date> allProductDates = service.getAllProductChargeDates(productdao.find(1L));
		Assert.assertNotNull(allProductDates);
		Assert.assertTrue(allProductDates.size()>0);
		
		// The number of distinct charge dates for product 1 must equal the number of its default
		// charges in the first active currency, which means one such charge per date.
		List<ProductCharge> allProdcutChargesForTheFirstActiveCurrency = productChargeDAO.findAllDefaultProductCharges(
				productdao.find(1L), Arrays.asList(currencyValueDAO.findAllActiveCurrencies().get(0)), null);
		Assert.assertEquals(allProductDates.size(), allProdcutChargesForTheFirstActiveCurrency.size());
	}
	
	@Test
	public void testGetCatalogCurrentChargesForAllProducts() {
		List<ProductCharge> prodCharges= service.getCatalogCurrentChargesForAllProducts(catalogDAO.find(1l));
		Assert.assertNotNull(prodCharges);
		Product product = productDAO.find(17l);
		CurrencyValue currVal = currencyValueDAO.findByCurrencyCode("USD");
		// Any charge in catalog 1 for product 17 in USD must cost 600. If no charge matches, the
		// loop asserts nothing.
		for(ProductCharge prodCharge : prodCharges) {
			if(prodCharge.getProduct().equals(product) && prodCharge.getCurrencyValue().equals(currVal)){
				Assert.assertEquals(600, prodCharge.getPrice().intValue());
			}
		}
		
	}
	
	@Test
	public void testGetCatalogPlannedChargesForAllProducts() {
		List<ProductCharge> prodCharges= service.getCatalogPlannedChargesForAllProducts(catalogDAO.find(1l));
		Assert.assertNotNull(prodCharges);
		Product product = productDAO.find(17l);
		CurrencyValue currVal = currencyValueDAO.findByCurrencyCode("USD");
		// The same price check as above, but against the planned charges of catalog 1.
		for(ProductCharge prodCharge : prodCharges) {
			if(prodCharge.getProduct().equals(product) && prodCharge.getCurrencyValue().equals(currVal)){
				Assert.assertEquals(600, prodCharge.getPrice().intValue());
			}
		}
	}
	
	@Test
	public void testGetAllChargeRevisions() {
		// Catalog 3 must have exactly two charge revisions.
		List<ChargeRevision> chargeRevisions = service.getAllChargeRevisions(catalogDAO.find(3l));
		Assert.assertNotNull(chargeRevisions);
		Assert.assertEquals(2, chargeRevisions.size());
	}
	
	@Test
	public void testSetChargesForTheProductCreated() {
		Product product = create_Product();
		
		List<ProductCharge> prodCharges = new ArrayList<ProductCharge>();
		ProductCharge newCharge;
		// Default charges are stamped with the newest product revision, one zero charge for each
		// active currency.
		Long prodRevId = service.getProductLatestChargeRevision();
		for(CurrencyValue cv: currencyValueDAO.findAllActiveCurrencies()){
			newCharge = new ProductCharge();
			// Zero at scale 4 is 0.0000, and the rounding mode does not change it.
			newCharge.setPrice(BigDecimal.ZERO.setScale(4, BigDecimal.ROUND_HALF_UP));
			newCharge.setCurrencyValue(cv);	
			newCharge.setRevisionId(prodRevId);	
			prodCharges.add(newCharge);
		}
		
		Long catalogRevId;
		Map<Catalog, List<ProductCharge>> catalogProductChargesMap = new HashMap<Catalog, List<ProductCharge>>();
		// Each channel's catalog gets one zero charge per supported currency, stamped with that
		// catalog's own latest revision. If two channels share a catalog, put replaces the earlier
		// list, so only the last channel's list remains.
		for(Channel channel: channelService.getChannels()) {
			catalogRevId = chargeRevisionDAO.getLatestChargeRevision(channel.getCatalog());
			List<ProductCharge> catProdCharges = new ArrayList<ProductCharge>();
			for(CurrencyValue currVal: channel.getCatalog().getSupportedCurrencyValuesByOrder()){
				newCharge = new ProductCharge();
				newCharge.setPrice(BigDecimal.ZERO.setScale(4, BigDecimal.ROUND_HALF_UP));
				newCharge.setCurrencyValue(currVal);
				newCharge.setRevisionId(catalogRevId);
				catProdCharges.add(newCharge);
			}
			catalogProductChargesMap.put(channel.getCatalog(), catProdCharges);
		}
		
		// The service completes the charges in place. The loops below check that every charge in
		// both structures now has this product and a start date.
		service.setChargesForTheProductCreated(product, prodCharges, catalogProductChargesMap);
		
		for(ProductCharge pCharge: prodCharges) {
			Assert.assertEquals(product, pCharge.getProduct());
			Assert.assertNotNull(pCharge.getStartDate());
		}
		
		Set<Map.Entry<Catalog,List<ProductCharge>>> catalogProductChargesentrySet = catalogProductChargesMap.entrySet();
		for(Map.Entry<Catalog,List<ProductCharge>> entry : catalogProductChargesentrySet) {
			List<ProductCharge> productChargesList = entry.getValue();
			for(ProductCharge pCharge: productChargesList) {
				Assert.assertEquals(product, pCharge.getProduct());
				Assert.assertNotNull(pCharge.getStartDate());
			}
		}
	}
}
