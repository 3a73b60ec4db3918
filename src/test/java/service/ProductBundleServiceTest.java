/*
 * Integration tests that run ProductBundleService against autowired DAOs and rows already in the
 * database, looked up by fixed ids, and assert exact counts, prices and included units. A @Before
 * hook loads channel 5 and its catalog, which many listing and count checks share. Private helpers
 * persist bundles, rate cards, catalogs, products and entitlements so that service calls have rows
 * to work on. Some tests change rows and read them back, flushing or clearing a DAO so later
 * queries see the change. Dates built with Calendar.set use zero-based months, so
 * calendar.set(2012, 4, 1) is 1 May 2012, and keep the current time of day.
 */
package service;

import com.vmops.internal.service.ActorService;
import com.vmops.internal.service.SubscriptionService;
import com.vmops.model.AccountType;
import com.vmops.model.Catalog;
import com.vmops.model.CatalogProductBundle;
import com.vmops.model.Channel;
import com.vmops.model.ChargeRecurrenceFrequency;
import com.vmops.model.ChargeRevision;
import com.vmops.model.CurrencyValue;
import com.vmops.model.Entitlement;
import com.vmops.model.Product;
import com.vmops.model.ProductBundle;
import com.vmops.model.ProductCharge;
import com.vmops.model.ProductType;
import com.vmops.model.RateCard;
import com.vmops.model.RateCardCharge;
import com.vmops.model.RateCardComponent;
import com.vmops.model.Subscription;
import com.vmops.model.SupportedCurrency;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.CatalogProductBundleDAO;
import com.vmops.persistence.ChargeRecurrenceFrequencyDAO;
import com.vmops.persistence.ChargeRevisionDAO;
import com.vmops.persistence.EntitlementDAO;
import com.vmops.persistence.ProductBundleDAO;
import com.vmops.persistence.ProductDAO;
import com.vmops.persistence.ProductTypeDAO;
import com.vmops.persistence.RateCardChargeDAO;
import com.vmops.persistence.RateCardComponentDAO;
import com.vmops.persistence.RateCardDAO;
import com.vmops.persistence.SubscriptionDAO;
import com.vmops.service.ChannelService;
import com.vmops.service.ProductBundleService;
import com.vmops.service.ProductService;
import com.vmops.service.TenantService;
import com.vmops.usage.model.BillingPeriodDetail;
import com.vmops.utils.DateUtils;

import common.ServiceTestsBase;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Inherits catalogDAO, currencyValueDAO, tenantDAO, accountTypeDAO, productChargeDAO, productDAO,
 * userDAO, random, logger, config and user helpers such as getRootUser and getPortalUser from
 * ServiceTestsBase; the fields below add the service under test and the DAOs these tests call
 * directly.
 */
public class ProductBundleServiceTest extends ServiceTestsBase {

	/**
	 * The service under test; productBundleService further down has the same type, and tests call
	 * through either field.
	 */
	@Autowired
	private ProductBundleService service;

	@Autowired
	private ChannelService channelService;

    @Autowired
    SubscriptionDAO subscriptionDAO;

	@Autowired
	private ActorService actorService;

	@Autowired
    RateCardDAO rateCardDAO;

	@Autowired
    private ProductBundleDAO productBundleDAO;

	@Autowired
	private ProductTypeDAO ptypedao;

	@Autowired
	private ProductDAO productdao;

	@Autowired
	private EntitlementDAO entitlementDAO;

    @Autowired
    ChargeRevisionDAO chargeRevisionDAO;

    @Autowired
    RateCardChargeDAO rateCardChargeDAO;

	@Autowired
	private ProductService productService;

	@Autowired
    ChargeRecurrenceFrequencyDAO chargeRecurrenceFrequencyDAO;

	@Autowired
    CatalogProductBundleDAO catalogProductBundleDAO;

	@Autowired
    private TenantService tenantService;

	/**
	 * Same type as service above; the entitlement, charge and planning tests call through this
	 * field.
	 */
	@Autowired
	private ProductBundleService productBundleService;
	@Autowired
	private SubscriptionService subscriptionService;

	@Autowired
    private RateCardComponentDAO rateCardComponentDAO;

	/**
	 * Catalog of the channel loaded in init, reset before every test, so tests that reorder or add
	 * bundles start each run from a fresh read of it.
	 */
	private Catalog catalog;
    /**
     * Channel 5 as read in init; only its catalog is used afterwards.
     */
    private Channel defaultChannel;

    @Before
    public void init(){
    	// Every test depends on channel 5 existing, since its catalog is the one the listing and
    	// count checks run against.
    	this.defaultChannel = channelService.getChannelById("5");
        this.catalog = defaultChannel.getCatalog();
    }

    /**
     * Builds and persists a bundle with a fixed code and name, stamped with the current actor.
     * merge returns the persistent instance, so callers must keep the returned object rather than
     * the one built here; its id and code are what later lookups use. Because the name is fixed,
     * the exact count of one in testgetBundlesCountByName holds only if no other bundle with this
     * name is visible to that test.
     */
    private ProductBundle createTestBundle() {
    	String bundleCode= "JTB001";
        String bundleName= "JUnit Test bundleName";
        // The two date arguments are each taken from a separate Calendar.getInstance call, so both
        // hold the moment of creation.
        ProductBundle bundle = new ProductBundle(bundleName,"JUnit Test bundle " +
        		"to locate by name","", Calendar.getInstance().getTime(), Calendar.getInstance().getTime(), this.actorService.getActor());
        bundle.setCode(bundleCode);
        return productBundleDAO.merge(bundle);
    }

    /**
     * Persists a rate card for a freshly created test bundle, with both audit users set to the
     * current actor and a start date of now. The object handed to save is the one returned, so its
     * id is whatever save assigned to it.
     */
    private RateCard createRateCard() {
   	ProductBundle bundle = createTestBundle();
   	RateCard rateCard = new RateCard();
   	rateCard.setCreatedBy(this.actorService.getActor());
   	rateCard.setUpdatedBy(this.actorService.getActor());
   	rateCard.setStartDate(new Date());
   	rateCard.setDescription("Initial version JUNIT");
   	rateCard.setProductBundle(bundle);
   	this.rateCardDAO.save(rateCard);
   	return rateCard;
    }
    
    /**
     * Persists a new catalog owned by a user of a new on-demand post-paid tenant and supporting
     * the currency with id 1. The creation time is appended to the name so that several calls in
     * one run give distinct names, and the supported currency is attached before save so it goes
     * in with the catalog.
     */
    private Catalog createCatalog() {
		Tenant tenant = createTestTenant(accountTypeDAO.getOnDemandPostPaidAccountType());
		User user = createTestUserInTenant(tenant);
		Catalog catalog = new Catalog("Test Catalog" + new Date(), "Test Catalog", new Date(), 
									new Date(), user);
		CurrencyValue currencyValue = this.currencyValueDAO.find(1L);
		SupportedCurrency currency = new SupportedCurrency(catalog, currencyValue, getRootUser());
		catalog.getSupportedCurrencies().add(currency);
		this.catalogDAO.save(catalog);
		return catalog;
    }

    /**
     * Tests retrieval of bundles for a given catalog
     */
    @Test
    public void testListProductBundlesByCatalog() {
    	// The second argument selects non-VM bundles (false), VM bundles (true) or both (null);
    	// channel 5's catalog holds 4 of each, so the null call below must return their sum, 8.
    	List<ProductBundle> listNonVMBundles = this.service.listProductBundlesByCatalog(this.catalog,false,null,null,null);
    	Assert.assertNotNull(listNonVMBundles);
    	Assert.assertEquals(4, listNonVMBundles.size());

    	List<ProductBundle> listVMBundles = this.service.listProductBundlesByCatalog(this.catalog,true,null,null,null);
    	Assert.assertNotNull(listVMBundles);
    	Assert.assertEquals(4, listVMBundles.size());

    	List<ProductBundle> allBundles = this.service.listProductBundlesByCatalog(this.catalog,null,null,null,null);
    	Assert.assertNotNull(allBundles);
    	Assert.assertEquals(8, allBundles.size());

    	// Page 1 with page size 2 must return exactly 2 of the 8 bundles.
    	List<ProductBundle> pagedBundles = this.service.listProductBundlesByCatalog(this.catalog,null,1,2,null);
    	Assert.assertNotNull(pagedBundles);
    	Assert.assertEquals(2, pagedBundles.size());
    	
        //Testing with Current Date
        List<ProductBundle> allBundlesToday = this.service.listProductBundlesByCatalog(this.catalog, null, null, null, new Date());
        Assert.assertNotNull(allBundlesToday);
        // With today's date every bundle of the catalog has already started, so the count matches
        // the undated call.
        Assert.assertEquals(8, allBundlesToday.size());

        //Testing with Sometimes in Future
        Date oldestCatalogProductStartDate = null, latestCatalogProductStartDate = null;
        // Maps each bundle id to its link row in this catalog so the listed bundles' catalog start
        // dates can be read. The lookup in the next loop needs a link row for every bundle listed
        // today; a missing one would make get return null and the call to getStartDate would
        // throw.
        Map<Long, CatalogProductBundle> bundleIdCatalogproductBundleMap = new HashMap<Long, CatalogProductBundle>();
		List<CatalogProductBundle> catalogProductBundleList = this.catalogProductBundleDAO.findAllByCatalog(this.catalog);
		for (CatalogProductBundle catProdBundle : catalogProductBundleList) {
			bundleIdCatalogproductBundleMap.put(catProdBundle.getProductBundle().getId(), catProdBundle);
		}
		// Finds the earliest and latest catalog start dates among the listed bundles. The first
		// bundle seeds both values; each later one replaces the minimum when the truncated minimum
		// is not after it, and the maximum when the truncated maximum is before it. For starts of
		// 1 March, 5 March and 2 March at midnight, the loop ends with oldest 1 March and latest 5
		// March.
		for (ProductBundle pb : allBundlesToday) {
			Date bundleCatalogStartDate = bundleIdCatalogproductBundleMap.get(pb.getId()).getStartDate();
			if (oldestCatalogProductStartDate == null) {
				oldestCatalogProductStartDate = latestCatalogProductStartDate = bundleCatalogStartDate;
			} else {
				if (DateUtils.truncate(oldestCatalogProductStartDate).compareTo(bundleCatalogStartDate) >= 0) {
					oldestCatalogProductStartDate = bundleCatalogStartDate;
				}
				if (DateUtils.truncate(latestCatalogProductStartDate).compareTo(bundleCatalogStartDate) < 0) {
					latestCatalogProductStartDate = bundleCatalogStartDate;
				}
			}
		}

        // One day after the latest catalog start date, every bundle has started, so all 8 must
        // still be listed.
        List<ProductBundle> allBundlesDayAfterLatestStart = this.service.listProductBundlesByCatalog(this.catalog, null, null, null, DateUtils.addOneDay(latestCatalogProductStartDate));
        Assert.assertNotNull(allBundlesDayAfterLatestStart);
        Assert.assertEquals(8, allBundlesDayAfterLatestStart.size());

        //Testing with Sometimes in Past
        List<ProductBundle> allBundlesDayBeforeOldestStart = this.service.listProductBundlesByCatalog(this.catalog, null, null, null, DateUtils.minusOneDay(oldestCatalogProductStartDate));
        Assert.assertNotNull(allBundlesDayBeforeOldestStart);
        Assert.assertEquals(0, allBundlesDayBeforeOldestStart.size());
     
    }

	@Test
	public void testListNonVMBundlesByCatalogWithTypeWithoutBaseType() {
		// Product type 1 (STORAGE) has no base type, so its bundle is not a VM bundle.
		ProductBundle bundle = this.createTestBundle();
		bundle.setProductType(this.ptypedao.find(1L));
		// createBundle is given channel 5's catalog, so the non-VM listing of that catalog is
		// expected to include the bundle.
		this.service.createBundle(Arrays.asList(this.catalog), bundle);
		Assert.assertTrue(this.service.listProductBundlesByCatalog(this.catalog, false, null, null, null).contains(bundle));
	}

	@Test
    public void testSave(){
        // Bundle 3 is a fixture row and charge recurrence frequency 5 is a fixture id. Both must
        // exist, or the service call fails.
        ProductBundle bundle = productBundleDAO.find(3L);
        RateCard rateCard = new RateCard();
        rateCard.setStartDate(new Date());
        rateCard.setDescription("Initial version JUNIT");
        rateCard.setProductBundle(bundle);
        rateCard.setCreatedAt(new Date());    
	      rateCard.setUpdatedAt(new Date());    
	      ChargeRecurrenceFrequency chargeType = chargeRecurrenceFrequencyDAO.find(5L);
	      rateCard.setChargeType(chargeType);
        bundle.setRateCard(rateCard);
        bundle.setCreatedBy(actorService.getActor());
        bundle.setUpdatedBy(actorService.getActor());

        // save is expected to return an object equal to the rate card it was given.
        RateCard rateCardSaved = service.save(rateCard);
        Assert.assertTrue(rateCardSaved.equals(rateCard));

        //Re-save
        service.save(rateCard);

        // The second save of the same rate card must complete without error. createdBy and
        // updatedBy were never set on this rate card, so the checks below expect save to fill in
        // the audit users on the object it was handed.
        Assert.assertNotNull(rateCard);
        Assert.assertNotNull(rateCard.getCreatedBy());
        Assert.assertNotNull(rateCard.getUpdatedBy());
    }

	@Test
	public void testLocateProductBundleById() {
		// Ids are passed to the service as strings; bundle 10 must exist and come back with the
		// numeric id 10.
		ProductBundle bundle = this.service.locateProductBundleById("10");
		Assert.assertTrue(bundle.getId()==10);
	}

	@Test
	public void testUpdateProductBundleSortOrder() {
		// Page 1 with size 20 is the set of bundles that gets reversed and read back.
		List<ProductBundle> list = this.service.listProductBundles(1, 20);
		int size = list.size();
		Long[] sortOrderPrev = new Long[size];
		Long[] sortOrderNew = new Long[size];
		String[] newOrder = new String[size];

		//Reverse order of old to get new order
		for (int i=0; i< size; i++) {
			// newOrder lists the ids in reverse: with three bundles A, B, C at positions 0 to 2,
			// newOrder becomes [C, B, A].
			sortOrderPrev[i] = list.get(i).getSortOrder();
			sortOrderNew[size-i-1] = sortOrderPrev[i];
			newOrder[i] = list.get(size-i-1).getId() + "";
		}

		// The service takes every id as a string, in the wanted order.
		this.service.updateProductBundleSortOrder(newOrder);

		List<ProductBundle> listNewOrder = this.service.listProductBundles(1, 20);

		//Check sort
		for (int i=0; i< listNewOrder.size(); i++){
			// After reordering, the bundle that was at position i must sit at position size-i-1;
			// in the three-bundle example A moves from 0 to 2 and B stays at 1.
			Assert.assertEquals(list.get(i), listNewOrder.get(size-i-1));
		}

		List<ProductBundle> allLst = this.service.listProductBundlesByCatalog(this.catalog,null,null,null,null);
		Assert.assertNotNull(allLst);
		List<ProductBundle> testLst = null;
		testLst = this.service.listProductBundlesByCatalog(this.catalog,null,1,2,null);

		//Page through the bundles five at a time
		int total = allLst.size();
		// Pages of 5 are read while at least 5 bundles remain, subtracting each full page from
		// total. With the catalog's 8 bundles, page 1 returns 5, total drops to 3 and the loop
		// ends with page at 2.
		int page = 1;
		testLst = null;
		while (total >= 5) {
			testLst = this.service.listProductBundlesByCatalog(this.catalog,null,page,5,null);
			Assert.assertEquals(5, testLst.size());
			total = total - testLst.size();
			page++;
		}
		//After all loops for integer division
		testLst = this.service.listProductBundlesByCatalog(this.catalog,null,page,5,null);
		// The page after the full ones must hold the remainder: 8 minus 5 leaves 3 on page 2. Were
		// the count a multiple of 5, total would reach 0 and this page would have to be empty.
		Assert.assertEquals(total, testLst.size());
	}

	@Test
	public void testRemoveProductBundleById() {
		// Removal reports success with true; afterwards locating the same id is expected to return
		// null rather than throw.
		Assert.assertTrue(this.service.removeProductBundleById("2"));
		ProductBundle bundle = this.service.locateProductBundleById("2");
		Assert.assertNull(bundle);
	}

	@Test
	public void testRemoveProductBundleByIdRemovesRowsPointingAtIt() {
		Entitlement entitlement = this.createEntitlement();
		// createBundle adds a ninth bundle to channel 5's catalog. Removing it must also drop its
		// catalog link and its entitlement, so the catalog falls back to 8 bundles and the product
		// has no effective entitlements left.
		ProductBundle bundle = this.service.createBundle(Arrays.asList(this.catalog), entitlement.getProductBundle());
		Assert.assertTrue(this.service.removeProductBundleById(bundle.getId().toString()));
		// Reads after the removal load the rows anew from the database.
		this.productBundleDAO.flush();
		this.productBundleDAO.clear();
		Assert.assertEquals(8, this.service.getCatalogBundlesForAGivenDate(this.catalog, new Date()).size());
		Assert.assertTrue(this.service.listEffectiveEntitlementsByProductId(entitlement.getProduct().getId(), null).isEmpty());
	}

	@Test
    public void testLocateProductBundleByName() {
		ProductBundle created = createTestBundle();
        ProductBundle found = null;
        // Looks up by the fixed name, then by the created code, and each time checks the other
        // field against the bundle that was created.
        found = service.locateProductBundleByName("JUnit Test bundleName");
        Assert.assertNotNull(found);
        Assert.assertEquals(created.getCode(), found.getCode());

        found = service.findProductBundleByCode(created.getCode());
        Assert.assertNotNull(found);
        Assert.assertEquals(created.getName(), found.getName());
	}


	@Test
	public void testGetEffectiveEntitlements() {
		// Product type 1 is looked up here by a string id.
		ProductType ptype = this.ptypedao.find("1");

		Product created= new Product();
		// A random long as the product name keeps names distinct between calls and runs.
		created.setName(Long.toString( random.nextLong()));
		created.setProductType(ptype);
		created.setCreatedBy(this.getRootUser());
		created.setUpdatedBy(this.getRootUser());

		this.productdao.save(created);

		ProductBundle bundle = createTestBundle(); 
		// Creates eight entitlements for the same product and bundle, each with 20 units, ending
		// now and with no start date set; all 8 must count as effective on the date queried below.
		for (int i=0; i<8; i++) {
			Entitlement e = new Entitlement();
			e.setCreatedAt(new Date());
			e.setCreatedBy(this.getPortalUser());
			e.setEndDate(new Date());
			e.setIncludedUnits(20);
			e.setProduct(created);
			e.setProductBundle(bundle);
			e.setUpdatedBy(this.getPortalUser());
			this.entitlementDAO.save(e);
		}		
		List<Entitlement> allLst = this.service.getEffectiveEntitlements(bundle, new Date());
		Assert.assertEquals(8, allLst.size());

		// With 8 entitlements and a page size of 5, page 1 holds the first 5 and page 2 the
		// remaining 3.
		List<Entitlement> testLst = this.service.getEffectiveEntitlements(bundle, new Date(), 1, 5);
		Assert.assertEquals(5, testLst.size());

		testLst = this.service.getEffectiveEntitlements(bundle, new Date(), 2, 5);
		Assert.assertEquals(3, testLst.size());

	}
	

	@Test
	public void getEffectiveEntitlementForProductWithProductBundleProductDate() {
		Date effectiveDate = new Date();
		
		ProductBundle productBundle = this.productBundleService.locateProductBundleById("2");
		Product product = productService.locateProductById("6");

		// getEffectiveEntitlementForProduct returns the entitlement row itself for the bundle,
		// product and date; the test reads its included units.
		Entitlement entitlement = this.productBundleService.getEffectiveEntitlementForProduct(productBundle,product, effectiveDate);
		Assert.assertEquals(50, entitlement.getIncludedUnits());
		
		
		product = productService.locateProductById("1");

		// Product 1 in bundle 2 carries -1, the same value the tenant-level tests below treat as
		// unlimited.
		entitlement = this.productBundleService.getEffectiveEntitlementForProduct(productBundle,product, effectiveDate);
		Assert.assertEquals(-1, entitlement.getIncludedUnits());
		
		productBundle = this.productBundleService.locateProductBundleById("4");
		product = productService.locateProductById("11");

		entitlement = this.productBundleService.getEffectiveEntitlementForProduct(productBundle,product, effectiveDate);
		Assert.assertEquals(10, entitlement.getIncludedUnits());
		
		product = productService.locateProductById("17");
		entitlement = this.productBundleService.getEffectiveEntitlementForProduct(productBundle,product, effectiveDate);
		Assert.assertEquals(5, entitlement.getIncludedUnits());
		
		product = productService.locateProductById("17");

		// A null date is expected to find the same entitlement as the current date.
		entitlement = this.productBundleService.getEffectiveEntitlementForProduct(productBundle,product, null);
		Assert.assertEquals(5, entitlement.getIncludedUnits());	
		
		
		//Product Not in bundle
		try{
		// For product 18, either the lookup throws or it returns null and getIncludedUnits throws
		// NullPointerException; both end in the catch. The failure raised by assertTrue(false) is
		// an Error, not an Exception, so the catch does not swallow it and the test fails if no
		// exception occurs.
		product = productService.locateProductById("18");

		entitlement = this.productBundleService.getEffectiveEntitlementForProduct(productBundle,product, effectiveDate);
		entitlement.getIncludedUnits();
		Assert.assertTrue(false);
		}
		catch(Exception e){
		 Assert.assertTrue(true);
		}
		
		
		//Checking End Date 
		
		Entitlement oldEntitlement = this.entitlementDAO.find("4");
		// Ends entitlement 4 five days after its start S and adds a successor with 33 units from
		// that end date. The old row then covers S to S+5 and the new one starts at S+5, so a
		// query at S+2 must return the old 10 units and one at S+15 the new 33.
		oldEntitlement.setEndDate(org.apache.commons.lang.time.DateUtils.addDays(oldEntitlement.getStartDate(), 5));
		this.entitlementDAO.save(oldEntitlement);
		// flush writes the shortened end date before the successor is saved and before the service
		// queries run.
		this.entitlementDAO.flush();
		
		Entitlement newEntitlement = new Entitlement();
		newEntitlement.setProduct(oldEntitlement.getProduct());
		newEntitlement.setProductBundle(oldEntitlement.getProductBundle());
		// The successor starts exactly where the old row ends, leaving no gap between them for the
		// date lookups below.
		newEntitlement.setStartDate(oldEntitlement.getEndDate());
		
		newEntitlement.setUpdatedAt(effectiveDate);
		newEntitlement.setCreatedAt(effectiveDate);
		
		newEntitlement.setUpdatedBy(this.getRootUser());
		newEntitlement.setCreatedBy(this.getRootUser());
		
		newEntitlement.setIncludedUnits(33);
		
		this.entitlementDAO.save(newEntitlement);
		this.entitlementDAO.flush();
		
		productBundle = this.productBundleService.locateProductBundleById("4");
		product = productService.locateProductById("11");
		
		effectiveDate = org.apache.commons.lang.time.DateUtils.addDays(oldEntitlement.getStartDate(), 2);
		
		// S+2 falls inside the old entitlement's five days.
		Entitlement testentitlement = this.productBundleService.getEffectiveEntitlementForProduct(productBundle,product, effectiveDate);
		
		Assert.assertEquals(10, testentitlement.getIncludedUnits());
		
		effectiveDate = org.apache.commons.lang.time.DateUtils.addDays(oldEntitlement.getStartDate(), 15);
		
		// S+15 is past the old end date, so only the successor applies.
		testentitlement = this.productBundleService.getEffectiveEntitlementForProduct(productBundle,product, effectiveDate);
		
		Assert.assertEquals(33, testentitlement.getIncludedUnits());
		
	}
	
	@Test
	public void getEffectiveEntitlementByProductWithTenantProductSubscriptionDate(){
		Date effectiveDate = new Date();
		
		Tenant testTenant = this.tenantService.locateTenantById("3");
		Product product = this.productService.locateProductById("11");
		Subscription subscription = subscriptionService.locateSubscriptionById(3L);
		
		// Same split of entitlement 4 as in the bundle-level test: the old 10 units run from S to
		// S+5 and the new 33 from S+5.
		Entitlement oldEntitlement = this.entitlementDAO.find("4");
		oldEntitlement.setEndDate(org.apache.commons.lang.time.DateUtils.addDays(oldEntitlement.getStartDate(), 5));
		this.entitlementDAO.save(oldEntitlement);
		this.entitlementDAO.flush();
		
		Entitlement newEntitlement = new Entitlement();
		newEntitlement.setProduct(oldEntitlement.getProduct());
		newEntitlement.setProductBundle(oldEntitlement.getProductBundle());
		newEntitlement.setStartDate(oldEntitlement.getEndDate());
		
		newEntitlement.setUpdatedAt(effectiveDate);
		newEntitlement.setCreatedAt(effectiveDate);
		
		newEntitlement.setUpdatedBy(this.getRootUser());
		newEntitlement.setCreatedBy(this.getRootUser());
		
		newEntitlement.setIncludedUnits(33);
		
		this.entitlementDAO.save(newEntitlement);
		this.entitlementDAO.flush();
		
		effectiveDate = org.apache.commons.lang.time.DateUtils.addDays(oldEntitlement.getStartDate(), 2);
		
		// With the subscription as stored, S+2 must give exactly 10 and S+28 exactly 33, with no
		// fractional part in either result.
		Double testentitlement = this.productBundleService.getEffectiveEntitlementByProduct(testTenant, product, subscription, effectiveDate);
		logger.trace("Included units for "+product.toString() +" in " +subscription.toString()+ " for " +testTenant + " on "+effectiveDate+ " is " +testentitlement);
		Assert.assertEquals(Double.valueOf(10), testentitlement);
		
		effectiveDate = org.apache.commons.lang.time.DateUtils.addDays(oldEntitlement.getStartDate(), 28);
		
		testentitlement = this.productBundleService.getEffectiveEntitlementByProduct(testTenant, product, subscription, effectiveDate);
		logger.trace("Included units for "+product.toString() +" in " +subscription.toString()+ " for " +testTenant + " on "+effectiveDate+ " is " +testentitlement);
		Assert.assertEquals(Double.valueOf(33),testentitlement);
		 
		//Check the concept of anniversary day
		BillingPeriodDetail bpdt = this.config.getBillingPeriodDetail(testTenant);
		// billingStartDate is the start of tenant 3's billing period that contains S, taken from
		// the tenant's billing period details.
		Date billingStartDate =	bpdt.getBillingPeriodDatesForDate(oldEntitlement.getStartDate()).getBillingPeriodStartDate().getTime();
	  	Date newAnniversaryDate = org.apache.commons.lang.time.DateUtils.addDays(billingStartDate, 10);

	  	// S+5 is the day the old entitlement ends and the successor begins, so both anniversary
	  	// cases below query on that switch date.
	  	effectiveDate= org.apache.commons.lang.time.DateUtils.addDays(oldEntitlement.getStartDate(), 5);
		
	  	//Check if the new Anniversary date of 10 days 
		subscription.setAnniversaryDate(newAnniversaryDate);
		// The subscription is updated through the service before each query so the new anniversary
		// date is stored.
		subscriptionService.updateSubscription(subscription);
		
		testentitlement = this.productBundleService.getEffectiveEntitlementByProduct(testTenant, product, subscription, effectiveDate);
		logger.trace("Included units for "+product.toString() +" in " +subscription.toString()+ " for " +testTenant + " on "+effectiveDate+ " is " +testentitlement);
		
		//The prorated value is compared after flooring
		Assert.assertEquals(Double.valueOf(21), Double.valueOf(Math.floor(testentitlement)));
		
		
		//Change anniversary date to the 3rd day of the billing period
		newAnniversaryDate = org.apache.commons.lang.time.DateUtils.addDays(billingStartDate, 3);
		
		subscription.setAnniversaryDate(newAnniversaryDate);
		subscriptionService.updateSubscription(subscription);
		
		testentitlement = this.productBundleService.getEffectiveEntitlementByProduct(testTenant, product, subscription, effectiveDate);
		logger.trace("Included units for "+product.toString() +" in " +subscription.toString()+ " for " +testTenant + " on "+effectiveDate+ " is " +testentitlement);
		
		Assert.assertEquals(Double.valueOf(8), Double.valueOf(Math.floor(testentitlement)));
		
		
	}
	
	@Test
	public void testgetEffectiveEntitlementByProductTenant(){
		Tenant testTenant = this.tenantService.locateTenantById("3");
		Product product = this.productService.locateProductById("6");
		// Without a subscription argument, tenant 3's result for product 6 is expected to be 83,
		// unlike the 50 found for bundle 2's own entitlement to that product.
		Double testentitlement = this.productBundleService.getEffectiveEntitlementByProduct(testTenant, product,new Date());
		Assert.assertEquals(Double.valueOf("83"),testentitlement);
		
		//Checking when Unlimited Entitilments
		product = this.productService.locateProductById("1");
		testentitlement = this.productBundleService.getEffectiveEntitlementByProduct(testTenant, product,new Date());
		//Entitlements is -1 then it returns -1
		Assert.assertEquals(Double.valueOf("-1"),testentitlement);
	}
	
	@Test
	public void testgetEffectiveEntitlementByProductUser(){
		Tenant testTenant = this.tenantService.locateTenantById("3");
		// The user overload is called with the tenant's owner and must match the tenant overload:
		// 83 for product 6 and -1 for product 1.
		User user = testTenant.getOwner();
		Product product = this.productService.locateProductById("6");
		Double testentitlement = this.productBundleService.getEffectiveEntitlementByProduct(user, product,new Date());
		Assert.assertEquals(Double.valueOf("83"),testentitlement);
		
		//Checking when Unlimited Entitilments
		product = this.productService.locateProductById("1");
		testentitlement = this.productBundleService.getEffectiveEntitlementByProduct(user, product,new Date());
		//Entitlements is -1 then it returns -1
		Assert.assertEquals(Double.valueOf("-1"),testentitlement);
	}

	//channel tests

	@Test
	public void testGetChannels() {
		// Same expectations as the first listing test: 4 non-VM and 4 VM bundles in channel 5's
		// catalog.
		List<ProductBundle> listNonVMBundles = this.service.listProductBundlesByCatalog(this.catalog,false,null,null,null);
    	Assert.assertNotNull(listNonVMBundles);
    	Assert.assertEquals(4, listNonVMBundles.size());

    	List<ProductBundle> listVMBundles = this.service.listProductBundlesByCatalog(this.catalog,true,null,null,null);
    	Assert.assertNotNull(listVMBundles);
    	Assert.assertEquals(4, listVMBundles.size());
	}
	
	/**
	 * Persists a new hypervisor-based product type named RUNNING_VM and a product of that type
	 * created by the current actor. Each call saves another type row, so every product this
	 * returns has its own type.
	 */
	private Product createProduct(){
		
		ProductType type = new ProductType();
		type.setBaseType(ProductType.BaseType.HYPERVISOR_BASED);
		type.setName("RUNNING_VM");
		
		this.ptypedao.save(type) ;
		
		Product newProd = new Product(type,"UserTEMPLATEGroup",
				"UserTEMPLATEGroup","JUserTEMPLATEGroup", "", null, null,this.actorService.getActor());

		this.productdao.save(newProd);
		return newProd;
	}
	
	/**
	 * Persists an entitlement linking a new product to a new test bundle, starting one day before
	 * now and with no end date, so it is effective on the current date. Included units are left
	 * unset; callers that need a value set it and then save through the service.
	 */
	private Entitlement createEntitlement(){
		
		Product product = this.createProduct();
		ProductBundle bundle = this.createTestBundle();
		Entitlement e = new Entitlement();
		e.setCreatedBy(this.getPortalUser());
		e.setCreatedAt(new Date());
		e.setStartDate(DateUtils.minusOneDay(new Date()));
		e.setUpdatedAt(new Date());
		e.setUpdatedBy(this.getPortalUser());
		e.setProductBundle(bundle);
		e.setProduct(product);
		this.entitlementDAO.save(e);	

		return e;
		
	}
	
	@Test
   public void testcreateBundle(){
		// The new catalog is linked to the bundle twice: as a stored CatalogProductBundle row and
		// in the catalog's in-memory set, which is what createBundle receives.
		Catalog catalog = this.createCatalog();
		
		ProductBundle bundle = this.createTestBundle();
		
		CatalogProductBundle catalogProductBundle = new CatalogProductBundle();
		catalogProductBundle.setCatalog(catalog);
		catalogProductBundle.setProductBundle(bundle);
		catalogProductBundle.setCreatedAt(new Date());
		catalogProductBundle.setCreatedBy(getPortalUser());	
		catalogProductBundle.setStartDate(new Date());
		
		this.catalogProductBundleDAO.save(catalogProductBundle);
		
		Set<CatalogProductBundle> catalogProductBundles = new HashSet<CatalogProductBundle>();
		catalogProductBundles.add(catalogProductBundle);
		catalog.setCatalogProductBundles(catalogProductBundles);
		
    	List<Catalog> catalogs = new ArrayList<Catalog>();
    	catalogs.add(catalog);
    	
    	//Test.
    	bundle = this.service.createBundle(catalogs,bundle);
		Assert.assertNotNull(bundle);

		// The test never gave the bundle a rate card, so createBundle is expected to build one
		// with audit users, a description, a start date and a reference back to the bundle.
		Assert.assertNotNull(bundle.getRateCard());
		Assert.assertNotNull(bundle.getRateCard().getCreatedBy());
		Assert.assertNotNull(bundle.getRateCard().getUpdatedBy());
		Assert.assertNotNull(bundle.getRateCard().getDescription());
		Assert.assertNotNull(bundle.getRateCard().getStartDate());
		Assert.assertNotNull(bundle.getRateCard().getProductBundle());
		
  	}
	
	@Test
	public void testgetProductBundleById(){
		
		ProductBundle bundle1 = this.createTestBundle();
		// Looking up by the numeric id returned from merge must give an equal bundle.
		ProductBundle bundle2= this.service.getProductBundleById(bundle1.getId());
		Assert.assertEquals(bundle1, bundle2);
	
	}

	  @Test
	  public void testgetRateCardById(){
		RateCard rateCard1 = this.createRateCard();
	     	// The rate card id was assigned when createRateCard saved it.
	     	RateCard rateCard2 = service.getRateCardById(rateCard1.getId());
	    	Assert.assertEquals(rateCard1, rateCard2);
		 
	   }
	  
	  @Test
	  public void testlocateEntitlement(){
		  Entitlement entitlement1 = this.createEntitlement();
		  // locateEntitlement takes the id as a string and must return an equal entitlement.
		  Entitlement entitlement2 = this.service.locateEntitlement(entitlement1.getId().toString());
		  Assert.assertEquals(entitlement1, entitlement2);
	  }
	  
	  @Test
	  public void testgetAnnualChargeRecurrenceFrequency(){
		  // The annual frequency is found without arguments, so a row with display name Annual and
		  // 12 months must exist in the database.
		  ChargeRecurrenceFrequency chargeRecurrenceFrequency = this.service.getAnnualChargeRecurrenceFrequency();
		  Assert.assertNotNull(chargeRecurrenceFrequency);
		  Assert.assertEquals(chargeRecurrenceFrequency.getDisplayName(), new String("Annual"));
		  Assert.assertEquals(chargeRecurrenceFrequency.getFrequencyInMonths(), Long.valueOf(12));
	  }
	  
	  @Test
	  public void testsaveEntitlement(){
		  Entitlement entitlement= this.createEntitlement();
		  // saveEntitlement takes the entitlement id as a string and the new included units, and
		  // returns the saved entitlement carrying 200 units.
		  entitlement = this.service.saveEntitlement(entitlement.getId().toString(),200);
		  Assert.assertNotNull(entitlement.getIncludedUnits());
		  Assert.assertEquals(entitlement.getIncludedUnits() ,200L);
		  
		  // 201235 milliseconds after the epoch is a moment in 1970, well before the current date.
		  Date startdate = new Date(201235L);
		     entitlement.setStartDate(startdate);
		     this.service.createEntitlement(entitlement);
		     
		     // Saving 100 units once the entitlement has that past start date must return an
		     // entitlement for the same bundle and product; the test does not check whether it is
		     // the same row.
		     Entitlement newEntitlement = this.service.saveEntitlement(entitlement.getId().toString(),100);
		     Assert.assertEquals(newEntitlement.getIncludedUnits(), 100L);
		     Assert.assertEquals(newEntitlement.getProductBundle(), entitlement.getProductBundle());
		     Assert.assertEquals(newEntitlement.getProduct(), entitlement.getProduct());
		  
	  }
	  
	  @Test
	  public void testcreateEntitlement(){
		  Entitlement entitlement= this.createEntitlement();
		  entitlement = this.service.createEntitlement(entitlement);
		  Assert.assertNotNull(entitlement);
	  }
	  
	  @Test
	  public void testdeleteEntitlement(){
		  Entitlement entitlement= this.createEntitlement();
		  // deleteEntitlement returns the product of the deleted entitlement, which must equal the
		  // one it was created with.
		  Product product = this.service.deleteEntitlement(entitlement.getId().toString());
		  Assert.assertNotNull(product);
		  Assert.assertEquals(product, entitlement.getProduct());
		  
		  Date startdate = new Date(201235L);
	     // The entitlement is given a 1970 start date and stored again; after the second delete
	     // the test expects the in-memory entitlement to hold an end date.
	     entitlement.setStartDate(startdate);
	     this.service.createEntitlement(entitlement);
		  this.service.deleteEntitlement(entitlement.getId().toString());
		  Assert.assertNotNull(entitlement.getEndDate());
		  

	  }
	  
	  @Test
	  public void testgetEffectiveEntitlementForProduct(){
		  Entitlement entitlement1 = this.createEntitlement();
		 // With a null date, the entitlement created effective from yesterday must be the one
		 // found for its bundle and product.
		 Entitlement entitlement2 = this.service.getEffectiveEntitlementForProduct(entitlement1.getProductBundle(), entitlement1.getProduct(), null);
		 Assert.assertEquals(entitlement1, entitlement2);
	  }
	  
   @Test
   public void testgetEffectiveEntitlementByProduct(){
	   AccountType acctType = this.accountTypeDAO.getOnDemandPostPaidAccountType();
	
	   // A fresh on-demand post-paid USD tenant with a random name and account id and a time-based
	   // domain id, so repeated runs do not collide on those values.
	   Tenant tenant = new Tenant("Acme Corp " + random.nextInt(), acctType, this.getRootUser(), this.randomAddress(), true,
	                this.currencyValueDAO.findByCurrencyCode("USD"), this.getRootUser());
	   tenant.setAccountId("ACME_" + random.nextInt());
	   tenant.setDomainId("Test" + System.currentTimeMillis());
	   this.tenantDAO.save(tenant);
		  
	   Entitlement entitlement= this.createEntitlement();
	     entitlement.setIncludedUnits(100) ;
	     
	     // createEntitlement stores the 100 included units set on the line above.
	     this.service.createEntitlement(entitlement);
		  
		  // The subscription sets only tenant, users and bundle; no anniversary date is given.
		  Subscription s = new Subscription();
	      s.setTenant(tenant);
	      s.setUser(this.getPortalUser());
	      s.setUpdatedBy(this.getPortalUser());
	      s.setCreatedBy(this.getPortalUser());
	      s.setProductBundle(entitlement.getProductBundle());
	      this.subscriptionDAO.save(s);
		  
		  // On the current date the full 100 units are expected, with no proration.
		  double proratedIncludedUnits = this.service.getEffectiveEntitlementByProduct(tenant, entitlement.getProduct(),s, new Date());
		  Assert.assertNotNull(proratedIncludedUnits);
		  Assert.assertEquals(Double.valueOf(proratedIncludedUnits),Double.valueOf(entitlement.getIncludedUnits()));
		  
		  DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  // The tenant's creation time is moved to 2011-07-27 23:59:59, and the query below uses
		  // that same instant; it must return fewer than the 100 units, that is a prorated share.
		  tenant.setCreatedAt(DateUtils.getCalendarForDate("2011-7-27 23:59:59",fmt).getTime());
		  
		  // Given previous date 2011-7-27 23:59:59
		  proratedIncludedUnits = this.service.getEffectiveEntitlementByProduct(tenant, entitlement.getProduct(),s, 
				  							DateUtils.getCalendarForDate("2011-7-27 23:59:59",fmt).getTime());
		  Assert.assertNotNull(proratedIncludedUnits);

	      Assert.assertTrue(proratedIncludedUnits < entitlement.getIncludedUnits());
   }
   
   @Test
   public void test_getEffectiveEntitlementByProduct(){
	   AccountType acctType = this.accountTypeDAO.getOnDemandPostPaidAccountType();
	
	   Tenant tenant = new Tenant("Acme Corp " + random.nextInt(), acctType, this.getRootUser(), this.randomAddress(), true,
	                this.currencyValueDAO.findByCurrencyCode("USD"), this.getRootUser());
	   tenant.setAccountId("ACME_" + random.nextInt());
	   tenant.setDomainId("Test" + System.currentTimeMillis());
	   this.tenantDAO.save(tenant);
		  
	   Entitlement entitlement= this.createEntitlement();
	     entitlement.setIncludedUnits(100) ;
	     
	     this.service.createEntitlement(entitlement);
		  
		  Subscription s = new Subscription();
	      s.setTenant(tenant);
	      s.setUser(this.getPortalUser());
	      s.setUpdatedBy(this.getPortalUser());
	      s.setCreatedBy(this.getPortalUser());
	      s.setProductBundle(entitlement.getProductBundle());
	      this.subscriptionDAO.save(s);
		  
		  // Same scenario as testgetEffectiveEntitlementByProduct through the overload without a
		  // subscription; the saved subscription s is the only link between this tenant and the
		  // bundle.
		  double proratedIncludedUnits = this.service.getEffectiveEntitlementByProduct(tenant, entitlement.getProduct(), new Date());
		  Assert.assertNotNull(proratedIncludedUnits);
		  Assert.assertEquals(Double.valueOf(proratedIncludedUnits),Double.valueOf(entitlement.getIncludedUnits()));
		  
		  DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  tenant.setCreatedAt(DateUtils.getCalendarForDate("2011-7-27 23:59:59",fmt).getTime());
		  
		  // Given previous date 2011-7-27 23:59:59
		  proratedIncludedUnits = this.service.getEffectiveEntitlementByProduct(tenant, entitlement.getProduct(), 
				  							DateUtils.getCalendarForDate("2011-7-27 23:59:59",fmt).getTime());
		  Assert.assertNotNull(proratedIncludedUnits);

	      Assert.assertTrue(proratedIncludedUnits < entitlement.getIncludedUnits());
	    
   }
   
   @Test
  public void test_createBundle(){
	   
	   ProductBundle bundle = this.createTestBundle();
	   // This overload takes no catalogs and is expected to set audit users and a sort order on
	   // the bundle object it is given.
	   this.service.createBundle(bundle);
	   Assert.assertNotNull(bundle);
	   Assert.assertNotNull(bundle.getCreatedBy());
	   Assert.assertNotNull(bundle.getUpdatedBy());
	   Assert.assertNotNull(bundle.getSortOrder());
   }
   
   @Test
   public void testgetBundlesCount(){
	   this.createTestBundle();
	   // At least the bundle just created must be counted.
	   int count = this.service.getBundlesCount();
	   Assert.assertNotNull(count);
	   Assert.assertTrue(count > 0);
   }
   
   @Test
   public void testgetBundlesCountByName(){
	   ProductBundle bundle = this.createTestBundle();
	   // Exactly one bundle may carry the fixed test name, so no other bundle with that name may
	   // be visible when this runs.
	   int count = this.service.getBundlesCount(bundle.getName());
	   Assert.assertNotNull(count);
	   Assert.assertTrue(count > 0);
	   Assert.assertEquals(1, count);
   }
   
   @Test
   public void testfindProductCharge(){
	   Product product = this.createProduct();
	   Catalog catalog = this.createCatalog();
	   // A USD price of 51 for a new product in a new catalog, starting now.
	   ProductCharge productCharge1 = new ProductCharge(product,this.currencyValueDAO.findByCurrencyCode("USD"),catalog,new Date(),
			   							new BigDecimal(51),this.getRootUser(), this.getRootUser());
	   this.productChargeDAO.save(productCharge1);
	   
	   // Queried a moment later in the same currency, the charge that started now must be the one
	   // found.
	   ProductCharge productCharge2 = this.service.findProductCharge(catalog,product,this.currencyValueDAO.findByCurrencyCode("USD"),new Date());
	   Assert.assertEquals(productCharge2, productCharge1);
   }
   
   @Test
   public void testfindAllProductCharges(){
	   Product product = this.createProduct();
	   Catalog catalog = this.createCatalog();
	   ProductCharge productCharge = new ProductCharge(product,this.currencyValueDAO.findByCurrencyCode("USD"),catalog, new Date(),
			   												new BigDecimal(51),this.getRootUser(), this.getRootUser());
	   this.productChargeDAO.save(productCharge);
	   // The list for the product, catalog, currency and date must include the charge just saved.
	   List<ProductCharge> list = this.service.findAllProductCharges(catalog,product,this.currencyValueDAO.findByCurrencyCode("USD"),new Date());
	   Assert.assertNotNull(list);
	   Assert.assertTrue(list.size() > 0);
	   Assert.assertTrue(list.contains(productCharge));
   }
   
   @Test
   public void testgetEntitlementsCount(){
	   Entitlement entitlement = this.createEntitlement();
	   // The entitlement created effective from yesterday must be counted on the current date.
	   long count = this.service.getEntitlementsCount(entitlement.getProductBundle(), new Date());
	   Assert.assertNotNull(count);
	   Assert.assertTrue(count > 0);
   }
   
   @Test
   public void testgetCatalogProductBundle(){
	   ProductBundle bundle = this.createTestBundle();
	   Catalog catalog = this.createCatalog();
	   CatalogProductBundle catalogProductBundle1 = new CatalogProductBundle(catalog,bundle,this.getPortalUser());
	   this.catalogProductBundleDAO.save(catalogProductBundle1);
	   // The link saved directly through the DAO must be the one the service finds for this
	   // catalog and bundle.
	   CatalogProductBundle catalogProductBundle2 = this.service.getCatalogProductBundle(catalog, bundle);
	   Assert.assertNotNull(catalogProductBundle2);
	   Assert.assertEquals(catalogProductBundle2, catalogProductBundle1);
   }
   
   @Test
   public void testcreateCatalogChargeRevision(){
	   Catalog catalog = this.createCatalog();
	   long revisionId = 121L;
	   Date startDate = new Date();
	   // Revision 121 with a start of now on a new catalog.
	   this.service.createCatalogChargeRevision(catalog, revisionId, startDate);
	   // flush writes the revision so the DAO lookup below sees it.
	   this.chargeRevisionDAO.flush();
	   ChargeRevision chargeRevision = this.chargeRevisionDAO.locateChargeRevision(catalog, revisionId);
	   Assert.assertNotNull(chargeRevision);
	   Assert.assertTrue(chargeRevision.getRevisionId().longValue() == revisionId);
	   Assert.assertEquals(chargeRevision.getCatalog(), catalog);
   }
   
   @Test
   public void testgetCatalogLatestChargeRevision(){
	   Catalog catalog = this.createCatalog();
	   long revisionId1 = 121L;
	   Date startDate = new Date();
	   ChargeRevision chargeRevision = new ChargeRevision(catalog,revisionId1,startDate);
	   this.chargeRevisionDAO.save(chargeRevision);
	   // The catalog is new, so its only revision, 121, must be reported as the latest.
	   Long revisionId2 = this.service.getCatalogLatestChargeRevision(catalog);
	   Assert.assertTrue(revisionId2.longValue() == revisionId1);
   }
   
   @Test
   public void testgetCatalogProductBundlesWithStartDatePassed(){
	   ProductBundle bundle = this.createTestBundle();
	   Catalog catalog = this.createCatalog();
	   Date startDate = DateUtils.truncate(new Date());
	   CatalogProductBundle catalogProductBundle1 = new CatalogProductBundle(catalog,bundle,this.getPortalUser());
	   catalogProductBundle1.setStartDate(startDate);// current date.
	   this.catalogProductBundleDAO.save(catalogProductBundle1);
	   // A link whose catalog start date is today counts when queried with today's date, so the
	   // start date itself is included.
	   List<CatalogProductBundle> catalogProductBundles = this.service.getCatalogProductBundlesWithStartDatePassed(catalog, startDate);	   
	   Assert.assertEquals(catalogProductBundles.size(),1);
	   Date oneDayBefore = DateUtils.minusOneDay(DateUtils.truncate(new Date()));
	   // Queried with the day before, the link has not started yet.
	   catalogProductBundles = this.service.getCatalogProductBundlesWithStartDatePassed(catalog, oneDayBefore);	   
	   Assert.assertEquals(catalogProductBundles.size(),0);
	   // Saving the row read back from the service with the same start date must not add a second
	   // row; the count stays at 1.
	   CatalogProductBundle catalogProductBundle2 = this.service.getCatalogProductBundle(catalog, bundle);
	   catalogProductBundle2.setStartDate(startDate);
	   this.catalogProductBundleDAO.save(catalogProductBundle2);
	   catalogProductBundles = this.service.getCatalogProductBundlesWithStartDatePassed(catalog, startDate);	   
	   Assert.assertEquals(catalogProductBundles.size(),1);
   }
   
   @Test
   public void testupdateCatalogProductBundle(){
	   ProductBundle bundle = this.createTestBundle();
	   Catalog catalog = this.createCatalog();
	   Date startDate = DateUtils.truncate(new Date());
	   CatalogProductBundle catalogProductBundle = new CatalogProductBundle(catalog, bundle, this.getPortalUser());
	   catalogProductBundle.setStartDate(startDate);
	   // Persists current date has start date of the catalogProductBundle in db.
	   this.service.updateCatalogProductBundle(catalogProductBundle);
	   Assert.assertEquals(catalogProductBundle.getStartDate(), startDate);
	   
	   Date oneDayBefore = DateUtils.minusOneDay(DateUtils.truncate(new Date()));	   
	   catalogProductBundle.setStartDate(oneDayBefore);
	   // Persists the one day before current date as start date 
	   this.service.updateCatalogProductBundle(catalogProductBundle);
	   Assert.assertEquals(catalogProductBundle.getStartDate(), oneDayBefore);
   }
   
   @Test
   public void testgetLatestCatalogChargeRevisionObject(){
	   Catalog catalog = this.createCatalog();
	   long revisionId = 121L;
	   Date startDate = DateUtils.truncate(new Date());
	   ChargeRevision chargeRevision = new ChargeRevision(catalog,revisionId,startDate);
	   this.chargeRevisionDAO.save(chargeRevision);
	   // With a single revision in a new catalog, the latest revision object must be the one just
	   // saved.
	   ChargeRevision chargeRevision1 = this.service.getLatestCatalogChargeRevisionObject(catalog);
	   Assert.assertTrue(chargeRevision.getId() == chargeRevision1.getId());
	   Assert.assertTrue(chargeRevision.getRevisionId() == chargeRevision1.getRevisionId());
   }
   
   @Test
   public void testlistEffectiveEntitlementsByProductId(){
	   Entitlement entitlement = this.createEntitlement();
	   // Null is passed as the second argument; the entitlement effective since yesterday must be
	   // listed for its product.
	   List<Entitlement> list = this.service.listEffectiveEntitlementsByProductId(entitlement.getProduct().getId(),null);
	   Assert.assertNotNull(list);
	   Assert.assertTrue(list.size() > 0);
   }
   
   @Test
   public void testlistEntitlements(){
	   Entitlement entitlement = this.createEntitlement();
	   // The bundle of the created entitlement must list at least that entitlement.
	   List<Entitlement> list = this.service.listEntitlements(entitlement.getProductBundle());
	   Assert.assertNotNull(list);
	   Assert.assertTrue(list.size() > 0);
   }
   
   @Test
   public void testupdateProductBundle(){
	   ProductBundle bundle1 = this.createTestBundle();
	   // Updating an unchanged bundle must return a bundle equal to it.
	   ProductBundle bundle2 = this.service.updateProductBundle(bundle1);
	   Assert.assertNotNull(bundle1);
	   Assert.assertEquals(bundle1, bundle2);
   }
   
   @Test
   public void testlistVMBundleDetailsByCatalog(){
	   // VM filter false, page 1 with size 1, on channel 5's catalog; at least one bundle must
	   // come back.
	   List<ProductBundle> list = this.service.listVMBundleDetailsByCatalog(this.catalog, false,1,1);
	   Assert.assertNotNull(list);
	   Assert.assertTrue(list.size() > 0);
   }
   
   @Test
   public void testgetChargeRecurrencyFrequencyByName(){
	   ChargeRecurrenceFrequency chargerecurrencefrequency = new ChargeRecurrenceFrequency();
	   // Random suffixes below 1000 vary the strings between runs. Frequency in months ends up
	   // between 0 and 11, since nextInt(15) gives 0 to 14 and %12 folds 12 to 14 onto 0 to 2.
	   chargerecurrencefrequency.setName("NAME" + Integer.toString(random.nextInt((1000))));
	   chargerecurrencefrequency.setDisplayName("DISPLAY_NAME" + Integer.toString(random.nextInt((1000))));
	   chargerecurrencefrequency.setFrequencyInMonths((long)(random.nextInt(15)%12));
	   chargerecurrencefrequency.setDescription("DESCRIPTION" + Integer.toString(random.nextInt((1000))));
	   this.chargeRecurrenceFrequencyDAO.save(chargerecurrencefrequency);
	   
	   // The frequency just saved must be found again by its name.
	   ChargeRecurrenceFrequency chargeRecurrenceFrequency2 = this.service.getChargeRecurrencyFrequencyByName(chargerecurrencefrequency.getName());
	   Assert.assertNotNull(chargeRecurrenceFrequency2);
	   Assert.assertEquals(chargerecurrencefrequency, chargeRecurrenceFrequency2);
   }
   
   @Test
   public void testgetChargeRecurrenceFrequencyList(){
	   ChargeRecurrenceFrequency chargerecurrencefrequency = new ChargeRecurrenceFrequency();
	   chargerecurrencefrequency.setName("NAME" + Integer.toString(random.nextInt((1000))));
	   chargerecurrencefrequency.setDisplayName("DISPLAY_NAME" + Integer.toString(random.nextInt((1000))));
	   chargerecurrencefrequency.setFrequencyInMonths((long)(random.nextInt(15)%12));
	   chargerecurrencefrequency.setDescription("DESCRIPTION" + Integer.toString(random.nextInt((1000))));
	   this.chargeRecurrenceFrequencyDAO.save(chargerecurrencefrequency);
	   
	   // The full list must include the frequency just saved.
	   List<ChargeRecurrenceFrequency> list = this.service.getChargeRecurrenceFrequencyList();
	   Assert.assertNotNull(list);
	   Assert.assertTrue(list.size() > 0);
	   Assert.assertTrue(list.contains(chargerecurrencefrequency));
   }
   
   @Test
   public void testupdateChargeRevision(){
	   // Revision 12 on channel 5's catalog, saved before the service updates it.
	   ChargeRevision chargeRevision1 = new ChargeRevision(this.catalog, 12L, new Date());
	   this.chargeRevisionDAO.save(chargeRevision1);
	   ChargeRevision chargeRevision2 = this.service.updateChargeRevision(chargeRevision1);
	   Assert.assertNotNull(chargeRevision2);
	   Assert.assertEquals(chargeRevision2, chargeRevision1);
   }
   
   @Test
   public void testgetBundleLatestChargeRevision(){
	   // The stored data must already hold a bundle charge revision above 0.
	   long chargeRevision = this.service.getBundleLatestChargeRevision();
	   Assert.assertNotNull(chargeRevision);
	   Assert.assertTrue(chargeRevision > 0);
   }
   
   @Test
   public void testlocateProductBundleByCode(){
	   ProductBundle bundle1 = this.createTestBundle();
	   // The fixed code set in createTestBundle must lead back to the same bundle.
	   ProductBundle bundle2 = this.service.locateProductBundleByCode(bundle1.getCode());
	   Assert.assertNotNull(bundle2);
	   Assert.assertEquals(bundle2, bundle1);
   }
   
   @Test
   public void testgetproductBundleChargeHistoryForCatalog(){
	   ProductBundle bundle = this.createTestBundle();
	   Catalog catalog = this.createCatalog();
	   SupportedCurrency supportedCurrency = new SupportedCurrency(catalog, this.currencyValueDAO.findByCurrencyCode("USD"), 
			   this.getPortalUser());
	   catalog.getSupportedCurrencies().add(supportedCurrency);
	   
	   CatalogProductBundle catalogProductBundle = new CatalogProductBundle();
		catalogProductBundle.setCatalog(catalog);
		catalogProductBundle.setProductBundle(bundle);
		catalogProductBundle.setCreatedBy(this.getPortalUser());
		catalogProductBundle.setStartDate(new Date());
		this.catalogProductBundleDAO.save(catalogProductBundle);
		
		Set<CatalogProductBundle> catalogProductBundles = new HashSet<CatalogProductBundle>();
		catalogProductBundles.add(catalogProductBundle);
		catalog.setCatalogProductBundles(catalogProductBundles);

	   this.catalogDAO.save(catalog);

	   ChargeRevision chargeRevision1 = new ChargeRevision(catalog, 12L, new Date());
	   this.chargeRevisionDAO.save(chargeRevision1);
	   
   }
   
   @Test
   public void testRemovedPlannedCharges(){
	   // Removes planned charges, then reads planned charges for all bundles as of now; the test
	   // expects both calls to complete.
	   productBundleService.removePlannedCharges();
	   productBundleService.getPlannedChargesForAllBundles(new Date());
   }
   
   @Test
   public void testFindProductBundleCharge(){
	   // With a null catalog, bundle 5's USD charge today is expected to be 20; in catalog 3 it is
	   // 200, so the catalog's own charge is returned in place of the catalog-free one.
	   List<RateCardCharge> rateCardCharges = productBundleService.findProductBundleCharge(null, productBundleDAO.find(5L), this.currencyValueDAO.findByCurrencyCode("USD"), new Date()); 
	   Assert.assertEquals(1,rateCardCharges.size());
	   Assert.assertEquals(20, rateCardCharges.get(0).getPrice().intValue());
	   
	   rateCardCharges = productBundleService.findProductBundleCharge(catalogDAO.find(3L), productBundleDAO.find(5L), this.currencyValueDAO.findByCurrencyCode("USD"), new Date()); 
	   Assert.assertEquals(1,rateCardCharges.size());
	   Assert.assertEquals(200, rateCardCharges.get(0).getPrice().intValue());
	   
	   Calendar calendar = Calendar.getInstance();
	   // Month 4 is May in Calendar's zero-based months: 1 May 2012 at the current time of day.
	   calendar.set(2012, 4, 1);
	   Date beforeOverridenDate = calendar.getTime();
	   
	   rateCardCharges = productBundleService.findProductBundleCharge(catalogDAO.find(3L), productBundleDAO.find(14L), this.currencyValueDAO.findByCurrencyCode("USD"), beforeOverridenDate);
	   // Bundle 14 in catalog 3 has two charges on 1 May 2012: component 30 at 100 and component
	   // 31 at 0.
	   Assert.assertEquals(2,rateCardCharges.size());
	   for(RateCardCharge rc : rateCardCharges){
		   if(rc.getRateCardComponent().getId().equals(30L)){
			   Assert.assertEquals(100, rc.getPrice().intValue());
		   }
		   if(rc.getRateCardComponent().getId().equals(31L)){
			   Assert.assertEquals(0, rc.getPrice().intValue());
		   }
	   }
	   
	   calendar.set(2012, 4, 28);
	   Date afterOverridenDate = calendar.getTime();
	   
	   // On 28 May 2012 component 30 has moved to 110 while component 31 stays at 0.
	   rateCardCharges = productBundleService.findProductBundleCharge(catalogDAO.find(3L), productBundleDAO.find(14L), this.currencyValueDAO.findByCurrencyCode("USD"), afterOverridenDate);
	   Assert.assertEquals(2,rateCardCharges.size());
	   for(RateCardCharge rc : rateCardCharges){
		   if(rc.getRateCardComponent().getId().equals(30L)){
			   Assert.assertEquals(110, rc.getPrice().intValue());
		   }
		   if(rc.getRateCardComponent().getId().equals(31L)){
			   Assert.assertEquals(0, rc.getPrice().intValue());
		   }
	   }
   }
   
   
   @Test
   public void testFindProductCharge(){
	   Calendar calendar = Calendar.getInstance();
	   // Month 3 is April: 30 April 2012.
	   calendar.set(2012, 3, 30);
	   
	   // Without a catalog, product 1 in currency 149 costs 5 on 30 April and 10 from 1 May 2012.
	   // Catalog 1 has its own prices on the same dates, 10 and 20, which are returned instead.
	   ProductCharge productCharge = this.productBundleService.findProductCharge(null, productDAO.find(1L), currencyValueDAO.find(149L), calendar.getTime());
	   Assert.assertEquals(5, productCharge.getPrice().intValue());
	   
	   calendar.set(2012, 4, 1);
	   productCharge = this.productBundleService.findProductCharge(null, productDAO.find(1L), currencyValueDAO.find(149L), calendar.getTime());
	   Assert.assertEquals(10, productCharge.getPrice().intValue());
	   
	   calendar.set(2012, 3, 30);
	   productCharge = this.productBundleService.findProductCharge(catalogDAO.find(1L), productDAO.find(1L), currencyValueDAO.find(149L), calendar.getTime());
	   Assert.assertEquals(10, productCharge.getPrice().intValue());
	   
	   calendar.set(2012, 4, 1);
	   productCharge = this.productBundleService.findProductCharge(catalogDAO.find(1L), productDAO.find(1L), currencyValueDAO.find(149L), calendar.getTime());
	   Assert.assertEquals(20, productCharge.getPrice().intValue());
	   
	   calendar.set(2012, 4, 5);
	   // Catalog 7 on 5 May 2012 is expected to return 200, and catalog 6 on 6 May 2012 to return
	   // 10.
	   productCharge = this.productBundleService.findProductCharge(catalogDAO.find(7L), productDAO.find(1L), currencyValueDAO.find(149L), calendar.getTime());
	   Assert.assertEquals(200, productCharge.getPrice().intValue());
	   
	   calendar.set(2012, 4, 6);
	   productCharge = this.productBundleService.findProductCharge(catalogDAO.find(6L), productDAO.find(1L), currencyValueDAO.find(149L), calendar.getTime());
	   Assert.assertEquals(10, productCharge.getPrice().intValue());
   }
   
   @Test
   public void testFindAllProductCharge(){
	   Calendar calendar = Calendar.getInstance();
	   calendar.set(2012, 3, 30);
	   // Even with a null catalog, findAllProductCharges must return both the catalog-free charge
	   // and catalog 1's charge; the loop tells them apart by getCatalog.
	   List<ProductCharge> productCharges = this.productBundleService.findAllProductCharges(null, productDAO.find(1L), currencyValueDAO.find(149L), calendar.getTime());
	   Assert.assertEquals(2, productCharges.size());
	   for(ProductCharge pc : productCharges){
		   if(pc.getCatalog() == null){
			   Assert.assertEquals(5, pc.getPrice().intValue());
		   }
		   if(pc.getCatalog() != null && pc.getCatalog().getId().longValue() == 1L){
			   Assert.assertEquals(10, pc.getPrice().intValue());
		   }
	   }
	   
	   calendar.set(2012, 4, 1);
	   // From 1 May 2012 both charges have their later prices, 10 without a catalog and 20 for
	   // catalog 1.
	   productCharges = this.productBundleService.findAllProductCharges(null, productDAO.find(1L), currencyValueDAO.find(149L), calendar.getTime());
	   Assert.assertEquals(2, productCharges.size());
	   for(ProductCharge pc : productCharges){
		   if(pc.getCatalog() == null){
			   Assert.assertEquals(10, pc.getPrice().intValue());
		   }
		   if(pc.getCatalog() != null && pc.getCatalog().getId().longValue() == 1L){
			   Assert.assertEquals(20, pc.getPrice().intValue());
		   }
	   }
   }
   
   @Test
   public void testGetCurrentAndFutureCatalogProductBundleOverRiddenCharges(){
	   Calendar calendar = Calendar.getInstance();
	   // Month 3 is April: charges current on 29 April 2012 or starting later.
	   calendar.set(2012, 3, 29);
	   // Six charges are expected for catalog 3 and bundle 2; the loop checks the pairs of
	   // components 12 and 13 with USD, GBP and INR.
	   List<RateCardCharge> rateCardCharges = productBundleService.getCurrentAndFutureCatalogProductBundleCharges(catalogDAO.find(3L), productBundleDAO.find(2L), calendar.getTime());
	   Assert.assertEquals("Got Expected No Of Results", 6, rateCardCharges.size());
	   for(RateCardCharge rc : rateCardCharges){
	       if(rc.getRateCardComponent().getId().equals(12L) && rc.getCurrencyValue().getCurrencyCode().equals("USD")){
			   Assert.assertEquals(1000,rc.getPrice().intValue());
		   }
		   if(rc.getRateCardComponent().getId().equals(12L) && rc.getCurrencyValue().getCurrencyCode().equals("GBP")){
			   Assert.assertEquals(200,rc.getPrice().intValue());
		   }
		   if(rc.getRateCardComponent().getId().equals(12L) && rc.getCurrencyValue().getCurrencyCode().equals("INR")){
			   Assert.assertEquals(2000,rc.getPrice().intValue());
		   }
		   if(rc.getRateCardComponent().getId().equals(13L) && rc.getCurrencyValue().getCurrencyCode().equals("USD")){
			   Assert.assertEquals(1500,rc.getPrice().intValue());
		   }
		   if(rc.getRateCardComponent().getId().equals(13L) && rc.getCurrencyValue().getCurrencyCode().equals("GBP")){
			   Assert.assertEquals(2000,rc.getPrice().intValue());
		   }
		   if(rc.getRateCardComponent().getId().equals(13L) && rc.getCurrencyValue().getCurrencyCode().equals("INR")){
			   Assert.assertEquals(20000,rc.getPrice().intValue());
		   }
	   }
   }
   
   @Test
   public void testGetCatalogProductBundlePlannedCharges(){
	   // The planned charges for catalog 3 and bundle 2 are checked against the same prices as the
	   // current-and-future list above.
	   List<RateCardCharge> rateCardCharges = productBundleService.getCatalogProductBundlePlannedCharges(catalogDAO.find(3L), productBundleDAO.find(2L));
	   for(RateCardCharge rc : rateCardCharges){
	       if(rc.getRateCardComponent().getId().equals(12L) && rc.getCurrencyValue().getCurrencyCode().equals("USD")){
			   Assert.assertEquals(1000,rc.getPrice().intValue());
		   }
		   if(rc.getRateCardComponent().getId().equals(12L) && rc.getCurrencyValue().getCurrencyCode().equals("GBP")){
			   Assert.assertEquals(200,rc.getPrice().intValue());
		   }
		   if(rc.getRateCardComponent().getId().equals(12L) && rc.getCurrencyValue().getCurrencyCode().equals("INR")){
			   Assert.assertEquals(2000,rc.getPrice().intValue());
		   }
		   if(rc.getRateCardComponent().getId().equals(13L) && rc.getCurrencyValue().getCurrencyCode().equals("USD")){
			   Assert.assertEquals(1500,rc.getPrice().intValue());
		   }
		   if(rc.getRateCardComponent().getId().equals(13L) && rc.getCurrencyValue().getCurrencyCode().equals("GBP")){
			   Assert.assertEquals(2000,rc.getPrice().intValue());
		   }
		   if(rc.getRateCardComponent().getId().equals(13L) && rc.getCurrencyValue().getCurrencyCode().equals("INR")){
			   Assert.assertEquals(20000,rc.getPrice().intValue());
		   }
	   }
   }
   
   @Test
   public void testGetDefualtPlannedBundleCharges(){
	   // Bundle 3's default planned charges as of now, grouped by component: components 17 and 18,
	   // with 6 charges each.
	   Map<RateCardComponent,List<RateCardCharge>> rateCardChargeMap = productBundleService.getDefualtPlannedBundleCharges(productBundleDAO.find(3L), new Date());
	   Assert.assertEquals(2, rateCardChargeMap.size());
	   Assert.assertTrue(rateCardChargeMap.containsKey(rateCardComponentDAO.find(17L)));
	   Assert.assertTrue(rateCardChargeMap.containsKey(rateCardComponentDAO.find(18L)));
	   Assert.assertEquals(6, rateCardChargeMap.get(rateCardComponentDAO.find(17L)).size());
	   Assert.assertEquals(6, rateCardChargeMap.get(rateCardComponentDAO.find(18L)).size());
	   List<RateCardCharge> rateCardCharges = rateCardChargeMap.get(rateCardComponentDAO.find(17L));
	   // Component 17 is priced 11, 33, 44, 55, 66 and 22 in EUR, GBP, INR, JPY, SGD and USD;
	   // component 18 has ten times each price.
	   for(RateCardCharge rc : rateCardCharges){
		   if(rc.getCurrencyValue().getCurrencyCode().equals("EUR")){
			   Assert.assertEquals(11, rc.getPrice().intValue());
		   }
		   if(rc.getCurrencyValue().getCurrencyCode().equals("GBP")){
			   Assert.assertEquals(33, rc.getPrice().intValue());
		   }
		   if(rc.getCurrencyValue().getCurrencyCode().equals("INR")){
			   Assert.assertEquals(44, rc.getPrice().intValue());
		   }
		   if(rc.getCurrencyValue().getCurrencyCode().equals("JPY")){
			   Assert.assertEquals(55, rc.getPrice().intValue());
		   }
		   if(rc.getCurrencyValue().getCurrencyCode().equals("SGD")){
			   Assert.assertEquals(66, rc.getPrice().intValue());
		   }
		   if(rc.getCurrencyValue().getCurrencyCode().equals("USD")){
			   Assert.assertEquals(22, rc.getPrice().intValue());
		   }
	   }
	   
	   rateCardCharges = rateCardChargeMap.get(rateCardComponentDAO.find(18L));
	   for(RateCardCharge rc : rateCardCharges){
		   if(rc.getCurrencyValue().getCurrencyCode().equals("EUR")){
			   Assert.assertEquals(111, rc.getPrice().intValue());
		   }
		   if(rc.getCurrencyValue().getCurrencyCode().equals("GBP")){
			   Assert.assertEquals(333, rc.getPrice().intValue());
		   }
		   if(rc.getCurrencyValue().getCurrencyCode().equals("INR")){
			   Assert.assertEquals(444, rc.getPrice().intValue());
		   }
		   if(rc.getCurrencyValue().getCurrencyCode().equals("JPY")){
			   Assert.assertEquals(555, rc.getPrice().intValue());
		   }
		   if(rc.getCurrencyValue().getCurrencyCode().equals("SGD")){
			   Assert.assertEquals(666, rc.getPrice().intValue());
		   }
		   if(rc.getCurrencyValue().getCurrencyCode().equals("USD")){
			   Assert.assertEquals(222, rc.getPrice().intValue());
		   }
	   }
   }
   
   @Test
   public void testEditPlannedProductBundleCharges(){
	   Map<RateCardComponent,List<RateCardCharge>> currentRateCardChargeMap = productBundleService.getDefualtPlannedBundleCharges(productBundleDAO.find(3L), new Date());
	   
	   // The HashMap copy constructor copies only the map: its lists and charge objects are those
	   // of currentRateCardChargeMap, so the price changes below show in both maps.
	   Map<RateCardComponent,List<RateCardCharge>> newRateCardChargeMap = new HashMap<RateCardComponent,List<RateCardCharge>>(currentRateCardChargeMap);
	   
	   List<RateCardCharge> rateCardCharges = newRateCardChargeMap.get(rateCardComponentDAO.find(17L));
	   for(RateCardCharge rc : rateCardCharges){
		   if(rc.getCurrencyValue().getCurrencyCode().equals("EUR")){
			   rc.setPrice(new BigDecimal(1));
		   }
	   }
	   rateCardCharges = newRateCardChargeMap.get(rateCardComponentDAO.find(18L));
	   for(RateCardCharge rc : rateCardCharges){
		   if(rc.getCurrencyValue().getCurrencyCode().equals("USD")){
			   rc.setPrice(new BigDecimal(100));
		   }
	   }
	   
	   Calendar calendar = Calendar.getInstance();
	   calendar.set(2012, 3, 30);
	   // Planned prices take effect from 30 April 2012.
	   Date startDate = calendar.getTime();
	   calendar.set(2012, 4, 2);
	   Map<ProductBundle,Map<RateCardComponent,List<RateCardCharge>>> currentBundleChargesMap = new HashMap<ProductBundle,Map<RateCardComponent,List<RateCardCharge>>>();
	   Map<ProductBundle,Map<RateCardComponent,List<RateCardCharge>>> plannedBundleChargesMap = new HashMap<ProductBundle,Map<RateCardComponent,List<RateCardCharge>>>();
	   currentBundleChargesMap.put(productBundleDAO.find(3L),currentRateCardChargeMap);
	   plannedBundleChargesMap.put(productBundleDAO.find(3L), newRateCardChargeMap);
	   // Both maps are keyed by bundle 3 and handed over with the 30 April 2012 start date.
	   productBundleService.editPlannedProductBundleCharges(currentBundleChargesMap,plannedBundleChargesMap,startDate);
	   
	   calendar.set(2012, 4, 1);
	   Date betweenPlannedDate = calendar.getTime();
	   // Read back as of 1 May 2012, after the planned start, EUR for component 17 must be 1 and
	   // USD for component 18 must be 100.
	   newRateCardChargeMap = productBundleService.getDefualtPlannedBundleCharges(productBundleDAO.find(3L), betweenPlannedDate);
	   rateCardCharges = newRateCardChargeMap.get(rateCardComponentDAO.find(17L));
	   for(RateCardCharge rc : rateCardCharges){
		   if(rc.getCurrencyValue().getCurrencyCode().equals("EUR")){
			   Assert.assertEquals(1,rc.getPrice().intValue());
		   }
	   }
	   rateCardCharges = newRateCardChargeMap.get(rateCardComponentDAO.find(18L));
	   for(RateCardCharge rc : rateCardCharges){
		   if(rc.getCurrencyValue().getCurrencyCode().equals("USD")){
			   Assert.assertEquals(100,rc.getPrice().intValue());
		   }
	   }
   }
   
   @Test
   public void testPlanProductBundleCharges(){
	   Calendar calendar = Calendar.getInstance();
	   calendar.set(2012, 3, 30);
	   // Month 3 is April: the current charges are read as of 30 April 2012.
	   Date currentDate = calendar.getTime();
	   
	   Map<RateCardComponent,List<RateCardCharge>> currentRateCardChargeMapForProductBundle3 = productBundleService.getDefualtPlannedBundleCharges(productBundleDAO.find(3L), currentDate);
	   Map<RateCardComponent,List<RateCardCharge>> currentRateCardChargeMapForProductBundle4 = productBundleService.getDefualtPlannedBundleCharges(productBundleDAO.find(4L), currentDate);
	   
	   // The copies are overwritten key by key in the loops below with lists of newly built
	   // charges, so editing them leaves the charge objects of the current maps untouched.
	   Map<RateCardComponent,List<RateCardCharge>> futureRateCardChargeMapForProductBundle3 = new HashMap<RateCardComponent,List<RateCardCharge>>(currentRateCardChargeMapForProductBundle3);
	   Map<RateCardComponent,List<RateCardCharge>> futureRateCardChargeMapForProductBundle4 = new HashMap<RateCardComponent,List<RateCardCharge>>(currentRateCardChargeMapForProductBundle4);
	  
	   for(Map.Entry<RateCardComponent, List<RateCardCharge>> entry : currentRateCardChargeMapForProductBundle3.entrySet()){
		   List<RateCardCharge> rcs = new ArrayList<RateCardCharge>();
		   RateCardComponent rcc = entry.getKey();
		   List<RateCardCharge> rcs2 = currentRateCardChargeMapForProductBundle3.get(rcc);
		   for(RateCardCharge rc : rcs2){
			   // Each copy keeps component, currency, catalog, start date, price and audit users
			   // of the current charge, with a fixed description.
			   rcs.add(new RateCardCharge(rc.getRateCardComponent(), rc.getCurrencyValue(), rc.getCatalog(), 
					   rc.getStartDate(), rc.getPrice(), "discription", rc.getCreatedBy(), rc.getUpdatedBy()));
		   }
		   futureRateCardChargeMapForProductBundle3.put(rcc, rcs);
	   }
	   
	   for(Map.Entry<RateCardComponent, List<RateCardCharge>> entry : currentRateCardChargeMapForProductBundle4.entrySet()){
		   List<RateCardCharge> rcs = new ArrayList<RateCardCharge>();
		   RateCardComponent rcc = entry.getKey();
		   List<RateCardCharge> rcs2 = currentRateCardChargeMapForProductBundle4.get(rcc);
		   for(RateCardCharge rc : rcs2){
			   rcs.add(new RateCardCharge(rc.getRateCardComponent(), rc.getCurrencyValue(), rc.getCatalog(), 
					   rc.getStartDate(), rc.getPrice(), "discription", rc.getCreatedBy(), rc.getUpdatedBy()));
		   }
		   futureRateCardChargeMapForProductBundle4.put(rcc, rcs);
	   }
	   
	   List<RateCardCharge> rateCardCharges = new ArrayList<RateCardCharge>();
	   
	   //Asserting the current charges.
	   rateCardCharges = currentRateCardChargeMapForProductBundle3.get(rateCardComponentDAO.find(17L));
	   // Before planning, the current EUR prices are 11 and 111 for bundle 3's components 17 and
	   // 18, and 111 for bundle 4's component 14.
	   for(RateCardCharge rc : rateCardCharges){
		   if(rc.getCurrencyValue().getCurrencyCode().equals("EUR")){
			   Assert.assertEquals(11,rc.getPrice().intValue());
		   }
	   }
	   rateCardCharges = currentRateCardChargeMapForProductBundle3.get(rateCardComponentDAO.find(18L));
	   for(RateCardCharge rc : rateCardCharges){
		   if(rc.getCurrencyValue().getCurrencyCode().equals("EUR")){
			   Assert.assertEquals(111,rc.getPrice().intValue());
		   }
	   }
	   rateCardCharges = currentRateCardChargeMapForProductBundle4.get(rateCardComponentDAO.find(14L));
	   for(RateCardCharge rc : rateCardCharges){
		   if(rc.getCurrencyValue().getCurrencyCode().equals("EUR")){
			   Assert.assertEquals(111,rc.getPrice().intValue());
		   }
	   }
	   
	   //Editing the current & setting the new charges
	   rateCardCharges = futureRateCardChargeMapForProductBundle3.get(rateCardComponentDAO.find(17L));
	   // Planned EUR prices: 1 for component 17, 2 for component 18, both in bundle 3, and 3 for
	   // component 14 in bundle 4.
	   for(RateCardCharge rc : rateCardCharges){
		   if(rc.getCurrencyValue().getCurrencyCode().equals("EUR")){
			   rc.setPrice(new BigDecimal(1));
		   }
	   }
	   rateCardCharges = futureRateCardChargeMapForProductBundle3.get(rateCardComponentDAO.find(18L));
	   for(RateCardCharge rc : rateCardCharges){
		   if(rc.getCurrencyValue().getCurrencyCode().equals("EUR")){
			   rc.setPrice(new BigDecimal(2));
		   }
	   }
	   rateCardCharges = futureRateCardChargeMapForProductBundle4.get(rateCardComponentDAO.find(14L));
	   for(RateCardCharge rc : rateCardCharges){
		   if(rc.getCurrencyValue().getCurrencyCode().equals("EUR")){
			   rc.setPrice(new BigDecimal(3));
		   }
	   }
	   
	   Map<ProductBundle,Map<RateCardComponent,List<RateCardCharge>>> currentBundleChargesMap = new HashMap<ProductBundle,Map<RateCardComponent,List<RateCardCharge>>>();
	   Map<ProductBundle,Map<RateCardComponent,List<RateCardCharge>>> plannedBundleChargesMap = new HashMap<ProductBundle,Map<RateCardComponent,List<RateCardCharge>>>();
	   
	   currentBundleChargesMap.put(productBundleDAO.find(3L), currentRateCardChargeMapForProductBundle3);
	   currentBundleChargesMap.put(productBundleDAO.find(4L), currentRateCardChargeMapForProductBundle4);
	   
	   plannedBundleChargesMap.put(productBundleDAO.find(3L), futureRateCardChargeMapForProductBundle3);
	   plannedBundleChargesMap.put(productBundleDAO.find(4L), futureRateCardChargeMapForProductBundle4);
	   
	   // Plans take effect tomorrow; the date goes first to productService.planChargesDate and
	   // then to the bundle planning call.
	   Date plannedDate = DateUtils.addOneDay(new Date());
	   this.productService.planChargesDate(plannedDate);
	   this.productBundleService.planProductBundleCharges(currentBundleChargesMap, plannedBundleChargesMap, plannedDate);
	   
	  //Fetches the current charges
	   
	   currentRateCardChargeMapForProductBundle3 = productBundleService.getDefualtBundleCharges(productBundleDAO.find(3L),new Date());
	   currentRateCardChargeMapForProductBundle4 = productBundleService.getDefualtBundleCharges(productBundleDAO.find(4L),new Date());
	   
	   //Asserting the current charges
	   rateCardCharges = currentRateCardChargeMapForProductBundle3.get(rateCardComponentDAO.find(17L));
	   // As of now, before the plan date, the current EUR prices must still be 11, 111 and 111.
	   for(RateCardCharge rc : rateCardCharges){
		   if(rc.getCurrencyValue().getCurrencyCode().equals("EUR")){
			   Assert.assertEquals(11,rc.getPrice().intValue());
		   }
	   }
	   
	   rateCardCharges = currentRateCardChargeMapForProductBundle3.get(rateCardComponentDAO.find(18L));
	   for(RateCardCharge rc : rateCardCharges){
		   if(rc.getCurrencyValue().getCurrencyCode().equals("EUR")){
			   Assert.assertEquals(111,rc.getPrice().intValue());
		   }
	   }
	   
	   rateCardCharges = currentRateCardChargeMapForProductBundle4.get(rateCardComponentDAO.find(14L));
	   for(RateCardCharge rc : rateCardCharges){
		   if(rc.getCurrencyValue().getCurrencyCode().equals("EUR")){
			   Assert.assertEquals(111,rc.getPrice().intValue());
		   }
	   }
	   
	   
	   // As of the plan date the planned EUR prices 1, 2 and 3 must apply.
	   futureRateCardChargeMapForProductBundle3 = productBundleService.getDefualtPlannedBundleCharges(productBundleDAO.find(3L),plannedDate);
	   futureRateCardChargeMapForProductBundle4 = productBundleService.getDefualtPlannedBundleCharges(productBundleDAO.find(4L),plannedDate);
	   
	   //Asserting the future charges
	   rateCardCharges = futureRateCardChargeMapForProductBundle3.get(rateCardComponentDAO.find(17L));
	   for(RateCardCharge rc : rateCardCharges){
		   if(rc.getCurrencyValue().getCurrencyCode().equals("EUR")){
			   Assert.assertEquals(1,rc.getPrice().intValue());
		   }
	   }
	   
	   rateCardCharges = futureRateCardChargeMapForProductBundle3.get(rateCardComponentDAO.find(18L));
	   for(RateCardCharge rc : rateCardCharges){
		   if(rc.getCurrencyValue().getCurrencyCode().equals("EUR")){
			   Assert.assertEquals(2,rc.getPrice().intValue());
		   }
	   }
	   
	   rateCardCharges = futureRateCardChargeMapForProductBundle4.get(rateCardComponentDAO.find(14L));
	   for(RateCardCharge rc : rateCardCharges){
		   if(rc.getCurrencyValue().getCurrencyCode().equals("EUR")){
			   Assert.assertEquals(3,rc.getPrice().intValue());
		   }
	   }
   }
   
   @Test
   public void testFindChargesForRateCardComponent(){
	  // Component 17 in catalog 3 in USD today costs 22, the same as bundle 3's default USD price
	  // for that component; component 14 costs 222.
	  RateCardCharge rc = productBundleService.findChargesForRateCardComponent(rateCardComponentDAO.find(17L), catalogDAO.find(3L), this.currencyValueDAO.findByCurrencyCode("USD"), new Date());
	  Assert.assertEquals(22, rc.getPrice().intValue());
	  
	  rc = productBundleService.findChargesForRateCardComponent(rateCardComponentDAO.find(14L), catalogDAO.find(3L), this.currencyValueDAO.findByCurrencyCode("USD"), new Date());
	  Assert.assertEquals(222, rc.getPrice().intValue());
   }
   
   @Test
   public void testAddBundleRateCardComponentsCharge(){
	  Map<RateCardComponent,List<RateCardCharge>> rateCardcomponentChargesMap = new HashMap<RateCardComponent,List<RateCardCharge>>();
	  List<RateCardCharge> rateCardCharges = new ArrayList<RateCardCharge>();
	  Calendar calendar = Calendar.getInstance();
	  // Month 3 is April: 29 April 2012.
	  calendar.set(2012, 3, 29);
	  Date nonOveridenDate = calendar.getTime();
	  // The added charge of 300 for component 12 in catalog 2 starts now, so the 2012 queries
	  // below must not see it.
	  rateCardCharges.add(new RateCardCharge(rateCardComponentDAO.find(12L), this.currencyValueDAO.findByCurrencyCode("USD"), catalogDAO.find(2L),
			   new Date(), new BigDecimal(300), "test", userDAO.find(2L),userDAO.find(2L)));
	  rateCardcomponentChargesMap.put(rateCardComponentDAO.find(12L), rateCardCharges);
	  productBundleService.addBundleRateCardComponentsCharge(productBundleDAO.find(2L), rateCardcomponentChargesMap);
	  // On 29 April 2012 bundle 2 costs 2000 for component 12 and 200 for component 13 in catalog
	  // 2.
	  rateCardCharges = productBundleService.findProductBundleCharge(catalogDAO.find(2L), productBundleDAO.find(2L), this.currencyValueDAO.findByCurrencyCode("USD"), nonOveridenDate);
	  Assert.assertEquals(2,rateCardCharges.size());
	  for(RateCardCharge rc : rateCardCharges){
		  if(rc.getRateCardComponent().getId().longValue() == 12L){
			  Assert.assertEquals(2000, rc.getPrice().intValue());
		  }
		  if (rc.getRateCardComponent().getId().longValue() == 13L) {
			  Assert.assertEquals(200, rc.getPrice().intValue());
		  }
	  }
	  
	  // Catalog 3 gives the same prices on 29 April 2012, before its override starts.
	  rateCardCharges = productBundleService.findProductBundleCharge(catalogDAO.find(3L), productBundleDAO.find(2L), this.currencyValueDAO.findByCurrencyCode("USD"), nonOveridenDate);
	  Assert.assertEquals(2,rateCardCharges.size());
	  for(RateCardCharge rc : rateCardCharges){
		  if(rc.getRateCardComponent().getId().longValue() == 12L){
			  Assert.assertEquals(2000, rc.getPrice().intValue());
		  }
		  if (rc.getRateCardComponent().getId().longValue() == 13L) {
			  Assert.assertEquals(200, rc.getPrice().intValue());
		  }
	  }
	  
	  calendar.set(2012, 3, 30);
	  Date overriddenDate = calendar.getTime();
	  // From 30 April 2012 catalog 3's override applies: 1000 for component 12 and 1500 for
	  // component 13.
	  rateCardCharges = productBundleService.findProductBundleCharge(catalogDAO.find(3L), productBundleDAO.find(2L), this.currencyValueDAO.findByCurrencyCode("USD"), overriddenDate);
	  Assert.assertEquals(2,rateCardCharges.size());
	  for(RateCardCharge rc : rateCardCharges){
		  if(rc.getRateCardComponent().getId().longValue() == 12L){
			  Assert.assertEquals(1000, rc.getPrice().intValue());
		  }
		  if(rc.getRateCardComponent().getId().longValue() == 13L){
			  Assert.assertEquals(1500, rc.getPrice().intValue());
		  }
	  }
   }
   
   @Test
   public void testGetProductBundleCatalogOverRiddenChargesByRCC(){
	   Calendar calendar = Calendar.getInstance();
	   calendar.set(2012,3,30);
	   Date beforeOverRiddenDate = calendar.getTime();
	   
	   // Bundle 2's charges in catalog 4, grouped by component; only charges that started on or
	   // before the query date are checked.
	   Map<RateCardComponent,List<RateCardCharge>> rateCardComponentChargeMap = productBundleService.getProductBundleCatalogOverRiddenChargesByRCC(catalogDAO.find(4L), 
			   productBundleDAO.find(2L), beforeOverRiddenDate);
	   
	   for(Map.Entry<RateCardComponent,List<RateCardCharge>> ent : rateCardComponentChargeMap.entrySet()){
		   List<RateCardCharge> rateCardCharges = new ArrayList<RateCardCharge>();
		   // getId is unboxed for the == comparison with the long 12L.
		   if(ent.getKey().getId() == 12L){
			   rateCardCharges = ent.getValue();
			   for(RateCardCharge rc : rateCardCharges){
				   if(rc.getCurrencyValue().getCurrencyCode().equals("JPY") && 
						   rc.getStartDate().compareTo(beforeOverRiddenDate) <= 0){
					   Assert.assertEquals(400, rc.getPrice().intValue());
				   }
				   if(rc.getCurrencyValue().getCurrencyCode().equals("SGD") &&
						   rc.getStartDate().compareTo(beforeOverRiddenDate) <= 0){
					   Assert.assertEquals(600, rc.getPrice().intValue());
				   }
			   }
		   }
		   
		   if(ent.getKey().getId() == 13L){
			  rateCardCharges = ent.getValue();
			  for(RateCardCharge rc : rateCardCharges){
				   if(rc.getCurrencyValue().getCurrencyCode().equals("JPY") && 
						   rc.getStartDate().compareTo(beforeOverRiddenDate) <= 0){
					   Assert.assertEquals(500, rc.getPrice().intValue());
				   }
				   if(rc.getCurrencyValue().getCurrencyCode().equals("SGD") &&
						   rc.getStartDate().compareTo(beforeOverRiddenDate) <= 0){
					   Assert.assertEquals(700, rc.getPrice().intValue());
				   }
			   }
		   }
	   }
	   
	   // On 2 May 2012 the checks keep only charges with no end date, since the map may also hold
	   // earlier ones; their prices are ten times the 30 April values.
	   calendar.set(2012,4,2);
	   Date afterOverRiddenDate = calendar.getTime();
	   
	   rateCardComponentChargeMap = productBundleService.getProductBundleCatalogOverRiddenChargesByRCC(catalogDAO.find(4L), 
			   productBundleDAO.find(2L), afterOverRiddenDate);
	   
	   for(Map.Entry<RateCardComponent,List<RateCardCharge>> ent : rateCardComponentChargeMap.entrySet()){
		   List<RateCardCharge> rateCardCharges = new ArrayList<RateCardCharge>();
		   if(ent.getKey().getId() == 12L){
			   rateCardCharges = ent.getValue();
			   for(RateCardCharge rc : rateCardCharges){
				   if(rc.getCurrencyValue().getCurrencyCode().equals("JPY") && 
						   rc.getStartDate().compareTo(afterOverRiddenDate) <= 0 && rc.getEndDate() == null){
					   Assert.assertEquals(4000, rc.getPrice().intValue());
				   }
				   if(rc.getCurrencyValue().getCurrencyCode().equals("SGD") &&
						   rc.getStartDate().compareTo(afterOverRiddenDate) <= 0 && rc.getEndDate() == null){
					   Assert.assertEquals(6000, rc.getPrice().intValue());
				   }
			   }
		   }
		   
		   if(ent.getKey().getId() == 13L){
			  rateCardCharges = ent.getValue();
			  for(RateCardCharge rc : rateCardCharges){
				   if(rc.getCurrencyValue().getCurrencyCode().equals("JPY") && 
						   rc.getStartDate().compareTo(afterOverRiddenDate) <= 0 && rc.getEndDate() == null){
					   Assert.assertEquals(5000, rc.getPrice().intValue());
				   }
				   if(rc.getCurrencyValue().getCurrencyCode().equals("SGD") &&
						   rc.getStartDate().compareTo(afterOverRiddenDate) <= 0 && rc.getEndDate() == null){
					   Assert.assertEquals(7000, rc.getPrice().intValue());
				   }
			   }
		   }
	   }
   }
   
   @Test
   public void testGetEffectiveEntitlementByProduct(){
	   Tenant tenant = this.tenantService.locateTenantById("4");
	   Product product = this.productService.locateProductById("6");
	   Calendar calendar = Calendar.getInstance();
	   Subscription subscription = this.subscriptionService.locateSubscriptionById(1L);
	   // Month 7 is August: subscription 1 ends on 28 August 2012 and is marked expired.
	   calendar.set(2012, 7, 28, 0, 0);
	   Date terminationDate = new Date(calendar.getTimeInMillis());	  
	   subscription.setTerminationDate(terminationDate);
	   subscription.setState(Subscription.State.EXPIRED);
	   subscriptionService.updateSubscription(subscription);
	   calendar.set(2012, 3, 30, 0, 0);
	   // On 30 April 2012, before termination, tenant 4 is expected to get 50 units of product 6.
	   Double value = productBundleService.getEffectiveEntitlementByProduct(tenant, product, subscription,
			   new Date(calendar.getTimeInMillis()));
	   Assert.assertEquals(Double.valueOf(50),value);
   }
   
   @Test
   public void testGetCatalogProductBundleCurrentCharges(){
	   // Six current charges are expected for catalog 3 and bundle 2, with component 12 in USD at
	   // 1000.
	   List<RateCardCharge> rateCardCharges = service.getCatalogProductBundleCurrentCharges(catalogDAO.find(3L), productBundleDAO.find(2L));
	   Assert.assertNotNull(rateCardCharges);
	   Assert.assertEquals(6,rateCardCharges.size());
	   for(RateCardCharge rcc : rateCardCharges){
		   if(rcc.getCurrencyValue().getCurrencyCode().equals("USD") && rcc.getRateCardComponent().getId().longValue() == 12L){
			   Assert.assertEquals(1000,rcc.getPrice().intValue());
		   }
	   }
   }
   
   @Test
   public void testGetBundleChargesForTheCurrenciesSuppliedOnAGivenDate(){
	   List<CurrencyValue> cvList = Arrays.asList(this.currencyValueDAO.findByCurrencyCode("USD")); 
	   // A null catalog with USD as the only currency must give exactly one charge for bundle 10,
	   // priced 440.
	   List<RateCardCharge> rateCardCharges = service.getBundleChargesForTheCurrenciesSuppliedOnAGivenDate(null, productBundleDAO.find(10L), cvList, new Date());
	   Assert.assertNotNull(rateCardCharges);
	   Assert.assertEquals(1,rateCardCharges.size());
	   Assert.assertEquals(440,rateCardCharges.get(0).getPrice().intValue());
   }
   
   @Test
   public void testGetCatalogBundlesForaGivenDate(){
	   // Catalog 4 must hold 2 bundles that have started by today.
	   List<CatalogProductBundle> catProdBundles = service.getCatalogBundlesForAGivenDate(catalogDAO.find(4L), new Date());
	   Assert.assertEquals(2, catProdBundles.size());
   }
   
   @Test
   public void testGetProductBundleCharges(){
	   // Same case as the catalog 3 part of testFindProductBundleCharge: bundle 5 in USD costs 200
	   // today.
	   List<RateCardCharge> rateCardCharges = productBundleService.findProductBundleCharge(catalogDAO.find(3L), productBundleDAO.find(5L), this.currencyValueDAO.findByCurrencyCode("USD"), new Date());
	   Assert.assertEquals(1,rateCardCharges.size());
	   Assert.assertEquals(200,rateCardCharges.get(0).getPrice().intValue());
   }
   
}
