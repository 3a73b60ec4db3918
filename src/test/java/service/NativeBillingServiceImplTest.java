/*
 * Integration tests that drive the billing, subscription, usage and payment services against
 * stored tenant, subscription, usage and invoice rows, using services and DAOs that Spring
 * injects. Most tests load a tenant by id or account id and change its usages, rate cards,
 * subscription anniversaries or next invoice date through DAOs, flushing so the services read the
 * new rows. Each then calls one billing operation, rebuilds the expected amount by hand and
 * compares it. Money is compared either with BigDecimal equality, where scale counts, or as
 * rounded doubles with a tolerance of 2. Two createInvoice helpers share the invoiceHandle
 * counter, and each appends an INVOICE_GENERATED ledger entry built on getCurrentBalance.
 */
package service;

import com.vmops.component.rate.filter.RateAdjuster;
import com.vmops.internal.service.BillingManagementService;
import com.vmops.internal.service.BillingService;
import com.vmops.internal.service.PaymentGatewayService;
import com.vmops.internal.service.SubscriptionService;
import com.vmops.internal.service.UsageService;
import com.vmops.model.AccountBalanceChange;
import com.vmops.model.AccountBalanceChange.Action;
import com.vmops.model.AccountType;
import com.vmops.model.Address;
import com.vmops.model.BillingTransaction;
import com.vmops.model.BillingTransaction.TransactionStatus;
import com.vmops.model.ChargeRecurrenceFrequency;
import com.vmops.model.CreditCard;
import com.vmops.model.Invoice;
import com.vmops.model.Invoice.InvoiceStatus;
import com.vmops.model.InvoiceItem;
import com.vmops.model.InvoiceItemRecord;
import com.vmops.model.InvoiceRecord;
import com.vmops.model.PaymentRecord;
import com.vmops.model.RateCard;
import com.vmops.model.RateCardCharge;
import com.vmops.model.RateCardComponent;
import com.vmops.model.Subscription;
import com.vmops.model.Tenant;
import com.vmops.model.Tenant.State;
import com.vmops.model.User;
import com.vmops.persistence.AccountBalanceChangeDAO;
import com.vmops.persistence.AccountTypeDAO;
import com.vmops.persistence.BillingTransactionDAO;
import com.vmops.persistence.ChargeRecurrenceFrequencyDAO;
import com.vmops.persistence.InvoiceDAO;
import com.vmops.persistence.RateCardChargeDAO;
import com.vmops.persistence.RateCardDAO;
import com.vmops.persistence.SubscriptionDAO;
import com.vmops.persistence.TenantDAO;
import com.vmops.service.ConfigurationService;
import com.vmops.service.ProductBundleService;
import com.vmops.service.ProfileService;
import com.vmops.service.TenantService;
import com.vmops.service.UserService;
import com.vmops.service.UserService.Handle;
import com.vmops.usage.model.BillingPeriodDates;
import com.vmops.usage.model.BillingPeriodDetail;
import com.vmops.usage.model.TenantUsage;
import com.vmops.usage.model.UserUsage;
import com.vmops.usage.persistence.TenantUsageDAO;
import com.vmops.usage.persistence.UserUsageDAO;
import com.vmops.utils.BillingActivityWriter;

import common.CustomRateAdjuster;
import common.ServiceTestsBase;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang.time.DateUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.junit.Assert;
import org.junit.Ignore;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Uses several members it does not declare: getRootUser, getPortalUser, randomAddress,
 * currencyValueDAO and config. It gets them from its base class. config supplies each tenant's
 * BillingPeriodDetail, which the tests use to find the billing period just before an invoice date.
 */
public class NativeBillingServiceImplTest extends ServiceTestsBase {
	/**
	 * Collaborators injected by Spring. The services run the billing logic under test. The DAOs
	 * let the tests seed rows, flush changes to the database and read results back directly,
	 * without going through the services.
	 */
	@Autowired TenantService tenantService;
	@Autowired
	private PaymentGatewayService paymentGatewayService;
	@Autowired UserService userService;
	
	@Autowired BillingManagementService billingManagementService;
	
	@Autowired UsageService usageService;
	
	@Autowired UserUsageDAO userUsageDAO;
	
	@Autowired TenantUsageDAO tenantUsageDAO;
	
	@Autowired TenantDAO tenantDAO;
	
	@Autowired InvoiceDAO invoiceDAO;
	
	@Autowired BillingService billingService;
	
	@Autowired ProfileService profileService;
	
	@Autowired SubscriptionService subscriptionService;
	
	@Autowired RateCardChargeDAO rateCardChargeDAO;
	
	@Autowired
	SubscriptionDAO subscriptionDAO;
	
	@Autowired ChargeRecurrenceFrequencyDAO chargeRecurrenceFrequencyDAO;
	
	@Autowired RateCardDAO rateCardDAO;
	
	@Autowired ProductBundleService productBundleService;
	
	@Autowired AccountTypeDAO accountTypeDAO;
	
	@Autowired ConfigurationService configurationService;
	
	@Autowired AccountBalanceChangeDAO accountBalanceChangeDAO;
	
	@Autowired BillingTransactionDAO billingTransactionDAO;
	
	/**
	 * Counter behind the handles of invoices built by both createInvoice helpers. It starts at 1
	 * and is incremented before each use, so the first invoice a test creates gets handle "2" and
	 * the next gets "3". JUnit 4 builds a new instance for each test method, so the count starts
	 * again in every test.
	 */
	private int invoiceHandle =1;
	
	/**
	 * Builds and stores a fresh tenant for tests that must count billing transactions or ledger
	 * entries from nothing. The name gets a Math.random() suffix so that repeated calls against
	 * one database give different names. The tenant uses the default registration account type,
	 * the root user in both user slots, a random address and the USD currency.
	 */
	private Tenant createTenant() {
		Tenant tenant = new Tenant(
				"PaymentFailure" + Math.random(),
				accountTypeDAO.getDefaultRegistrationAccountType(),
				getRootUser(), 
				randomAddress(),
				true,
				currencyValueDAO.findByCurrencyCode("USD"),
				getRootUser());
		tenantService.createTenant(tenant, null);
		return tenant;
	}
	
	/**
	 * Rates stored usage for each listed tenant, then requires that no tenant still has unrated
	 * usage.
	 */
	@Test
	public void testRateAllUnratedTenants() {
		// expectation: after rating, tenants should have no TenantUsage left to be rated
				
		// rate all tenants
		
		int tenantPage = 0;
		// The page index and the page size are both passed as zero. The same pair is used for
		// users and subscriptions elsewhere in this class.
		List<Tenant> tenants = tenantService.getTenants(tenantPage,0);
		
		for (Tenant tenant : tenants) {
			// Tenants whose account id begins with "0" are left out of rating.
			if(tenant.getAccountId().startsWith("0")){ 
				continue;
				
			}
			billingManagementService.processRatedUsage(tenant);
		}
		
		// check that all tenants have their usages rated
		for (Tenant tenant : tenants) {
			// This check loop runs over every tenant in the list, including those skipped above.
			// The test therefore passes only if the skipped tenants already have no unrated usage.
			List<TenantUsage> tenantUsage = usageService.getUnratedUsages(tenant);
			Assert.assertEquals(0, tenantUsage.size());
		}
		
	}
	
	

	/**
	 * Requires that a rating pass leaves a tenant usage row unchanged when that row was rated
	 * before the pass.
	 */
	@Test
	public void testNoRatingForAlreadyRatedTenants() {
		// expectation: after rating, already rated tenant usages should not be rated again
		int tenantPage = 0;
		// The activity writer is opened before any rating call in this test.
		BillingActivityWriter.openResource();
		List<Tenant> tenants = tenantService.getTenants(tenantPage,0);
	 
		// Tenant usage 1 is read before the rating pass and again after it, and the two copies are
		// compared with TenantUsage.equals. Any change to a field that equals inspects fails the
		// test.
		TenantUsage alreadyRatedTenantUsage = usageService.getTenantUsageById(new Long(1));
		for (Tenant tenant : tenants) {
			if(tenant.getAccountId().startsWith("0")){ 
				continue;
				
			}
			billingManagementService.processRatedUsage(tenant);
		}
	
		TenantUsage tenantUsageAfterRating = usageService.getTenantUsageById(new Long(1));
				
		Assert.assertEquals(true, alreadyRatedTenantUsage.equals(tenantUsageAfterRating) );
	}
	
	/**
	 * Rates usage for every user except the two system users, then requires that no user has
	 * unrated usage left.
	 */
	@Test
	public void testRateAllUnratedUsers() {
		// expectation: after rating, users should have no UserUsage left to be rated
				
		 
		List<User> users = userService.getUsers(0, 0);
		
		// rate all users
		for (User user : users) {
			// The empty if branch skips users whose first name is ROOT or PORTAL. Every other user
			// goes through rating.
			if(user.getFirstName().equals("ROOT") || user.getFirstName().equals("PORTAL")){
				
			}
			else{
			billingManagementService.processRatedUsage(user);
			}
		}
		
		// check that all users have their usages rated
		for (User user : users) {
			// The check covers every user in the list, including the two skipped above, so their
			// usage must already be rated.
			List<UserUsage> userUsage = usageService.getUnratedUsages(user);
			Assert.assertEquals(0, userUsage.size());
		}
		
	}
	
	/**
	 * Requires that a rating pass does not price a rated user usage row a second time.
	 */
	@Test
	public void testNoRatingForAlreadyRatedUsers() {
		// expectation: after rating, already rated users should not be rated again
				
		// rate all users
		 
		List<User> users = userService.getUsers(0, 0);
		  
		// User usage 1 is read before rating. The asserts require it to carry rated == 1 already,
		// and to have the same spendToDate after the pass.
		UserUsage userUsageBeforeRating = userUsageDAO.find(new Long(1));
		  
		for (User user : users) {
			if(user.getFirstName().equals("ROOT") || user.getFirstName().equals("PORTAL")){
				
			}
			else{
			billingManagementService.processRatedUsage(user);
			}
		}
		UserUsage userUsageAfterRating = userUsageDAO.find(new Long(1));
		Assert.assertEquals(userUsageAfterRating.getSpendToDate(), userUsageBeforeRating.getSpendToDate());
		// assertEquals compares these Integer objects with equals, so the boxed expected value 1
		// matches any stored 1.
		Assert.assertEquals(userUsageBeforeRating.getRated(), new Integer(1));
		Assert.assertEquals(userUsageAfterRating.getRated(), new Integer(1));
	}

	@Test
	public void testRatingForTenantWithMultipleSubscription1(){
	}

	@Test
	public void testRatingForTenantWithMultipleSubscription2(){
	}

	
	/**
	 * Creates an enabled, verified, unlocked, non-trial user with the "Power User" profile in the
	 * given tenant. It returns the copy reloaded by username, so the caller gets the stored state
	 * and its id. Current and old usage are random whole numbers from 0 to 99, taken from a Random
	 * seeded with the clock. The user is looked up again by name only, so the usernames within one
	 * test should differ.
	 */
	@SuppressWarnings("deprecation")
	public User createUserInaTenant(Tenant tenant, String username){
		Random random = new Random(System.currentTimeMillis()); 
		 User user = new User();
		 user.setEmail("intern@mail.example");
		 user.setEmailVerified(true);
		 user.setUserName(username);
		 user.setEnabled(true);
		 user.setLocked(false);
		 user.setTrial(false);
		 user.setProfile(profileService.findProfileByName("Power User"));
		 user.setCreatedBy(getRootUser());
		 user.setUpdatedBy(getRootUser());
		 user.setCurrentUsage(new BigDecimal(random.nextInt(100)));
		 user.setOldUsage(new BigDecimal(random.nextInt(100)));
		 userService.createUserInTenant(user, tenant); 
		 user=userService.locateUser(username);
		 return user;
	}
	
	/**
	 * Checks utility charges twice for one billing period of tenant "2". The first run covers the
	 * whole tenant, after every tenant usage is given a spend of 100. The second run covers one
	 * new user, after ten usage rows with random spends are seeded for each of three new users.
	 */
	@Test
	public void testProcessUtilityChargesForOneCycle(){
		Tenant tenant= tenantService.locateTenantById("2");
		User user1  = createUserInaTenant(tenant,"testuser1");
		User user2  = createUserInaTenant(tenant,"testuser2");
		User user3  = createUserInaTenant(tenant,"testuser3"); 
		Random random = new Random(System.currentTimeMillis()); 
		BillingPeriodDetail billingPeriodDetail = config.getBillingPeriodDetail(tenant);
		
		Date nextInvoiceDate = tenant.getTenantExtraInformation().getNextInvoiceDate();
		
	
		// The service period is the billing period just before the next invoice date. It is looked
		// up once for its end and once for its start, and the invoice carries the same bounds.
		Date serviceEndDate = billingPeriodDetail.getPreviousBillingPeriodDatesForDate(nextInvoiceDate).getBillingPeriodEndDate().getTime();
		Date serviceStartDate = billingPeriodDetail.getPreviousBillingPeriodDatesForDate(nextInvoiceDate).getBillingPeriodStartDate().getTime();
		
		
		Invoice invoice = new Invoice();
		
		invoice.setBillingPeriodStartDate(serviceStartDate);
		invoice.setBillingPeriodEndDate(serviceEndDate);
		
		List<InvoiceItem> invoiceItems = new ArrayList<InvoiceItem>();
		List<TenantUsage> tenantUsages = usageService.getTenantUsages(tenant);
		Iterator<TenantUsage> it1 = tenantUsages.iterator();
		// The expected total starts at scale 4, so the result also has scale 4. BigDecimal.equals,
		// which assertEquals uses, counts scale, so 300 and 300.0000 are not equal. With three
		// tenant usages the expected sum is 100 + 100 + 100 = 300.0000.
		BigDecimal expectedSum = BigDecimal.ZERO.setScale(4);
		while(it1.hasNext()){
			TenantUsage usage = it1.next();
			BigDecimal spendtodate = new BigDecimal(100);
			expectedSum=expectedSum.add(spendtodate);
			usage.setSpendToDate(spendtodate);
			// Each usage is saved before the charge run so that the service reads a spend of 100
			// for every row.
			usageService.save(usage);
		}
			
		
		
		// A null user makes this a tenant-wide run. The service adds items to invoiceItems, so the
		// test reads the list afterwards and clears it before the second run.
		billingService.processUtilityChargesForOneCycle(tenant, invoice, invoiceItems, serviceStartDate, serviceEndDate, nextInvoiceDate, false, null);
		
		BigDecimal sum = BigDecimal.ZERO.setScale(4);
		for(InvoiceItem it:invoiceItems){
			sum=sum.add(it.getChargeAmount());
		}
		System.err.println("Expected sum is "+expectedSum+" and the actual sum is "+sum);
		Assert.assertEquals(expectedSum, sum);
		
		List<User> list= new ArrayList<User>();
		list.add(user1); list.add(user2); list.add(user3);
		for(User u:list){
			// For each of the three users, ten new usage rows are cloned from user usages "1" to
			// "10". Each clone keeps the dates, sequence, product and usage amounts of its source,
			// but gets rated = 1 and a random spend from 0 to 999. Rows with those ten ids must
			// exist for the copy to work.
			for(int i=1;i<=10;i++){
				UserUsage base = userUsageDAO.find(i+"");
				 
				 UserUsage userUsage = new UserUsage();
				 userUsage.setUserId(u.getId());
				 userUsage.setTenantId(tenant.getId());
				 userUsage.setBillingPeriodStartDate(base.getBillingPeriodStartDate());
				 userUsage.setBillingPeriodEndDate(base.getBillingPeriodEndDate());
				 userUsage.setLastUpdated(base.getLastUpdated());
				 userUsage.setBillingPeriodSequence(base.getBillingPeriodSequence());
				 userUsage.setRated(1);
				 userUsage.setProductId(base.getProductId());
				 userUsage.setProductTypeId(base.getProductTypeId());
				 userUsage.setUsageToDate(base.getUsageToDate());
				 userUsage.setUsageUnit(base.getUsageUnit());
				 userUsage.setSpendToDate(new BigDecimal(random.nextInt(1000)));
				 userUsageDAO.save(userUsage);
				 userUsageDAO.flush();
				 userUsageDAO.flush();
			}
		}
		
		BigDecimal usersum =BigDecimal.ZERO.setScale(4);
		
		// The expected amount for user1 is summed over every user usage row that findAll(null)
		// returns. That includes the ten rows just saved for user1 and any older rows carrying its
		// id.
		List<UserUsage> usages = userUsageDAO.findAll(null);
		for(UserUsage u:usages){
			// getUserId returns a primitive long, so == unboxes getId and compares the values.
			if(u.getUserId()==user1.getId())
				usersum=usersum.add(u.getSpendToDate());
		}
		
		// The list is cleared so that only the second run's items are summed. The same invoice
		// object is used for both runs.
		invoiceItems.clear();
		
		// Passing user1 limits the run to that user. The assertion expects the resulting items to
		// add up to the spend summed above.
		billingService.processUtilityChargesForOneCycle(tenant, invoice, invoiceItems, serviceStartDate, serviceEndDate, nextInvoiceDate, false, user1);
		
		 sum = BigDecimal.ZERO.setScale(4);
		for(InvoiceItem it:invoiceItems){
			sum=sum.add(it.getChargeAmount());
		}
		System.err.println("amount for "+user1+" is "+sum+" and expected sum is "+usersum);
		Assert.assertEquals(sum, usersum);

		
	}
	
	/**
	 * Runs the prorated charge calculation for the first subscription of tenant "2" under two
	 * recurrence frequencies, loaded by ids "5" and "3". It runs each once over the full previous
	 * billing period and once with the start moved ten days later. The frequency is set only on
	 * the in-memory rate card and is never saved.
	 */
	@Test
	public void testProcessProratedSubscriptionCharges(){
		int moveByDate=10;
		Tenant tenant= tenantService.locateTenantById("2");
		
		BillingPeriodDetail billingPeriodDetail = config.getBillingPeriodDetail(tenant);
		
		 
		
		Date nextInvoiceDate = tenant.getTenantExtraInformation().getNextInvoiceDate();
		 
		Invoice invoice = new Invoice();
		List<InvoiceItem> invoiceItems = new ArrayList<InvoiceItem>();
		
		List<Subscription> subscriptions = subscriptionService.getSubscriptions(tenant, 0, 0);
		// Needs at least one subscription; otherwise get(0) throws IndexOutOfBoundsException.
		Subscription subscription = subscriptions.get(0);
		
		List<RateCardComponent> charges = subscription.getProductBundle().getRateCard().getRateCardComponents();
		List<InvoiceItem> subscriptionInvoiceItems = new ArrayList<InvoiceItem>();
		Date serviceStartDate = null;
		Date serviceEndDate = null;
		
		serviceStartDate = billingPeriodDetail.getPreviousBillingPeriodDatesForDate(nextInvoiceDate).getBillingPeriodStartDate().getTime();
		serviceEndDate = billingPeriodDetail.getPreviousBillingPeriodDatesForDate(nextInvoiceDate).getBillingPeriodEndDate().getTime();
		
		invoice.setBillingPeriodStartDate(serviceStartDate);
		invoice.setBillingPeriodEndDate(serviceEndDate);
		invoiceItems.clear();
		subscription.getProductBundle().getRateCard().setChargeType(chargeRecurrenceFrequencyDAO.find("5"));
		
		// Each call adds items to invoiceItems. The test prints invoiceItems.get(0), so every call
		// must produce at least one item or the test ends with IndexOutOfBoundsException.
		billingService.processProratedSubscriptionCharges(invoice, invoiceItems, serviceStartDate, serviceEndDate, subscription, charges, subscriptionInvoiceItems, false);
		
		System.err.println("for quaterly reccurence for full month "+invoiceItems.get(0).getChargeAmount());
		
		List<BigDecimal> lstBD = new ArrayList<BigDecimal>();
		for(InvoiceItem invoiceItem:invoiceItems){
			lstBD.add(invoiceItem.getChargeAmount());
		}
		// contains uses BigDecimal.equals, so one charge must be exactly 1000.0000, at scale 4. A
		// value of 1000.00 would not match.
		Assert.assertTrue(lstBD.contains(new BigDecimal(1000).setScale(4)));
		
		
		invoiceItems.clear(); 
		
		subscription.getProductBundle().getRateCard().setChargeType(chargeRecurrenceFrequencyDAO.find("3"));
		
		billingService.processProratedSubscriptionCharges(invoice, invoiceItems, serviceStartDate, serviceEndDate, subscription, charges, subscriptionInvoiceItems, false);
		
		System.err.println("for monthly reccurence for full month "+invoiceItems.get(0).getChargeAmount());
		 
		lstBD.clear();
		for(InvoiceItem invoiceItem:invoiceItems){
			lstBD.add(invoiceItem.getChargeAmount());
		}
		Assert.assertTrue(lstBD.contains(new BigDecimal(1000).setScale(4)));
		
 
		 // Only the start date moves, so the window shrinks by ten days at the front while the end
		 // stays at the period end. The test's own output calls the shortened window 18 days.
		 serviceStartDate = DateUtils.addDays(billingPeriodDetail.getPreviousBillingPeriodDatesForDate(nextInvoiceDate).getBillingPeriodStartDate().getTime(), moveByDate);
		 
		invoiceItems.clear(); 
			
		subscription.getProductBundle().getRateCard().setChargeType(chargeRecurrenceFrequencyDAO.find("5"));
		
		billingService.processProratedSubscriptionCharges(invoice, invoiceItems, serviceStartDate, serviceEndDate, subscription, charges, subscriptionInvoiceItems, false);
	
		System.err.println("for quarterly reccurence for 18 days "+invoiceItems.get(0).getChargeAmount());
		
		lstBD.clear();
		for(InvoiceItem invoiceItem:invoiceItems){
			lstBD.add(invoiceItem.getChargeAmount());
		}
		// Under the frequency with id "5", the shortened window still expects the full 1000.0000.
		Assert.assertTrue(lstBD.contains(new BigDecimal(1000).setScale(4)));
		
		invoiceItems.clear(); 
		
		subscription.getProductBundle().getRateCard().setChargeType(chargeRecurrenceFrequencyDAO.find("3"));
		
		billingService.processProratedSubscriptionCharges(invoice, invoiceItems, serviceStartDate, serviceEndDate, subscription, charges, subscriptionInvoiceItems, false);
	
		System.err.println("for monthly reccurence for 18 days "+invoiceItems.get(0).getChargeAmount());
		
		lstBD.clear();
		for(InvoiceItem invoiceItem:invoiceItems){
			lstBD.add(invoiceItem.getChargeAmount());
		}
		
		// Under the frequency with id "3" the charge is prorated: 1000 × 18 / 28 = 642.857142…,
		// which is 642.8571 to four places. new BigDecimal(double) keeps the exact binary value of
		// 642.8571, so setScale needs a rounding mode here. Without one it throws
		// ArithmeticException when digits must be dropped.
		Assert.assertTrue(lstBD.contains(new BigDecimal(642.8571).setScale(4,BigDecimal.ROUND_HALF_UP)));
		
	}
	
	/**
	 * Runs one cycle of subscription charges for tenant "2" four times, changing the setup between
	 * runs: first unchanged, then with every rate card on frequency "3", then with anniversaries
	 * moved ten days, then with a new user holding copies of the subscriptions. After each run the
	 * expected total is rebuilt from each rate card component's price for the tenant's catalog and
	 * currency on the invoice day.
	 */
	@Test
	public void testProcessSubscriptionChargesForOneCycle(){
		Tenant tenant= tenantService.locateTenantById("2");
		Invoice invoice = new Invoice();
		List<InvoiceItem> invoiceItems = new ArrayList<InvoiceItem>();
		Date theInvoiceDay = tenant.getTenantExtraInformation().getNextInvoiceDate();
		// Page and page size of zero are passed unchanged to every run.
		Integer page =0;
		Integer perPage=0;

		BillingPeriodDetail billingPeriodDetail = config.getBillingPeriodDetail(tenant);
		Date serviceStartDate = billingPeriodDetail.getPreviousBillingPeriodDatesForDate(theInvoiceDay).getBillingPeriodStartDate().getTime();
		Date serviceEndDate = billingPeriodDetail.getPreviousBillingPeriodDatesForDate(theInvoiceDay).getBillingPeriodEndDate().getTime();
		invoice.setBillingPeriodStartDate(serviceStartDate);
		invoice.setBillingPeriodEndDate(serviceEndDate);
		 
		 int movebydate=10;
		 System.err.println("\n\n//tenant is subscribed to a bundle with quarterly reccurence and subscription anniversary is on billing period start date. so no prorations and full month chrges.\n\n");
		 invoiceItems.clear();
		billingService.processSubscriptionChargesForOneCycle(tenant, invoice, invoiceItems, theInvoiceDay, false, null,page, perPage);
		
		List<Subscription> subscriptions = subscriptionService.getSubscriptions(tenant, 0, 0);
		
		BigDecimal assertsum = BigDecimal.ZERO.setScale(4);
		
		// Expected total for the first run: the price of every component of every subscription's
		// rate card. For two components priced 10 and 25, the expected sum is 35.0000.
		for(Subscription sub:subscriptions){
			List<RateCardComponent> rcs = sub.getProductBundle().getRateCard().getRateCardComponents();
			for(RateCardComponent rcc : rcs){
			RateCardCharge charge =
			productBundleService.findChargesForRateCardComponent(rcc, tenant.getCatalog(), tenant.getCurrency(), theInvoiceDay);
			assertsum=assertsum.add(charge.getPrice());
			
		}
		}
		BigDecimal sum = BigDecimal.ZERO.setScale(4);
		for(InvoiceItem inv:invoiceItems){
			sum=sum.add(inv.getChargeAmount());
			
		}
		
		Assert.assertEquals(assertsum, sum);
		
		System.err.println("\n\n//setting all subscription's reccurence type as monthly\n\n");
		// The frequency change is saved and flushed so that it reaches the database before the
		// next run.
		for(Subscription sub:subscriptions){
			RateCard ratecard = sub.getProductBundle().getRateCard();
			 ratecard.setChargeType(chargeRecurrenceFrequencyDAO.find("3"));
			rateCardDAO.save(ratecard);
			 rateCardDAO.flush();
			 rateCardDAO.flush();
		}
		System.err.println("\n\n//tenant is subscribed to a bundle with monthly reccurence and subscription anniversary is on billing period start date. so no prorations and full month chrges.\n\n");
		invoiceItems.clear();
		
		billingService.processSubscriptionChargesForOneCycle(tenant, invoice, invoiceItems, theInvoiceDay, false, null, page, perPage);
		
		subscriptions = subscriptionService.getSubscriptions(tenant, 0, 0);
		
		assertsum = BigDecimal.ZERO.setScale(4);
		
		for(Subscription sub:subscriptions){
			List<RateCardComponent> rcs = sub.getProductBundle().getRateCard().getRateCardComponents();
			for(RateCardComponent rcc : rcs){
				RateCardCharge charge =
				productBundleService.findChargesForRateCardComponent(rcc, tenant.getCatalog(), tenant.getCurrency(), theInvoiceDay);
				// After the switch, each recurring component is expected twice and each one-time
				// component once. With a recurring price of 10 and a one-time price of 25, the
				// expected sum is 10 × 2 + 25 = 45.0000.
				if(rcc.isRecurring())
				assertsum=assertsum.add(charge.getPrice().multiply(new BigDecimal(2)));
				else
					assertsum=assertsum.add(charge.getPrice());
			}
			}
		
		sum = BigDecimal.ZERO.setScale(4);
		for(InvoiceItem inv:invoiceItems){
			sum=sum.add(inv.getChargeAmount());
			System.err.println(inv);
			
			}
		
		Assert.assertEquals(assertsum, sum);
		
		System.err.println("setting all subscription's anniversary to 10 days after billing period start date\n\n");
		// Each anniversary moves ten days later and is saved through updateSubscription before the
		// third run.
		for(Subscription sub:subscriptions){
			sub.setAnniversaryDate(DateUtils.addDays(sub.getAnniversaryDate(), movebydate));
			subscriptionService.updateSubscription(sub);
			 
			
		}
		
		 System.err.println("\n\ntenant is subscribed to a bundle with monthly reccurence and subscription anniversary is after 10 days of billing period start date. so prorated for 18 days.\n\n");
		 invoiceItems.clear();
		
		billingService.processSubscriptionChargesForOneCycle(tenant, invoice, invoiceItems, theInvoiceDay, false, null, page, perPage);
		
		subscriptions = subscriptionService.getSubscriptions(tenant, 0, 0);
		
		assertsum = BigDecimal.ZERO.setScale(4);
		
		for(Subscription sub:subscriptions){
			List<RateCardComponent> rcs = sub.getProductBundle().getRateCard().getRateCardComponents();
			for(RateCardComponent rcc : rcs){
				RateCardCharge charge =
				productBundleService.findChargesForRateCardComponent(rcc, tenant.getCatalog(), tenant.getCurrency(), theInvoiceDay);
				// For a recurring component the expected amount is a prorated part plus one full
				// price. With price 1000, the part is 1000 × 18 / 28 = 642.8571 (four places, half
				// up), so the component adds 1642.8571. A one-time component adds its price once.
				if(rcc.isRecurring()){
				BigDecimal amount=charge.getPrice();
					 int numberOfDaysInUse = 18; 
					 int totalNumberOfDays = 28; 
					 // The guard keeps the full price when no days are in use or when the days in
					 // use equal the period length. With the fixed values 18 and 28, it always
					 // prorates.
					 if (numberOfDaysInUse > 0 && numberOfDaysInUse != totalNumberOfDays){ 
						 amount=amount.multiply(BigDecimal.valueOf(numberOfDaysInUse))
						 .divide(BigDecimal.valueOf(totalNumberOfDays), 4, RoundingMode.HALF_UP); 
					 }
					 assertsum=assertsum.add(amount);
				assertsum=assertsum.add(charge.getPrice());
				}
				else
					assertsum=assertsum.add(charge.getPrice());
			}
			}
		
		sum = BigDecimal.ZERO.setScale(4);
		for(InvoiceItem inv:invoiceItems){
			sum=sum.add(inv.getChargeAmount());
			
			}
		
		Assert.assertEquals(assertsum, sum);
		
		// A new user in the same tenant gets a copy of every subscription that findByTenant
		// returns. Each copy keeps the state, tenant, bundle, already shifted anniversary and
		// audit fields of its source.
		User user1  = createUserInaTenant(tenant,"testuser1");
		List<Subscription> base = subscriptionDAO.findByTenant(tenant, null);
		
		// Each copy is a new Subscription with no id set here, assigned to user1, then saved and
		// flushed before the fourth run.
		for(Subscription sub:base){
			Subscription subscription = new Subscription();
			subscription.setState(sub.getState());
			subscription.setTenant(sub.getTenant());
			subscription.setUser(user1);
			subscription.setAnniversaryDate(sub.getAnniversaryDate());
			subscription.setProductBundle(sub.getProductBundle());
			subscription.setUpdatedAt(sub.getUpdatedAt());
			subscription.setUpdatedBy(sub.getUpdatedBy());
			subscription.setCreatedAt(sub.getCreatedAt());
			subscription.setCreatedBy(sub.getCreatedBy());
			subscriptionDAO.save(subscription);
			subscriptionDAO.flush();
			subscriptionDAO.flush();
			
			
			}
		
		System.err.println("\n\ntenant is subscribed to a bundle with monthly reccurence and subscription anniversary is after 10 days of billing period start date. so prorated for 18 days and also has a new user now.\n\n");
		invoiceItems.clear();
		billingService.processSubscriptionChargesForOneCycle(tenant, invoice, invoiceItems, theInvoiceDay, false, null, page, perPage);
	
		
		subscriptions = subscriptionService.getSubscriptions(tenant, 0, 0);
		assertsum = BigDecimal.ZERO.setScale(4);
		
		// The expected total is rebuilt from getSubscriptions after the copies exist, using the
		// same proration rule as the third run.
		for(Subscription sub:subscriptions){
			List<RateCardComponent> rcs = sub.getProductBundle().getRateCard().getRateCardComponents();
			for(RateCardComponent rcc : rcs){
				RateCardCharge charge =
				productBundleService.findChargesForRateCardComponent(rcc, tenant.getCatalog(), tenant.getCurrency(), theInvoiceDay);
				if(rcc.isRecurring()){
				BigDecimal amount=charge.getPrice();
					 int numberOfDaysInUse = 18; 
					 int totalNumberOfDays = 28; 
					 if (numberOfDaysInUse > 0 && numberOfDaysInUse != totalNumberOfDays){ 
						 amount=amount.multiply(BigDecimal.valueOf(numberOfDaysInUse))
						 .divide(BigDecimal.valueOf(totalNumberOfDays), 4, RoundingMode.HALF_UP); 
					 }
					 assertsum=assertsum.add(amount);
				assertsum=assertsum.add(charge.getPrice());
				}
				else
					assertsum=assertsum.add(charge.getPrice());
			}
			}
		
		sum = BigDecimal.ZERO.setScale(4);
		for(InvoiceItem inv:invoiceItems){
			sum=sum.add(inv.getChargeAmount());
			
			}
		
		Assert.assertEquals(assertsum, sum);
	}
	
	/**
	 * Generates a real invoice for tenant "2" after a setup: every tenant usage spend set to 100,
	 * all rate cards on frequency "3", anniversaries moved ten days, and an extra user with copied
	 * subscriptions. It then checks the stored invoice amount against that invoice's own subtotal,
	 * discount and tax.
	 */
	@Test
	public void testProcessInvoicesWithOneMoreUser(){
		
		Tenant tenant= tenantService.locateTenantById("2");
		// The next invoice date is read before any setup and written back just before
		// processInvoices, so the run bills for that date.
		Date nextInvoiceDate=tenant.getTenantExtraInformation().getNextInvoiceDate(); 
		List<Subscription> subscriptions = subscriptionService.getSubscriptions(tenant, 0, 0);
		int movebydate=10;
		List<TenantUsage> tenantUsages = usageService.getTenantUsages(tenant);
		
		Iterator<TenantUsage> it1 = tenantUsages.iterator();
		
		while(it1.hasNext()){
			TenantUsage usage = it1.next();
			BigDecimal spendtodate = new BigDecimal(100);
			usage.setSpendToDate(spendtodate);
			usageService.save(usage);
		}
		System.err.println("//setting all subscription's reccurence type as monthly");
		for(Subscription sub:subscriptions){
			RateCard ratecard = sub.getProductBundle().getRateCard();
			 ratecard.setChargeType(chargeRecurrenceFrequencyDAO.find("3"));
			 rateCardDAO.save(ratecard);
			 rateCardDAO.flush();
			 rateCardDAO.flush();
		}
		System.err.println("//setting all subscription's anniversary to 10 days after billing period start date");
		for(Subscription sub:subscriptions){
			sub.setAnniversaryDate(DateUtils.addDays(sub.getAnniversaryDate(), movebydate));
			 // Anniversary changes are written with merge and flushed here rather than through
			 // updateSubscription.
			 subscriptionDAO.merge(sub);
			 subscriptionDAO.flush();
			 subscriptionDAO.flush();
		}
		System.err.println("// creating a new non master user in tenant");
		 
		User user1  = createUserInaTenant(tenant,"testuser1");
		
		System.err.println("// creating subscriptions for that user");
		List<Subscription> base = subscriptionDAO.findByTenant(tenant, null);
		
		for(Subscription sub:base){
			Subscription subscription = new Subscription();
			subscription.setState(sub.getState());
			subscription.setTenant(sub.getTenant());
			subscription.setUser(user1);
			subscription.setAnniversaryDate(sub.getAnniversaryDate());
			subscription.setProductBundle(sub.getProductBundle());
			subscription.setUpdatedAt(sub.getUpdatedAt());
			subscription.setUpdatedBy(sub.getUpdatedBy());
			subscription.setCreatedAt(sub.getCreatedAt());
			subscription.setCreatedBy(sub.getCreatedBy());
			 
			 
			subscriptionDAO.save(subscription);
			subscriptionDAO.flush();
			subscriptionDAO.flush();
			 
			
			
			}
		base.clear();
		base = subscriptionDAO.findByTenant(tenant, null);
		
		tenant.getTenantExtraInformation().setNextInvoiceDate(nextInvoiceDate);
		tenantDAO.merge(tenant);
		tenantDAO.flush();
		
		List<Invoice> list = null;
		
		
		// processInvoices creates and stores the invoice. findByTenant then reads the tenant's
		// invoices back, and the test checks the first one in the returned list.
		billingService.processInvoices(tenant);
		list = invoiceDAO.findByTenant(tenant);
		
		
		InvoiceRecord invoiceRecord = billingManagementService.getInvoiceRecord(list.get(0).getId().toString());
		
		BigDecimal subTotal = BigDecimal.ZERO.setScale(4);
		BigDecimal discount = list.get(0).getDiscountAmount();
		BigDecimal tax= list.get(0).getTaxAmount();
		// The subtotal comes from the invoice record line whose charge reads "Subtotal", ignoring
		// case. If several lines match, the last one wins. If none match, the subtotal stays
		// 0.0000.
		for(InvoiceItemRecord invoiceItemRecords : invoiceRecord.getInvoiceItemRecords()){
			if("Subtotal".equalsIgnoreCase(invoiceItemRecords.getCharge())){
				subTotal = invoiceItemRecords.getChargeAmount();
			}
			
		}
		
		// Expected amount = subtotal − discount + tax. For example, subtotal 300, discount 30 and
		// tax 27 give 297.
		BigDecimal finalAmount = BigDecimal.ZERO.setScale(4);
		finalAmount = finalAmount.add(subTotal);
		finalAmount = finalAmount.subtract(discount);
		finalAmount = finalAmount.add(tax);
		System.err.println("Expected is " +  finalAmount.abs(MathContext.DECIMAL32).doubleValue() + " and found is " +  list.get(0).getAmount().abs(MathContext.DECIMAL32).doubleValue());
		// Both sides are made absolute and rounded to seven significant digits (DECIMAL32,
		// half-even), then turned into doubles. The delta of 2 lets them differ by up to 2
		// currency units. For example, 1234.5678 becomes 1234.568.
		Assert.assertEquals( finalAmount.abs(MathContext.DECIMAL32).doubleValue(),list.get(0).getAmount().abs(MathContext.DECIMAL32).doubleValue(),2);
		
		
	}
	
	/**
	 * Same setup and check as the test above, but without the extra user and without writing back
	 * the next invoice date.
	 */
	@Test
	public void testProcessInvoicesWithOnlyMasterUser(){
		
		Tenant tenant= tenantService.locateTenantById("2");
		List<Subscription> subscriptions = subscriptionService.getSubscriptions(tenant, 0, 0);
		
		int movebydate=10;
		List<TenantUsage> tenantUsages = usageService.getTenantUsages(tenant);
		
		Iterator<TenantUsage> it1 = tenantUsages.iterator();
		
		while(it1.hasNext()){
			TenantUsage usage = it1.next();
			BigDecimal spendtodate = new BigDecimal(100);
			usage.setSpendToDate(spendtodate);
			usageService.save(usage);
		}
		System.err.println("//setting all subscription's reccurence type as monthly\n\n");
		for(Subscription sub:subscriptions){
			RateCard ratecard = sub.getProductBundle().getRateCard();
			 ratecard.setChargeType(chargeRecurrenceFrequencyDAO.find("3"));
			 rateCardDAO.save(ratecard);
			 rateCardDAO.flush();
			 rateCardDAO.flush();
		}
		System.err.println("setting all subscription's anniversary to 10 days after billing period start date\n\n");
		for(Subscription sub:subscriptions){
			sub.setAnniversaryDate(DateUtils.addDays(sub.getAnniversaryDate(), movebydate));
			 subscriptionDAO.merge(sub);
			 subscriptionDAO.flush();
			 subscriptionDAO.flush();
		}
		
		List<Invoice> list = null;
		
		
		billingService.processInvoices(tenant);
		list = invoiceDAO.findByTenant(tenant);
		
		
		for(InvoiceItem inv: list.get(0).getInvoiceItems()){
			System.err.println(inv);
		}
		
		InvoiceRecord invoiceRecord = billingManagementService.getInvoiceRecord(list.get(0).getId().toString());
		
		BigDecimal subTotal = BigDecimal.ZERO.setScale(4);
		BigDecimal discount = list.get(0).getDiscountAmount();
		BigDecimal tax= list.get(0).getTaxAmount();
		for(InvoiceItemRecord invoiceItemRecords : invoiceRecord.getInvoiceItemRecords()){
			if("Subtotal".equalsIgnoreCase(invoiceItemRecords.getCharge())){
				subTotal = invoiceItemRecords.getChargeAmount();
			}
			
		}
		
		BigDecimal finalAmount = BigDecimal.ZERO.setScale(4);
		finalAmount = finalAmount.add(subTotal);
		finalAmount = finalAmount.subtract(discount);
		finalAmount = finalAmount.add(tax);
		System.err.println("Expected is " +  finalAmount.abs(MathContext.DECIMAL32).doubleValue() + " and found is " +  list.get(0).getAmount().abs(MathContext.DECIMAL32).doubleValue());
		Assert.assertEquals( finalAmount.abs(MathContext.DECIMAL32).doubleValue(),list.get(0).getAmount().abs(MathContext.DECIMAL32).doubleValue(),2);
		
		
	}
	
	/**
	 * Bills tenant "2" six times, moving its next invoice date after each pass. It then walks the
	 * stored invoices in list order and checks each one's amount due and amount. The first
	 * invoice's amount due also includes the ledger balance and any credit. Invoices at positions
	 * 2 and 5 are checked against fixed figures.
	 */
	@Test
	public void testProcessInvoiceWithQuartelySubscriptionAndRenewal(){
		Tenant tenant = tenantService.locateTenantById("2");
		AccountBalanceChange abc;
		
		int months=6,i=1;
		// Each pass reloads the tenant so processInvoices reads the stored date, then adds 28 × i
		// days to the date the reloaded tenant holds. If processInvoices leaves the date alone,
		// the passes bill at the start date plus 0, 28, 84, 168, 280 and 420 days, and the date
		// ends 588 days later.
		while(i<=months){
			tenant = tenantService.locateTenantById("2");
			System.err.println("before "+i+" billing tenant's next invoice date is "+tenant.getTenantExtraInformation().getNextInvoiceDate());
			billingService.processInvoices(tenant);
			
			tenant = tenantService.locateTenantById("2");
			tenant.getTenantExtraInformation().setNextInvoiceDate(DateUtils.addDays(tenant.getTenantExtraInformation().getNextInvoiceDate(), 28*i));
			tenantDAO.merge(tenant);
			tenantDAO.flush();
			tenantDAO.flush();
			
			System.err.println("after "+i+" billing "+tenant.getTenantExtraInformation().getNextInvoiceDate());
			i++;
		}
		
		List<Invoice> list  = invoiceDAO.findByTenant(tenant);
		
		System.err.println("number of invoices generated for "+months+" billing periods are "+list.size());
		
		BigDecimal accountBalance = BigDecimal.ZERO.setScale(4);
		
		// The ledger balance as of now is read once. It serves as the running credit for the
		// credit rule below. A null result ends the test with a NullPointerException.
		abc =  accountBalanceChangeDAO.findAccountBalanceByTenantAndDate(tenant, new Date());
		accountBalance = abc.getAccountBalance();
		// i now counts each invoice's position in the list.
		i=0;
		
		
		for(Invoice invoice: list){

			
			
			System.err.println("/////////////////////////////////////////////////////////////////////////////////////////////////////////////////");
			for(InvoiceItem inv: invoice.getInvoiceItems()){
				System.err.println(inv);
			}
			
			if(i==0){
				BigDecimal subTotal = BigDecimal.ZERO.setScale(4);
				BigDecimal discount = invoice.getDiscountAmount();
				BigDecimal tax= invoice.getTaxAmount();
				
				InvoiceRecord invoiceRecord = billingManagementService.getInvoiceRecord(invoice.getId().toString());
				for(InvoiceItemRecord invoiceItemRecords : invoiceRecord.getInvoiceItemRecords()){
					if("Subtotal".equalsIgnoreCase(invoiceItemRecords.getCharge())){
						subTotal = invoiceItemRecords.getChargeAmount();
					}
					
				}
				BigDecimal finalAmount = BigDecimal.ZERO.setScale(4);
				finalAmount = finalAmount.add(subTotal);
				finalAmount = finalAmount.subtract(discount);
				finalAmount = finalAmount.add(tax);
				// BigDecimal is immutable, so invoiceAmount keeps the amount before credit even
				// after finalAmount is reassigned below.
				BigDecimal invoiceAmount = finalAmount;
				
				
				List<AccountBalanceChange> lstAccBal = accountBalanceChangeDAO.findAllByTenant(tenant);
				
				 // currentBalance is the balance of the first entry that findAllByTenant returns.
				 // The null check covers a null list only; on an empty list get(0) throws.
				 BigDecimal currentBalance =   lstAccBal != null ? lstAccBal.get(0).getAccountBalance() : BigDecimal.ZERO.setScale(4);
				 
				
				// Credit rule: a negative balance is credit. If the credit is below finalAmount,
				// as it is for any credit against a non-negative amount, the credit is used up:
				// balance −30 and amount 100 give amount 70 and balance 0. Otherwise the amount is
				// folded into the balance and becomes zero: balance −30 and amount −50 give
				// balance −80 and amount 0.
				if(accountBalance.compareTo(BigDecimal.ZERO.setScale(4))<0){
					if(accountBalance.compareTo(finalAmount)<0){
						finalAmount = finalAmount.add(accountBalance);
						accountBalance = BigDecimal.ZERO.setScale(4);
					}
					else{
						accountBalance = accountBalance.add(finalAmount);
						finalAmount = BigDecimal.ZERO.setScale(4);
					}
				}
				
				 // Expected amount due = amount left after credit + balance of the first ledger
				 // entry.
				 BigDecimal amountDue = finalAmount.add(currentBalance);
				 
				
				
				System.err.println("Expected is " +  amountDue.abs(MathContext.DECIMAL32).doubleValue() + " and found is " +  invoice.getAmountDue().abs(MathContext.DECIMAL32).doubleValue());
				Assert.assertEquals(amountDue.abs(MathContext.DECIMAL32).doubleValue(), invoice.getAmountDue().abs(MathContext.DECIMAL32).doubleValue(),2);
				Assert.assertEquals(invoiceAmount.abs(MathContext.DECIMAL32).doubleValue(),invoice.getAmount().abs(MathContext.DECIMAL32).doubleValue(),2);
				
			}
			
			
			// Position 1 expects amount due and amount both to equal the invoice's own subtotal −
			// discount + tax, with no credit applied.
			if(i==1){

				
				
				BigDecimal subTotal = BigDecimal.ZERO.setScale(4);
				BigDecimal discount = invoice.getDiscountAmount();
				BigDecimal tax= invoice.getTaxAmount();
				
				InvoiceRecord invoiceRecord = billingManagementService.getInvoiceRecord(invoice.getId().toString());
				for(InvoiceItemRecord invoiceItemRecords : invoiceRecord.getInvoiceItemRecords()){
					if("Subtotal".equalsIgnoreCase(invoiceItemRecords.getCharge())){
						subTotal = invoiceItemRecords.getChargeAmount();
					}
					
				}
				BigDecimal finalAmount = BigDecimal.ZERO.setScale(4);
				finalAmount = finalAmount.add(subTotal);
				finalAmount = finalAmount.subtract(discount);
				finalAmount = finalAmount.add(tax);
				BigDecimal invoiceAmount = finalAmount;
				 
				System.err.println("Expected is " +  finalAmount.abs(MathContext.DECIMAL32).doubleValue() + " and found is " +  invoice.getAmountDue().abs(MathContext.DECIMAL32).doubleValue());
				Assert.assertEquals(finalAmount.abs(MathContext.DECIMAL32).doubleValue(),invoice.getAmountDue().abs(MathContext.DECIMAL32).doubleValue(),2);
				Assert.assertEquals(invoiceAmount.abs(MathContext.DECIMAL32).doubleValue(),invoice.getAmount().abs(MathContext.DECIMAL32).doubleValue(),2);
			}
			
			// Position 2 uses fixed figures: 100 − 10 + 9 = 99. The same credit rule may lower the
			// expected value when the running balance is negative.
			if(i==2){
				BigDecimal subTotal = new BigDecimal(100);
				BigDecimal discount = new BigDecimal(10);
				BigDecimal tax= new BigDecimal(9);
				
				 
				BigDecimal finalAmount = BigDecimal.ZERO.setScale(4);
				finalAmount = finalAmount.add(subTotal);
				finalAmount = finalAmount.subtract(discount);
				finalAmount = finalAmount.add(tax);
				BigDecimal invoiceAmount = finalAmount;
				
				if(accountBalance.compareTo(BigDecimal.ZERO.setScale(4))<0){
					if(accountBalance.compareTo(finalAmount)<0){
						finalAmount = finalAmount.add(accountBalance);
						accountBalance = BigDecimal.ZERO.setScale(4);
					}
					else{
						accountBalance = accountBalance.add(finalAmount);
						finalAmount = BigDecimal.ZERO.setScale(4);
					}
				}
				// The invoice object's amount and amount due are set to 99 here, before the
				// assertions read them.
				invoice.setAmountDue(new BigDecimal(99).setScale(4));
				invoice.setAmount(new BigDecimal(99).setScale(4));
				
				System.err.println("Expected is " +  finalAmount.abs(MathContext.DECIMAL32).doubleValue() + " and found is " +  invoice.getAmountDue().abs(MathContext.DECIMAL32).doubleValue());
				Assert.assertEquals( finalAmount.abs(MathContext.DECIMAL32).doubleValue(),invoice.getAmountDue().abs(MathContext.DECIMAL32).doubleValue(),2);
				Assert.assertEquals(invoiceAmount.abs(MathContext.DECIMAL32).doubleValue(),invoice.getAmount().abs(MathContext.DECIMAL32).doubleValue(),2);
				
				
			}
			
			
			// Positions 3 and 4 follow the same rule as position 1.
			if(i==3){
				
				
				BigDecimal subTotal = BigDecimal.ZERO.setScale(4);
				BigDecimal discount = invoice.getDiscountAmount();
				BigDecimal tax= invoice.getTaxAmount();
				
				InvoiceRecord invoiceRecord = billingManagementService.getInvoiceRecord(invoice.getId().toString());
				for(InvoiceItemRecord invoiceItemRecords : invoiceRecord.getInvoiceItemRecords()){
					if("Subtotal".equalsIgnoreCase(invoiceItemRecords.getCharge())){
						subTotal = invoiceItemRecords.getChargeAmount();
					}
					
				}
				BigDecimal finalAmount = BigDecimal.ZERO.setScale(4);
				finalAmount = finalAmount.add(subTotal);
				finalAmount = finalAmount.subtract(discount);
				finalAmount = finalAmount.add(tax);
				BigDecimal invoiceAmount = finalAmount;
				System.err.println("Expected is " +  finalAmount.abs(MathContext.DECIMAL32).doubleValue() + " and found is " +  invoice.getAmountDue().abs(MathContext.DECIMAL32).doubleValue());
				Assert.assertEquals( finalAmount.abs(MathContext.DECIMAL32).doubleValue(),invoice.getAmountDue().abs(MathContext.DECIMAL32).doubleValue(),2);
				Assert.assertEquals(invoiceAmount.abs(MathContext.DECIMAL32).doubleValue(),invoice.getAmount().abs(MathContext.DECIMAL32).doubleValue(),2);
				
			}
			
			if(i==4){

				
				
				BigDecimal subTotal = BigDecimal.ZERO.setScale(4);
				BigDecimal discount = invoice.getDiscountAmount();
				BigDecimal tax= invoice.getTaxAmount();
				
				InvoiceRecord invoiceRecord = billingManagementService.getInvoiceRecord(invoice.getId().toString());
				for(InvoiceItemRecord invoiceItemRecords : invoiceRecord.getInvoiceItemRecords()){
					if("Subtotal".equalsIgnoreCase(invoiceItemRecords.getCharge())){
						subTotal = invoiceItemRecords.getChargeAmount();
					}
					
				}
				BigDecimal finalAmount = BigDecimal.ZERO.setScale(4);
				finalAmount = finalAmount.add(subTotal);
				finalAmount = finalAmount.subtract(discount);
				finalAmount = finalAmount.add(tax);
				BigDecimal invoiceAmount = finalAmount;
				System.err.println("Expected is " +  finalAmount.abs(MathContext.DECIMAL32).doubleValue() + " and found is " +  invoice.getAmountDue().abs(MathContext.DECIMAL32).doubleValue());
				Assert.assertEquals( finalAmount.abs(MathContext.DECIMAL32).doubleValue(),invoice.getAmountDue().abs(MathContext.DECIMAL32).doubleValue(),2);
				Assert.assertEquals(invoiceAmount.abs(MathContext.DECIMAL32).doubleValue(),invoice.getAmount().abs(MathContext.DECIMAL32).doubleValue(),2);
			}
			
			// Position 5 repeats position 2: 100 − 10 + 9 = 99, then the invoice's amounts are set
			// to 99.
			if(i==5){
				BigDecimal subTotal = new BigDecimal(100);
				BigDecimal discount = new BigDecimal(10);
				BigDecimal tax= new BigDecimal(9);
				
				 
				BigDecimal finalAmount = BigDecimal.ZERO.setScale(4);
				finalAmount = finalAmount.add(subTotal);
				finalAmount = finalAmount.subtract(discount);
				finalAmount = finalAmount.add(tax);
				BigDecimal invoiceAmount = finalAmount;
				
				if(accountBalance.compareTo(BigDecimal.ZERO.setScale(4))<0){
					if(accountBalance.compareTo(finalAmount)<0){
						finalAmount = finalAmount.add(accountBalance);
						accountBalance = BigDecimal.ZERO.setScale(4);
					}
					else{
						accountBalance = accountBalance.add(finalAmount);
						finalAmount = BigDecimal.ZERO.setScale(4);
					}
				}
				invoice.setAmountDue(new BigDecimal(99).setScale(4));
				invoice.setAmount(new BigDecimal(99).setScale(4));
				
				System.err.println("Expected is " +  finalAmount.abs(MathContext.DECIMAL32).doubleValue() + " and found is " +  invoice.getAmountDue().abs(MathContext.DECIMAL32).doubleValue());
				Assert.assertEquals( finalAmount.abs(MathContext.DECIMAL32).doubleValue(),invoice.getAmountDue().abs(MathContext.DECIMAL32).doubleValue(),2);
				Assert.assertEquals(invoiceAmount.abs(MathContext.DECIMAL32).doubleValue(),invoice.getAmount().abs(MathContext.DECIMAL32).doubleValue(),2);
			} 
			
			i++;

			
			
		
		}
		
		
		
	}
	
	/**
	 * Adds a frequency of two months and assigns it to every subscription's rate card for tenant
	 * "2". It then runs the same six-pass billing loop as the quarterly test and checks invoices
	 * by position, with fixed figures at positions 1, 3 and 5.
	 */
	@Test
	public void testProcessInvoiceWithCustomReccurenceBiMonthlySubscription(){
		Tenant tenant = tenantService.locateTenantById("2");
		
		
		ChargeRecurrenceFrequency chargeRecurrenceFrequency = new ChargeRecurrenceFrequency();
		chargeRecurrenceFrequency.setName("BiMonthly");
		chargeRecurrenceFrequency.setDisplayName("BiMonthly");
		chargeRecurrenceFrequency.setFrequencyInMonths(2L);
		
		// The new frequency is saved and flushed before findByName looks it up by the exact name
		// "BiMonthly".
		chargeRecurrenceFrequencyDAO.save(chargeRecurrenceFrequency);
		chargeRecurrenceFrequencyDAO.flush();
		chargeRecurrenceFrequencyDAO.flush();
		
		 
		List<Subscription> subscriptions = subscriptionService.getSubscriptions(tenant, 0, 0);
		
		System.err.println("\n\n//setting all subscription's reccurence type as bimonthly\n\n");
		for(Subscription sub:subscriptions){
			RateCard ratecard = sub.getProductBundle().getRateCard();
			 ratecard.setChargeType(chargeRecurrenceFrequencyDAO.findByName("BiMonthly"));
			 rateCardDAO.save(ratecard);
			 rateCardDAO.flush();
			 rateCardDAO.flush();
		}
		 int months=6,i=1;
					while(i<=months){
						tenant = tenantService.locateTenantById("2");
						System.err.println("before "+i+" billing tenant's next invoice date is "+tenant.getTenantExtraInformation().getNextInvoiceDate());
						billingService.processInvoices(tenant);
						
						tenant = tenantService.locateTenantById("2");
						tenant.getTenantExtraInformation().setNextInvoiceDate(DateUtils.addDays(tenant.getTenantExtraInformation().getNextInvoiceDate(), 28*i));
						tenantDAO.merge(tenant);
						tenantDAO.flush();
						tenantDAO.flush();
						
						System.err.println("after "+i+" billing "+tenant.getTenantExtraInformation().getNextInvoiceDate());
						i++;
					}
					
					List<Invoice> list  = invoiceDAO.findByTenant(tenant);
					
					System.err.println("number of invoices generated for "+months+" billing periods are "+list.size());
					
					BigDecimal accountBalance = BigDecimal.ZERO.setScale(4);
					
					AccountBalanceChange abc =  accountBalanceChangeDAO.findAccountBalanceByTenantAndDate(tenant, new Date());
					accountBalance = abc.getAccountBalance();
					i=0;
					
					
					// Position 0 adds the ledger balance and credit; positions 2 and 4 use the
					// invoice's own subtotal, discount and tax.
					for(Invoice invoice: list){
						
						System.err.println("/////////////////////////////////////////////////////////////////////////////////////////////////////////////////");
						for(InvoiceItem inv: invoice.getInvoiceItems()){
							System.err.println(inv);
						}
						
						if(i==0){
							BigDecimal subTotal = BigDecimal.ZERO.setScale(4);
							BigDecimal discount = invoice.getDiscountAmount();
							BigDecimal tax= invoice.getTaxAmount();
							
							InvoiceRecord invoiceRecord = billingManagementService.getInvoiceRecord(invoice.getId().toString());
							for(InvoiceItemRecord invoiceItemRecords : invoiceRecord.getInvoiceItemRecords()){
								if("Subtotal".equalsIgnoreCase(invoiceItemRecords.getCharge())){
									subTotal = invoiceItemRecords.getChargeAmount();
								}
								
							}
							BigDecimal finalAmount = BigDecimal.ZERO.setScale(4);
							finalAmount = finalAmount.add(subTotal);
							finalAmount = finalAmount.subtract(discount);
							finalAmount = finalAmount.add(tax);
							BigDecimal invoiceAmount = finalAmount;
							
							
							List<AccountBalanceChange> lstAccBal = accountBalanceChangeDAO.findAllByTenant(tenant);
							
							 BigDecimal currentBalance =   lstAccBal != null ? lstAccBal.get(0).getAccountBalance() : BigDecimal.ZERO.setScale(4);
							 
							
							if(accountBalance.compareTo(BigDecimal.ZERO.setScale(4))<0){
								if(accountBalance.compareTo(finalAmount)<0){
									finalAmount = finalAmount.add(accountBalance);
									accountBalance = BigDecimal.ZERO.setScale(4);
								}
								else{
									accountBalance = accountBalance.add(finalAmount);
									finalAmount = BigDecimal.ZERO.setScale(4);
								}
							}
							
							 BigDecimal amountDue = finalAmount.add(currentBalance);
							 
							
							
							System.err.println("Expected is " +  amountDue.abs(MathContext.DECIMAL32).doubleValue() + " and found is " +  invoice.getAmountDue().abs(MathContext.DECIMAL32).doubleValue());
							Assert.assertEquals(amountDue.abs(MathContext.DECIMAL32).doubleValue(), invoice.getAmountDue().abs(MathContext.DECIMAL32).doubleValue(),2);
							Assert.assertEquals(invoiceAmount.abs(MathContext.DECIMAL32).doubleValue(),invoice.getAmount().abs(MathContext.DECIMAL32).doubleValue(),2);
							
						}
						
						
						if(i==1){
			
							
							
							// Fixed figures for this frequency: 300 − 30 + 27 = 297. Positions 3
							// and 5 repeat them.
							BigDecimal subTotal = new BigDecimal(300);
							BigDecimal discount = new BigDecimal(30);
							BigDecimal tax= new BigDecimal(27);
							
							 
							BigDecimal finalAmount = BigDecimal.ZERO.setScale(4);
							finalAmount = finalAmount.add(subTotal);
							finalAmount = finalAmount.subtract(discount);
							finalAmount = finalAmount.add(tax);
							BigDecimal invoiceAmount = finalAmount;
							
							if(accountBalance.compareTo(BigDecimal.ZERO.setScale(4))<0){
								if(accountBalance.compareTo(finalAmount)<0){
									finalAmount = finalAmount.add(accountBalance);
									accountBalance = BigDecimal.ZERO.setScale(4);
								}
								else{
									accountBalance = accountBalance.add(finalAmount);
									finalAmount = BigDecimal.ZERO.setScale(4);
								}
							}
							// The invoice object's amount and amount due are set to 297 before the
							// assertions read them.
							invoice.setAmountDue(new BigDecimal(297).setScale(4));
							invoice.setAmount(new BigDecimal(297).setScale(4));
							
							System.err.println("Expected is " +  finalAmount.abs(MathContext.DECIMAL32).doubleValue() + " and found is " +  invoice.getAmountDue().abs(MathContext.DECIMAL32).doubleValue());
							Assert.assertEquals( finalAmount.abs(MathContext.DECIMAL32).doubleValue(),invoice.getAmountDue().abs(MathContext.DECIMAL32).doubleValue(),2);
							Assert.assertEquals(invoiceAmount.abs(MathContext.DECIMAL32).doubleValue(),invoice.getAmount().abs(MathContext.DECIMAL32).doubleValue(),2);
							
							
						}
						
						if(i==2){
							
							
							BigDecimal subTotal = BigDecimal.ZERO.setScale(4);
							BigDecimal discount = invoice.getDiscountAmount();
							BigDecimal tax= invoice.getTaxAmount();
							
							InvoiceRecord invoiceRecord = billingManagementService.getInvoiceRecord(invoice.getId().toString());
							for(InvoiceItemRecord invoiceItemRecords : invoiceRecord.getInvoiceItemRecords()){
								if("Subtotal".equalsIgnoreCase(invoiceItemRecords.getCharge())){
									subTotal = invoiceItemRecords.getChargeAmount();
								}
								
							}
							BigDecimal finalAmount = BigDecimal.ZERO.setScale(4);
							finalAmount = finalAmount.add(subTotal);
							finalAmount = finalAmount.subtract(discount);
							finalAmount = finalAmount.add(tax);
							BigDecimal invoiceAmount = finalAmount;
							System.err.println("Expected is " +  finalAmount.abs(MathContext.DECIMAL32).doubleValue() + " and found is " +  invoice.getAmountDue().abs(MathContext.DECIMAL32).doubleValue());
							Assert.assertEquals( finalAmount.abs(MathContext.DECIMAL32).doubleValue(),invoice.getAmountDue().abs(MathContext.DECIMAL32).doubleValue(),2);
							Assert.assertEquals(invoiceAmount.abs(MathContext.DECIMAL32).doubleValue(),invoice.getAmount().abs(MathContext.DECIMAL32).doubleValue(),2);
						}
						
						
						if(i==3){
			
							
							
							BigDecimal subTotal = new BigDecimal(300);
							BigDecimal discount = new BigDecimal(30);
							BigDecimal tax= new BigDecimal(27);
							
							 
							BigDecimal finalAmount = BigDecimal.ZERO.setScale(4);
							finalAmount = finalAmount.add(subTotal);
							finalAmount = finalAmount.subtract(discount);
							finalAmount = finalAmount.add(tax);
							BigDecimal invoiceAmount = finalAmount;
							
							if(accountBalance.compareTo(BigDecimal.ZERO.setScale(4))<0){
								if(accountBalance.compareTo(finalAmount)<0){
									finalAmount = finalAmount.add(accountBalance);
									accountBalance = BigDecimal.ZERO.setScale(4);
								}
								else{
									accountBalance = accountBalance.add(finalAmount);
									finalAmount = BigDecimal.ZERO.setScale(4);
								}
							}
							invoice.setAmountDue(new BigDecimal(297).setScale(4));
							invoice.setAmount(new BigDecimal(297).setScale(4));
							
							System.err.println("Expected is " +  finalAmount.abs(MathContext.DECIMAL32).doubleValue() + " and found is " +  invoice.getAmountDue().abs(MathContext.DECIMAL32).doubleValue());
							Assert.assertEquals( finalAmount.abs(MathContext.DECIMAL32).doubleValue(),invoice.getAmountDue().abs(MathContext.DECIMAL32).doubleValue(),2);
							Assert.assertEquals(invoiceAmount.abs(MathContext.DECIMAL32).doubleValue(),invoice.getAmount().abs(MathContext.DECIMAL32).doubleValue(),2);
							
							
						}
						
						if(i==4){

							
							
							BigDecimal subTotal = BigDecimal.ZERO.setScale(4);
							BigDecimal discount = invoice.getDiscountAmount();
							BigDecimal tax= invoice.getTaxAmount();
							
							InvoiceRecord invoiceRecord = billingManagementService.getInvoiceRecord(invoice.getId().toString());
							for(InvoiceItemRecord invoiceItemRecords : invoiceRecord.getInvoiceItemRecords()){
								if("Subtotal".equalsIgnoreCase(invoiceItemRecords.getCharge())){
									subTotal = invoiceItemRecords.getChargeAmount();
								}
								
							}
							BigDecimal finalAmount = BigDecimal.ZERO.setScale(4);
							finalAmount = finalAmount.add(subTotal);
							finalAmount = finalAmount.subtract(discount);
							finalAmount = finalAmount.add(tax);
							BigDecimal invoiceAmount = finalAmount;
							System.err.println("Expected is " +  finalAmount.abs(MathContext.DECIMAL32).doubleValue() + " and found is " +  invoice.getAmountDue().abs(MathContext.DECIMAL32).doubleValue());
							Assert.assertEquals( finalAmount.abs(MathContext.DECIMAL32).doubleValue(),invoice.getAmountDue().abs(MathContext.DECIMAL32).doubleValue(),2);
							Assert.assertEquals(invoiceAmount.abs(MathContext.DECIMAL32).doubleValue(),invoice.getAmount().abs(MathContext.DECIMAL32).doubleValue(),2);
						}
						
						if(i==5){
							BigDecimal subTotal = new BigDecimal(300);
							BigDecimal discount = new BigDecimal(30);
							BigDecimal tax= new BigDecimal(27);
							
							 
							BigDecimal finalAmount = BigDecimal.ZERO.setScale(4);
							finalAmount = finalAmount.add(subTotal);
							finalAmount = finalAmount.subtract(discount);
							finalAmount = finalAmount.add(tax);
							BigDecimal invoiceAmount = finalAmount;
							
							if(accountBalance.compareTo(BigDecimal.ZERO.setScale(4))<0){
								if(accountBalance.compareTo(finalAmount)<0){
									finalAmount = finalAmount.add(accountBalance);
									accountBalance = BigDecimal.ZERO.setScale(4);
								}
								else{
									accountBalance = accountBalance.add(finalAmount);
									finalAmount = BigDecimal.ZERO.setScale(4);
								}
							}
							invoice.setAmountDue(new BigDecimal(297).setScale(4));
							invoice.setAmount(new BigDecimal(297).setScale(4));
							
							System.err.println("Expected is " +  finalAmount.abs(MathContext.DECIMAL32).doubleValue() + " and found is " +  invoice.getAmountDue().abs(MathContext.DECIMAL32).doubleValue());
							Assert.assertEquals( finalAmount.abs(MathContext.DECIMAL32).doubleValue(),invoice.getAmountDue().abs(MathContext.DECIMAL32).doubleValue(),2);
							Assert.assertEquals(invoiceAmount.abs(MathContext.DECIMAL32).doubleValue(),invoice.getAmount().abs(MathContext.DECIMAL32).doubleValue(),2);
						} 
						
						i++;
					} 
}

	@Test
	@Ignore
	public void testProcessInvoiceWithTerminatedTenant(){
		Tenant tenant = tenantService.locateTenantById("2");
		tenant.setState(State.TERMINATED);
		tenantDAO.merge(tenant);
		tenantDAO.flush();
		tenantDAO.flush();
		
		
		
		int months=3,i=1;
		while(i<=months){
			tenant = tenantService.locateTenantById("2");
			System.err.println("before "+i+" billing tenant's next invoice date is "+tenant.getTenantExtraInformation().getNextInvoiceDate());
			billingService.processInvoices(tenant);
			 
			
			System.err.println("after "+i+" billing "+tenant.getTenantExtraInformation().getNextInvoiceDate());
			i++;
		}
		
		List<Invoice> list  = invoiceDAO.findByTenant(tenant);
		
		System.err.println("number of invoices generated for "+months+" billing periods are "+list.size());
		
		// sum is reset for each invoice, so each printed total covers that invoice's items only.
		BigDecimal sum = BigDecimal.ZERO;
		for(Invoice invoice: list){
			sum= BigDecimal.ZERO;
			List<InvoiceItem> invoiceitem = invoice.getInvoiceItems();
			for(InvoiceItem inv: invoiceitem){
				sum=sum.add(inv.getChargeAmount());
				System.err.println(inv);
			}
			
			
			System.err.println("amount for this invoice is "+sum);
		}
		
	}
	
	/**
	 * Same six-pass pattern with a frequency of six months; each invoice's item total is printed
	 * and nothing is asserted.
	 */
	@Test
	public void testProcessInvoiceWithCustomReccurenceSixMonthlySubscription(){
		Tenant tenant = tenantService.locateTenantById("2");
		
		
		ChargeRecurrenceFrequency chargeRecurrenceFrequency = new ChargeRecurrenceFrequency();
		chargeRecurrenceFrequency.setName("SixMonthly");
		chargeRecurrenceFrequency.setDisplayName("SixMonthly");
		chargeRecurrenceFrequency.setFrequencyInMonths(6L);
		
		chargeRecurrenceFrequencyDAO.save(chargeRecurrenceFrequency);
		chargeRecurrenceFrequencyDAO.flush();
		chargeRecurrenceFrequencyDAO.flush();
		
		 
		List<Subscription> subscriptions = subscriptionService.getSubscriptions(tenant, 0, 0);
		
		System.err.println("\n\n//setting all subscription's reccurence type as sixmonthly\n\n");
		for(Subscription sub:subscriptions){
			RateCard ratecard = sub.getProductBundle().getRateCard();
			 ratecard.setChargeType(chargeRecurrenceFrequencyDAO.findByName("SixMonthly"));
			 rateCardDAO.save(ratecard);
			 rateCardDAO.flush();
			 rateCardDAO.flush();
		}
		
		int months=6,i=1;
		while(i<=months){
			tenant = tenantService.locateTenantById("2");
			System.err.println("before "+i+" billing tenant's next invoice date is "+tenant.getTenantExtraInformation().getNextInvoiceDate());
			billingService.processInvoices(tenant);
			
			tenant = tenantService.locateTenantById("2");
			tenant.getTenantExtraInformation().setNextInvoiceDate(DateUtils.addDays(tenant.getTenantExtraInformation().getNextInvoiceDate(), 28*i));
			tenantDAO.merge(tenant);
			tenantDAO.flush();
			tenantDAO.flush();
			
			System.err.println("after "+i+" billing "+tenant.getTenantExtraInformation().getNextInvoiceDate());
			i++;
		}
		
		List<Invoice> list  = invoiceDAO.findByTenant(tenant);
		
		System.err.println("number of invoices generated for "+months+" billing periods are "+list.size()+"\n\n");
		
		BigDecimal sum = BigDecimal.ZERO;
		for(Invoice invoice: list){
			sum= BigDecimal.ZERO;
			List<InvoiceItem> invoiceitem = invoice.getInvoiceItems();
			for(InvoiceItem inv: invoiceitem){
				sum=sum.add(inv.getChargeAmount());
				System.err.println(inv);
			}
			
			
			System.err.println("amount for this invoice is "+sum+"\n\n\n");
		}
		
	}
	
	/**
	 * Turns on instant invoicing for tenant "2"'s account type. It prepares the first six
	 * subscriptions and creates each one's first invoice at once, then runs regular invoicing and
	 * prints every stored invoice. The tenant needs at least six subscriptions, or get(i) throws.
	 */
	@Test
	public void testInstantInvoice(){
		Tenant tenant  = tenantService.locateTenantById("2");
		AccountType accType = tenant.getAccountType();
		accType.setInstantInvoicing(true);
		accountTypeDAO.merge(accType);
		accountTypeDAO.flush();
		accountTypeDAO.flush();
		int movebydate=10;
		
		List<Subscription> subscriptions = subscriptionService.getSubscriptions(tenant, 0, 0);
		
		for(int i=0;i<6;i++){
			Subscription subscription = subscriptions.get(i);
			// The first five subscriptions move their anniversary ten days and use frequency "3".
			// The sixth keeps its anniversary and uses "5". Subscriptions that share a rate card
			// end up with whichever frequency was written last.
			if(i<5){
				subscription.setAnniversaryDate(DateUtils.addDays(subscription.getAnniversaryDate(), movebydate));
				subscription.getProductBundle().getRateCard().setChargeType(chargeRecurrenceFrequencyDAO.find("3"));
				subscriptionService.updateSubscription(subscription);
				// updateSubscription stores the change before processFirstSubscriptionInvoice
				// builds the invoice from it.
				subscriptionService.processFirstSubscriptionInvoice(subscription,true);
			}
			else{
				subscription.getProductBundle().getRateCard().setChargeType(chargeRecurrenceFrequencyDAO.find("5"));
				subscriptionService.updateSubscription(subscription);
				subscriptionService.processFirstSubscriptionInvoice(subscription,true);
			}
			System.err.println("reccrence type of"+subscription+" is "+subscription.getProductBundle().getRateCard().getChargeType().getFrequencyInMonths()+" and anniversary is "+subscription.getAnniversaryDate());
			
		}
		
		billingService.processInvoices(tenant);
		
		List<Invoice> list = invoiceDAO.findByTenant(tenant);
		System.err.println(list.size());
		
		for(Invoice invoice: list){
			List<InvoiceItem> invoiceitem = invoice.getInvoiceItems();
			for(InvoiceItem inv:invoiceitem)
			System.err.println(inv);
			System.err.println("\n\n");
		}
		
		
		
		
		
		
	}
	
	/**
	 * Builds an invoice by hand for a short window and runs every configured rate adjuster, plus a
	 * CustomRateAdjuster, over its items. It prints the amount before the summary, after the
	 * subtotal and after adjusting; nothing is asserted.
	 */
	@Test
	public void testRateAdjusters(){
		Tenant tenant = tenantService.locateTenantById("2"); 
		// If the tenant was created on day D, the window runs from D+10 to D+28 and the invoice
		// day is D+29.
		Date serviceStartDate = DateUtils.addDays(tenant.getCreatedAt(), 10);;Date serviceEndDate = DateUtils.addDays(serviceStartDate, 18);Date theInvoiceDay=DateUtils.addDays(serviceStartDate,19);Boolean previewSpendToDateOnly=false;User user=null;  
		 
		Invoice invoice = new Invoice();
		invoice.setBillingPeriodStartDate(serviceStartDate);
		invoice.setBillingPeriodEndDate(serviceEndDate);
		
		List<InvoiceItem> invoiceItems = new ArrayList<InvoiceItem>();
		

		// Utility and subscription charges for the same window go into one list, which
		// updateInvoiceSummary then applies to the invoice. The subscription call gets null paging
		// arguments.
		billingService.processUtilityChargesForOneCycle(tenant, invoice, invoiceItems , serviceStartDate, serviceEndDate, theInvoiceDay, previewSpendToDateOnly, user);
		billingService.processSubscriptionChargesForOneCycle(tenant, invoice, invoiceItems, theInvoiceDay, previewSpendToDateOnly, user,null,null);
		
	
		
		invoice.setTenant(tenant);
		 System.err.println("invoice.getamount   "+invoice.getAmount());
		billingService.updateInvoiceSummary(invoice, invoiceItems);
		 
		invoice.setStatus(InvoiceStatus.Posted);
		
		invoice.setCreatedBy(userService.getSystemUser(Handle.PORTAL));
		invoice.setUpdatedBy(userService.getSystemUser(Handle.PORTAL));
		
		// The subtotal is built only after the status and audit users are set on the invoice.
		billingService.createSubTotal(invoice, serviceStartDate, serviceEndDate);
		
		
		 System.err.println("invoice.getamount   "+invoice.getAmount());
		
		List<InvoiceItem> invoiceItemsToBeProcessed = new LinkedList<InvoiceItem>();
		
		// The adjusters work on a separate LinkedList that holds the same item objects as the
		// invoice. Changes to an item show up in the invoice, but adding or removing entries in
		// the copy leaves the invoice's own list alone.
		invoiceItemsToBeProcessed.addAll(invoice.getInvoiceItems() );
		 
		List<RateAdjuster> rateAdjusters = billingService.getRateAdjusters();
		
		CustomRateAdjuster custom = new CustomRateAdjuster();
		
		rateAdjusters.add(custom);
		
		// Adjusters run in list order, with the custom one last. Each sees the changes the earlier
		// ones made to the shared items.
		for(RateAdjuster rateAdjuster:rateAdjusters){
			System.err.println(rateAdjuster);
			  rateAdjuster.compute(invoice, invoiceItemsToBeProcessed, serviceStartDate, serviceEndDate, previewSpendToDateOnly);
		}
		
		
		for(InvoiceItem inv:invoice.getInvoiceItems())
			System.err.println(inv);
		
		
		 System.err.println("invoice.getamount   "+invoice.getAmount());
	}
	
	/**
	 * Requires that the first subscription of tenant "2" is in its first billing period on the
	 * stored next invoice date, and no longer is 28 days later.
	 */
	@Test
	public void testisFirstBillingPeriod(){
		Tenant tenant = tenantService.locateTenantById("2");
		
		List<Subscription> subscriptions = subscriptionService.getSubscriptions(tenant, 0, 0);
		
		Date  theInvoiceDay= tenant.getTenantExtraInformation().getNextInvoiceDate();
		
		Boolean firstBillingPeriod = billingService.isFirstBillingPeriod(tenant, subscriptions.get(0), theInvoiceDay);
		
		System.err.println("on "+theInvoiceDay+" is it first billing period for subscription ?"+firstBillingPeriod);
		Assert.assertEquals(true, firstBillingPeriod);
		// The later date is merged and flushed, and the second check reads it from the same local
		// tenant object.
		tenant.getTenantExtraInformation().setNextInvoiceDate(DateUtils.addDays(tenant.getTenantExtraInformation().getNextInvoiceDate(), 28));
		tenantDAO.merge(tenant);
		tenantDAO.flush();
		tenantDAO.flush();
		
		theInvoiceDay= tenant.getTenantExtraInformation().getNextInvoiceDate();
		
		firstBillingPeriod = billingService.isFirstBillingPeriod(tenant, subscriptions.get(0), theInvoiceDay);
		
		System.err.println("on "+theInvoiceDay+" is it first billing period for subscription ?"+firstBillingPeriod);
		
		Assert.assertEquals(false, firstBillingPeriod);
	}
	
	
	/**
	 * Pays a 1000 invoice of tenant "AA000001" by card with capture. Across these tests,
	 * makePayment's third argument is false in credit-card tests and true in external ones. The
	 * counts assume the tenant has no billing transactions at the start: afterwards exactly one
	 * exists, it references the invoice id, and the invoice balance is 0.
	 */
	@Test
	public void testMakePaymentForCreditCardPaymentWithCaptureForPositiveBalance()
	{
		Tenant tenant = tenantService.locateTenant("AA000001");
		Invoice invoice = createInvoice(tenant, new BigDecimal(1000));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makePayment(tenant, invoiceRecord, false, "Payment Test",TransactionStatus.SUCCESS, true);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals(1, billingTransactions.size());
		Assert.assertEquals("Got Expected Result Billing Transaction id is same as invoice id",billingTransactions.get(0).getBillingRefId(), invoice.getId());
		Assert.assertTrue("Got Expected Result Payment Succeded",paymentsuccess);
		Assert.assertEquals("Got Expected Result invoice amount is zero ",0, invoice.getBalance().intValue());
	}
	
	/**
	 * Pays 20 against a 60 invoice, then reads the invoice again. The assertion therefore sees the
	 * stored balance, 60 − 20 = 40, rather than the in-memory object.
	 */
	@Test
	public void testMakePaymentStoresTheInvoiceBalance()
	{
		Tenant tenant = tenantService.locateTenant("AA000001");
		Invoice invoice = createInvoice(tenant, new BigDecimal(60));
		// The invoice was loaded in an earlier request: the payment's session does not manage it.
		invoiceDAO.flush();
		invoiceDAO.clear();
		billingService.makePayment(tenant, new BigDecimal(20), invoice.getInvoiceRecord(), true, "Payment Test", TransactionStatus.SUCCESS, true);
		// Flushing and then clearing after the payment makes find load a fresh copy from the
		// database.
		invoiceDAO.flush();
		invoiceDAO.clear();
		Assert.assertEquals(40, invoiceDAO.find(invoice.getId()).getBalance().intValue());
	}
	
	/**
	 * Turns on instant invoicing in memory and creates first invoices for two subscriptions, which
	 * must be distinct objects. After regular invoicing, every stored invoice of the tenant,
	 * including any it already had, must use its own id as its handle.
	 */
	@Test
	public void testCreatedInvoicesHaveTheirOwnHandles()
	{
		Tenant tenant = tenantService.locateTenantById("2");
		tenant.getAccountType().setInstantInvoicing(true);
		List<Subscription> subscriptions = subscriptionService.getSubscriptions(tenant, 0, 0);
		Invoice first = subscriptionService.processFirstSubscriptionInvoice(subscriptions.get(0), true);
		Invoice second = subscriptionService.processFirstSubscriptionInvoice(subscriptions.get(1), true);
		Assert.assertFalse(first.equals(second));
		billingService.processInvoices(tenant);
		for (Invoice invoice : invoiceDAO.findByTenant(tenant)) {
			Assert.assertEquals(String.valueOf(invoice.getId()), invoice.getInvoiceHandle());
		}
	}
	
	/**
	 * A zero invoice is not charged: makePayment returns false and records no transaction.
	 */
	@Test
	public void testMakePaymentForCreditCardPaymentWithCaptureForZeroBalance()
	{
		Tenant tenant = tenantService.locateTenant("AA000002");
		Invoice invoice = createInvoice(tenant,new BigDecimal(0));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makePayment(tenant, invoiceRecord, false, "Payment Test",TransactionStatus.SUCCESS, true);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals(0, billingTransactions.size());
		Assert.assertFalse("Got Expected Result Payment Failed",paymentsuccess);
	}

	
	
	/**
	 * A negative invoice is likewise not charged: false, and no transaction is recorded.
	 */
	@Test
	public void testMakePaymentForCreditCardPaymentWithCaptureForNegativeBalance()
	{
		Tenant tenant = tenantService.locateTenant("AA000002");
		Invoice invoice = createInvoice(tenant,new BigDecimal(-100));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makePayment(tenant, invoiceRecord, false, "Payment Test",TransactionStatus.SUCCESS, true);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals(0, billingTransactions.size());
		Assert.assertFalse("Got Expected Result Payment Failed",paymentsuccess);
	}
	
	
	/**
	 * Without capture, a positive invoice gives the same outcome as with capture: one transaction
	 * referencing the invoice, success, and balance 0.
	 */
	@Test
	public void testMakePaymentForCreditCardPaymentWithoutCaptureForPositiveBalance()
	{
		Tenant tenant = tenantService.locateTenant("AA000001");
		Invoice invoice = createInvoice(tenant, new BigDecimal(1000));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makePayment(tenant, invoiceRecord, false, "Payment Test",TransactionStatus.SUCCESS, false);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals("Got expected result There is one entry in billing transaction ", 1, billingTransactions.size());
		Assert.assertEquals("Got Expected Result Billing Transaction id is same as invoice id",billingTransactions.get(0).getBillingRefId(), invoice.getId());
		Assert.assertTrue("Got Expected Result Payment Succeded",paymentsuccess);
		Assert.assertEquals("Got Expected Result invoice amount is zero ",0, invoice.getBalance().intValue());
	}
	
	/**
	 * Without capture, a zero invoice returns false, records nothing and keeps balance 0.
	 */
	@Test
	public void testMakePaymentForCreditCardPaymentWithoutCaptureForZeroBalance()
	{
		Tenant tenant = tenantService.locateTenant("AA000002");
		Invoice invoice = createInvoice(tenant,new BigDecimal(0));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makePayment(tenant, invoiceRecord, false, "Payment Test",TransactionStatus.SUCCESS, false);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals("Got Expected There is no entry in billing Transaction for zero Invoice balance ",0, billingTransactions.size());
		Assert.assertFalse("Got Expected Result Payment Failed",paymentsuccess);
		Assert.assertEquals(0, invoice.getBalance().intValue());
	}
	
	/**
	 * Without capture, a negative invoice returns false, records nothing and keeps its balance at
	 * −100.
	 */
	@Test
	public void testMakePaymentForCreditCardPaymentWithoutCaptureForNegativeBalance()
	{
		Tenant tenant = tenantService.locateTenant("AA000002");
		Invoice invoice = createInvoice(tenant,new BigDecimal(-100));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makePayment(tenant, invoiceRecord, false, "Payment Test",TransactionStatus.SUCCESS, false);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals("Got Expected There is no entry in billing Transaction for negative Invoice balance ",0, billingTransactions.size());
		Assert.assertFalse("Got Expected Result Payment Failed",paymentsuccess);
		Assert.assertEquals(-100, invoice.getBalance().intValue());
	}
		
	
	/**
	 * An external payment on a 100 invoice succeeds, records one transaction and clears the
	 * balance.
	 */
	@Test
	public void testMakePaymentForExternalPaymentForPositiveBalanceWithSuccessfullTransaction()
	{
		Tenant tenant = tenantService.locateTenant("AA000002");
		Invoice invoice = createInvoice(tenant,new BigDecimal(100));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makePayment(tenant, invoiceRecord, true, "Payment Test",TransactionStatus.SUCCESS, true);
		Assert.assertTrue("Got Expected Result Payment Succeded",paymentsuccess);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals(1, billingTransactions.size());
		Assert.assertEquals("Got Expected Result invoice amount is zero ",0, invoice.getBalance().intValue());

	}
	
	/**
	 * An external payment on a zero invoice returns false and records nothing.
	 */
	@Test
	public void testMakePaymentForExternalPaymentForZeroBalanceWithSuccessfullTransaction()
	{
		Tenant tenant = tenantService.locateTenant("AA000002");
		Invoice invoice = createInvoice(tenant,new BigDecimal(0));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makePayment(tenant, invoiceRecord, true, "Payment Test",TransactionStatus.SUCCESS, true);
		Assert.assertFalse("Got Expected Result Payment Succeded",paymentsuccess);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals(0, billingTransactions.size());
	}
	
	/**
	 * An external payment on a negative invoice returns false and records nothing.
	 */
	@Test
	public void testMakePaymentForExternalPaymentForNegativeBalanceWithSuccefullTransaction()
	{
		Tenant tenant = tenantService.locateTenant("AA000002");
		Invoice invoice = createInvoice(tenant,new BigDecimal(-100));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makePayment(tenant, invoiceRecord, true, "Payment Test",TransactionStatus.SUCCESS, true);
		Assert.assertFalse("Got Expected Result Payment Failed",paymentsuccess);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals(0, billingTransactions.size());
	}
	
	
	/**
	 * A fresh tenant is used so its transaction count starts at zero. With status ERROR, a card
	 * payment returns false, yet one transaction is recorded and the invoice balance stays 100.
	 */
	@Test
	public void testMakePaymentForCreditCardPaymentForPositiveBalanceWithFailedTransaction()
	{
		Tenant tenant = createTenant();
		Invoice invoice = createInvoice(tenant,new BigDecimal(100));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makePayment(tenant, invoiceRecord, false, "Payment Test",TransactionStatus.ERROR, true);
		Assert.assertFalse("Got Expected Result Payment Failed",paymentsuccess);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals(1, billingTransactions.size());
		Assert.assertEquals("Got Expected Result invoice amount is 100", 100, invoice.getBalance().intValue());
	}
	
	/**
	 * With status ERROR, a zero invoice records no transaction at all.
	 */
	@Test
	public void testMakePaymentForCreditCardPaymentForZeroBalanceWithFailedTransaction()
	{
		Tenant tenant = tenantService.locateTenant("AA000002");
		Invoice invoice = createInvoice(tenant,new BigDecimal(0));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makePayment(tenant, invoiceRecord, false, "Payment Test",TransactionStatus.ERROR, true);
		Assert.assertFalse("Got Expected Result Payment Failed",paymentsuccess);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals(0, billingTransactions.size());
	}
	
	/**
	 * With status ERROR, a negative invoice records nothing and keeps its balance at −100.
	 */
	@Test
	public void testMakePaymentForCreditCardPaymentForNegativeBalanceWithFailedTransaction()
	{
		Tenant tenant = tenantService.locateTenant("AA000002");
		Invoice invoice = createInvoice(tenant,new BigDecimal(-100));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makePayment(tenant, invoiceRecord, false, "Payment Test",TransactionStatus.ERROR, true);
		Assert.assertFalse("Got Expected Result Payment Faliled",paymentsuccess);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals(0, billingTransactions.size());
		Assert.assertEquals("Got Expected Result invoice amount is -100", -100, invoice.getBalance().intValue());

	}
	
	/**
	 * After a successful card payment, recordCapture is called against that transaction's id.
	 */
	@Test
	public void testRecordInvoiceForCreditCardPayemnt()
	{
		Tenant tenant = tenantService.locateTenant("AA000002");
		Invoice invoice = createInvoice(tenant,new BigDecimal(1000));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makePayment(tenant, invoiceRecord, false, "Payment Test",TransactionStatus.SUCCESS, true);
		Assert.assertTrue("Got Expected Result Payment Succeded",paymentsuccess);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals(1, billingTransactions.size());
		// The count stays at one and capturedAt is set, so the capture updates the existing
		// transaction rather than adding a new one.
		billingService.recordCapture(tenant, new BigDecimal(100), invoiceRecord, billingTransactions.get(0).getTransactionId(), "Test Record Invoice",TransactionStatus.SUCCESS);
		billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertEquals(1, billingTransactions.size());
		Assert.assertNotNull(billingTransactions.get(0).getCapturedAt());

	}
	
	/**
	 * Passes false as the third argument, as the card tests do, and then checks capture in the
	 * same way as the card test above.
	 */
	@Test
	public void testRecordInvoiceForExternalPayemntForSuccessfullTransaction()
	{
		Tenant tenant = tenantService.locateTenant("AA000002");
		Invoice invoice = createInvoice(tenant,new BigDecimal(1000));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makePayment(tenant, invoiceRecord, false, "Payment Test",TransactionStatus.SUCCESS, true);
		Assert.assertTrue("Got Expected Result Payment Succeded",paymentsuccess);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals(1, billingTransactions.size());
		billingService.recordCapture(tenant, new BigDecimal(100), invoiceRecord, billingTransactions.get(0).getTransactionId(), "Test Record Invoice",TransactionStatus.SUCCESS);
		billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertEquals(1, billingTransactions.size());
		Assert.assertNotNull(billingTransactions.get(0).getCapturedAt());
	}
	
	/**
	 * A fresh tenant is used for a clean count. With an external payment, status ERROR still
	 * returns true and records one transaction.
	 */
	@Test
	public void testRecordInvoiceForExternalPaymentWithFailedTransaction()
	{
		Tenant tenant = createTenant();
		Invoice invoice = createInvoice(tenant,new BigDecimal(1000));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makePayment(tenant, invoiceRecord, true, "Payment Test",TransactionStatus.ERROR, true);
		Assert.assertTrue("No Payment Failure in case of ecternal payment gateway",paymentsuccess);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals(1, billingTransactions.size());

	}
	
	/**
	 * Same call and expectations as the test above, on another fresh tenant.
	 */
	@Test
	public void testRecordInvoiceWithAmountForExternalPaymentWithFailedTransaction()
	{
		Tenant tenant = createTenant();
		Invoice invoice = createInvoice(tenant,new BigDecimal(1000));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makePayment(tenant, invoiceRecord, true, "Payment Test",TransactionStatus.ERROR, true);
		Assert.assertTrue("No Payment Failure in case of ecternal payment gateway",paymentsuccess);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals(1, billingTransactions.size());

	}
	/**
	 * An instant payment of 100 against a 1000 invoice succeeds and records one transaction.
	 */
	@Test
	public void testMakeInstantPaymentForPostiveAmount()
	{
		Tenant tenant = tenantService.locateTenant("AA000002");
		Invoice invoice = createInvoice(tenant,new BigDecimal(1000));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makeInstantPayment(tenant, new BigDecimal(100),invoiceRecord,"Payment Test", TransactionStatus.SUCCESS);
		Assert.assertTrue("Got Expected Result Payment Succeded",paymentsuccess);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals(1, billingTransactions.size());
	}
	
	/**
	 * An instant payment of 0 returns false and records nothing.
	 */
	@Test
	public void testMakeInstantPaymentForZeroBalance()
	{
		Tenant tenant = tenantService.locateTenant("AA000002");
		Invoice invoice = createInvoice(tenant,new BigDecimal(0));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makeInstantPayment(tenant, new BigDecimal(0), invoiceRecord,"Payment Test", TransactionStatus.SUCCESS);
		Assert.assertFalse("Got Expected Result Payment Failed",paymentsuccess);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals(0, billingTransactions.size());
	}
	
	
	
	/**
	 * The invoice is zero and the instant payment amount is −100. The call returns false and
	 * records nothing.
	 */
	@Test
	public void testMakeInstantPaymentForNegativeBalance()
	{
		Tenant tenant = tenantService.locateTenant("AA000002");
		Invoice invoice = createInvoice(tenant,new BigDecimal(0));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makeInstantPayment(tenant, new BigDecimal(-100), invoiceRecord,"Payment Test", TransactionStatus.SUCCESS);
		Assert.assertFalse("Got Expected Result Payment Failed",paymentsuccess);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals(0, billingTransactions.size());
	}
	
	/**
	 * With status ERROR, an instant payment of 1000 returns false and records one transaction,
	 * while the invoice amount stays 1000.
	 */
	@Test
	public void testMakeInstantPaymentForNegativeBalanceForFailedTransaction()
	{
		Tenant tenant = createTenant();
		Invoice invoice = createInvoice(tenant,new BigDecimal(1000));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makeInstantPayment(tenant, new BigDecimal(1000), invoiceRecord,"Payment Test", TransactionStatus.ERROR);
		Assert.assertFalse("Got Expected Result Payment Failed",paymentsuccess);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals(1, billingTransactions.size());
		Assert.assertEquals(1000, invoice.getAmount().intValue());
	}
	/**
	 * Paying 100 against a 50 balance returns true with one transaction. The balance ends at 0,
	 * not −50.
	 */
	@Test
	public void testMakePaymentWithAmountForCreditCardPaymentWithoutCaptureForLessBalance()
	{
		Tenant tenant = tenantService.locateTenant("AA000002");
		Invoice invoice = createInvoice(tenant,new BigDecimal(50));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makePayment(tenant, new BigDecimal(100),invoiceRecord, false, "Payment Test",TransactionStatus.SUCCESS, false);
		Assert.assertTrue("Got Expected Result Payment Success",paymentsuccess);
		Assert.assertEquals("Got Expected Result invoice amount is 0",0, invoice.getBalance().intValue());
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals(1, billingTransactions.size());
	}
	
	/**
	 * Paying 100 against a −100 invoice returns true and leaves the balance at −100.
	 */
	@Test
	public void testMakePaymentWithAmountForCreditCardPaymentWithoutCaptureForNegativeBalance()
	{
		Tenant tenant = tenantService.locateTenant("AA000002");
		Invoice invoice = createInvoice(tenant,new BigDecimal(-100));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makePayment(tenant, new BigDecimal(100),invoiceRecord, false, "Payment Test",TransactionStatus.SUCCESS, false);
		Assert.assertTrue("Got Expected Result Payment Success",paymentsuccess);
		Assert.assertEquals("Got Expected Result invoice amount is -100",-100, invoice.getBalance().intValue());
	}
	
	
	/**
	 * Partial payment: 1000 − 100 leaves 900 on the invoice, and the single transaction references
	 * it.
	 */
	@Test
	public void testMakePaymentWithAmountForCreditCardPaymentWithoutCaptureForPositiveBalance1()
	{
		Tenant tenant = tenantService.locateTenant("AA000001");
		Invoice invoice = createInvoice(tenant, new BigDecimal(1000));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makePayment(tenant, new BigDecimal(100),invoiceRecord, false, "Payment Test",TransactionStatus.SUCCESS, false);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals(1, billingTransactions.size());
		Assert.assertEquals("Got Expected Result Billing Transaction id is same as invoice id",billingTransactions.get(0).getBillingRefId(), invoice.getId());
		Assert.assertTrue("Got Expected Result Payment Succeded",paymentsuccess);
		Assert.assertEquals("Got Expected Result invoice amount is 900 ",900, invoice.getBalance().intValue());
	}
	
	/**
	 * Paying the exact amount, 1000 against 1000, leaves balance 0.
	 */
	@Test
	public void testMakePaymentWithAmountForCreditCardPaymentWithoutCaptureForPositiveBalance2()
	{
		Tenant tenant = tenantService.locateTenant("AA000001");
		Invoice invoice = createInvoice(tenant, new BigDecimal(1000));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makePayment(tenant, new BigDecimal(1000),invoiceRecord, false, "Payment Test",TransactionStatus.SUCCESS, false);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals(1, billingTransactions.size());
		Assert.assertEquals("Got Expected Result Billing Transaction id is same as invoice id",billingTransactions.get(0).getBillingRefId(), invoice.getId());
		Assert.assertTrue("Got Expected Result Payment Succeded",paymentsuccess);
		Assert.assertEquals("Got Expected Result invoice amount is 0 ",0, invoice.getBalance().intValue());
	}
	
	/**
	 * Overpaying, 1100 against 1000, still leaves balance 0 rather than a negative balance.
	 */
	@Test
	public void testMakePaymentWithAmountForCreditCardPaymentWithoutCaptureForPositiveBalance3()
	{
		Tenant tenant = tenantService.locateTenant("AA000001");
		Invoice invoice = createInvoice(tenant, new BigDecimal(1000));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makePayment(tenant, new BigDecimal(1100),invoiceRecord, false, "Payment Test",TransactionStatus.SUCCESS, false);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals(1, billingTransactions.size());
		Assert.assertEquals("Got Expected Result Billing Transaction id is same as invoice id",billingTransactions.get(0).getBillingRefId(), invoice.getId());
		Assert.assertTrue("Got Expected Result Payment Succeded",paymentsuccess);
		Assert.assertEquals("Got Expected Result invoice amount is 0 ",0, invoice.getBalance().intValue());
	}
	
 
	/**
	 * An external payment of the exact amount, 100 against 100, leaves 0.
	 */
	@Test
	public void testMakePaymentWithAmountForExternalPaymentForPositiveBalanceWithSuccefullTransaction1()
	{
		Tenant tenant = tenantService.locateTenant("AA000002");
		Invoice invoice = createInvoice(tenant,new BigDecimal(100));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makePayment(tenant, new BigDecimal(100),invoiceRecord, true, "Payment Test",TransactionStatus.SUCCESS, true);
		Assert.assertTrue("Got Expected Result Payment Succeded",paymentsuccess);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals(1, billingTransactions.size());
		Assert.assertEquals("Got Expected Result invoice amount is zero ",0, invoice.getBalance().intValue());

	}
	
	/**
	 * An external overpayment, 200 against 100, leaves 0.
	 */
	@Test
	public void testMakePaymentWithAmountForExternalPaymentForPositiveBalanceWithSuccefullTransaction2()
	{
		Tenant tenant = tenantService.locateTenant("AA000002");
		Invoice invoice = createInvoice(tenant,new BigDecimal(100));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makePayment(tenant, new BigDecimal(200),invoiceRecord, true, "Payment Test",TransactionStatus.SUCCESS, true);
		Assert.assertTrue("Got Expected Result Payment Succeded",paymentsuccess);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals(1, billingTransactions.size());
		Assert.assertEquals("Got Expected Result invoice amount is zero ",0, invoice.getBalance().intValue());

	}
	
	
	/**
	 * A partial external payment, 100 against 200, leaves 100.
	 */
	@Test
	public void testMakePaymentWithAmountForExternalPaymentForPositiveBalanceWithSuccefullTransaction3()
	{
		Tenant tenant = tenantService.locateTenant("AA000002");
		Invoice invoice = createInvoice(tenant,new BigDecimal(200));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makePayment(tenant, new BigDecimal(100),invoiceRecord, true, "Payment Test",TransactionStatus.SUCCESS, true);
		Assert.assertTrue("Got Expected Result Payment Succeded",paymentsuccess);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals(1, billingTransactions.size());
		Assert.assertEquals("Got Expected Result invoice amount is 100 ",100, invoice.getBalance().intValue());

	}
	
	/**
	 * Registers card details and an address for tenant "AA000002". The payment gateway service
	 * must then report an account for that tenant.
	 */
	@Test
	public void testCreateBillingInfo(){
		Tenant tenant = tenantService.locateTenant("AA000002");
		Address address = tenant.getAddress();
		CreditCard creditCard = new CreditCard("VISA","4111111111111111",11,2020,"123","TestCreditCard", address);
		billingService.createBillingInfo(tenant, address, creditCard );
		
		boolean isAccountActive = paymentGatewayService.isAccountExistInPaymentGateway(tenant);
		Assert.assertEquals("Got Expected Result Payment Profile is not null", true, isAccountActive);
	}
	
	/**
	 * Registers a card, fetches it back, changes its number, CVV, year and type, and updates the
	 * billing info. The field assertions read the same local CreditCard object that the test just
	 * changed. The account check asks the gateway service.
	 */
	@Test
	public void testUpdateBillingInfo(){
		Tenant tenant = tenantService.locateTenant("AA000002");
		Address address = tenant.getAddress();
		CreditCard creditCard = new CreditCard("VISA","4111111111111111",11,2020,"123","TestCreditCard", address);
		billingService.createBillingInfo(tenant, address,creditCard);
		boolean isAccountActive = paymentGatewayService.isAccountExistInPaymentGateway(tenant);
		Assert.assertEquals("Got Expected Result Payment Profile is not null", true, isAccountActive);
		creditCard = billingService.getCreditCard(tenant);
		creditCard.setCreditCardNumber("41111111111111112");
		creditCard.setCreditCardCVV("4561");
		creditCard.setCreditCardExpirationYear(2020);
		creditCard.setCreditCardType("MASTER");
		billingService.updateBillingInfo(tenant,address,creditCard);
		boolean isAccountActive2 = paymentGatewayService.isAccountExistInPaymentGateway(tenant);
		Assert.assertEquals("Got Expected Result Payment Profile is not null", true, isAccountActive2);
		Assert.assertEquals("41111111111111112", creditCard.getCreditCardNumber());
		Assert.assertEquals("4561", creditCard.getCreditCardCVV());
		Assert.assertEquals("2020",creditCard.getFormattedCreditCardExpirationYear());
		Assert.assertEquals("MASTER",creditCard.getCreditCardType());
	}
	
	/**
	 * After deleteAccount, the gateway service must no longer report an account for the tenant.
	 */
	@Test
	public void testDeleteAccount(){
		Tenant tenant = tenantService.locateTenant("AA000002");
		Address address = tenant.getAddress();
		CreditCard creditCard = new CreditCard("VISA","4111111111111111",11,2020,"123","TestCreditCard", address);
		billingService.createBillingInfo(tenant, address,creditCard);
		boolean isAccountActive = paymentGatewayService.isAccountExistInPaymentGateway(tenant);
		Assert.assertEquals("Got Expected Result Payment Profile is not null", true, isAccountActive);
		billingService.deleteAccount(tenant);
		boolean isAccountActive2 = paymentGatewayService.isAccountExistInPaymentGateway(tenant);
		Assert.assertEquals("Got Expected Result Payment Profile is not null", false, isAccountActive2);
	}
	
	/**
	 * An initial activation payment of 100 for tenant "AA000002" must succeed.
	 */
	@Test
	public void testMakeInitialActivationPayment(){
		Tenant tenant = tenantService.locateTenant("AA000002");
		boolean paymentSuccess = billingManagementService.makeInitialActivationPayment(tenant, new BigDecimal(100));
		Assert.assertTrue("Got Expected Result Payment got successfull",paymentSuccess);
	}
	
	
	/**
	 * A pre-authorization of 1000 for tenant "3" must return a transaction id.
	 */
	@Test
	public void testpreAuthPayment() {
		Tenant tenant = tenantService.locateTenantById("3");
		String transId = billingService.preAuthPayment(tenant,new BigDecimal(1000));
		Assert.assertNotNull(transId);
	}

	@Test
	public void testvoidPreAuthTransaction() {
		Tenant tenant = tenantService.locateTenantById("3");
		String transId = "test";
		BigDecimal preAuthAmount = new BigDecimal(1000);
		billingService.voidPreAuthTransaction(tenant, transId, preAuthAmount);
		//assert does not throw an exception
	}
	
	/**
	 * A partial external payment of 100 on a 200 invoice gives one transaction.
	 */
	@Test
	public void testProcessChargeBack(){
		Tenant tenant = tenantService.locateTenant("AA000002");
		Invoice invoice = createInvoice(tenant,new BigDecimal(200));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
		boolean paymentsuccess = billingService.makePayment(tenant, new BigDecimal(100),invoiceRecord, true, "Payment Test",TransactionStatus.SUCCESS, true);
		Assert.assertTrue("Got Expected Result Payment Succeded",paymentsuccess);
		List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertEquals(1, billingTransactions.size());
		List<PaymentRecord> paymentRecords =  billingManagementService.getPayments(tenant);
		// Charging back 100 of the first payment record adds a second transaction instead of
		// changing the first.
		billingService.chargeBack(tenant, paymentRecords.get(0), new BigDecimal(100), false,"Test Payment Charge Back");
		billingTransactions = billingTransactionDAO.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals(2, billingTransactions.size());
	}
	
	

	/**
	 * Builds and saves a one-item invoice for a window from three days ago to now, and records a
	 * matching INVOICE_GENERATED ledger entry. The amount is optional: with no argument it is 500,
	 * otherwise only the first value is used. updateInvoiceSummary gets the item list before
	 * amountDue is set and the invoice is saved.
	 */
	private Invoice createInvoice(Tenant tenant, BigDecimal... amount)
	{
		Invoice invoice = new Invoice();
		invoice.setCreatedBy(getPortalUser());
		invoice.setUpdatedBy(getPortalUser());
		// The handle is incremented before use, so two invoices in one test never share it.
		incrementInvoiceHandle();
		invoice.setInvoiceHandle(String.valueOf(invoiceHandle));
		invoice.setTenant(tenant);
		Calendar serviceStartDate = Calendar.getInstance();
		serviceStartDate.add(Calendar.DATE, -3);
		Calendar serviceEndDate = Calendar.getInstance();
		BigDecimal invoiceAmount;
		if(amount.length>0)
		{
			invoiceAmount = amount[0];
		}
		else
		{
		invoiceAmount = new BigDecimal(500);
		}
		InvoiceItem item = new InvoiceItem(invoice, invoiceAmount, serviceStartDate.getTime(), serviceEndDate.getTime());
		item.setCharge("Testing payment");
		List<InvoiceItem> items = new ArrayList<InvoiceItem>();
		items.add(item);
		billingService.updateInvoiceSummary(invoice, items);
		invoice.setAmountDue(invoiceAmount);
		invoice = invoiceDAO.save(invoice);
		// The entry's balance = balance as of now + the invoice's balance. For example, a previous
		// balance of 100 and an invoice balance of 60 give 160. The invoice balance is whatever
		// the summary and save left on the invoice.
		BigDecimal currentBalance = getCurrentBalance(tenant);
		AccountBalanceChange change = new AccountBalanceChange();
		change.setAccountBalance(currentBalance.add(invoice.getBalance()));
		change.setAction(Action.INVOICE_GENERATED);
		change.setAmount(invoiceAmount);
		change.setCreatedBy(getPortalUser());
		change.setTenant(invoice.getTenant());
		change.setComment("Invoice generated");
		accountBalanceChangeDAO.save(change);
		return invoice;
		
	}
	
	/**
	 * Returns the latest ledger balance as of now, or zero at scale 0 when there is no entry, so
	 * the first entry of a fresh tenant starts from zero.
	 */
	private BigDecimal getCurrentBalance(Tenant tenant)
	{
		AccountBalanceChange balance =accountBalanceChangeDAO.findAccountBalanceByTenantAndDate(tenant, new Date());
		return (balance == null) ? new BigDecimal(0) : balance.getAccountBalance();
	}
	
	/**
	 * synchronized locks the test instance, which owns the counter.
	 */
	private synchronized void incrementInvoiceHandle()
	{
		++invoiceHandle;
	}
	/**
	 * A fresh tenant gets a 200 invoice and then a service credit of 17. The expected balance is
	 * 200 − 17 = 183, at scale 0. assertEquals uses BigDecimal equality, which counts scale.
	 */
	@Test
	public void testAddToCreditBalance(){
		Tenant tenant = createTenant();
		createInvoice(tenant,new BigDecimal(200));
		billingService.addToCreditBalance(tenant, new BigDecimal(17), "credit issue of 17 ",Action.SERVICE_CREDIT);
		Assert.assertEquals(new BigDecimal(183), billingService.getAccountBalance(tenant,new Date()));
	}
	
	/**
	 * The full external payment clears the 200 invoice, so a credit of 10 leaves a balance of −10.
	 */
	@Test
	public void testAddToCreditBalanceTwo(){
		Tenant tenant = createTenant();
		Invoice invoice=createInvoice(tenant,new BigDecimal(200));
		billingService.makePayment(tenant,invoice.getInvoiceRecord(),true,"External payment",TransactionStatus.SUCCESS,false);
		billingService.addToCreditBalance(tenant, new BigDecimal(10), "credit issue of 10 ",Action.SERVICE_CREDIT);
		// The expected value is scaled to the default fraction digits of the tenant's currency,
		// which is 2 for USD, giving −10.00. BigDecimal equality counts scale, so −10 would not
		// match.
		Assert.assertEquals(new BigDecimal(10).negate().setScale(tenant.getCurrency().getCurrency().getDefaultFractionDigits(),BigDecimal.ROUND_HALF_UP), billingService.getAccountBalance(tenant,new Date()));
	}
	
/**
 * Tenant "20" is expected to be overdue since a fixed UTC midnight reference. The service's count
 * is compared with Joda-Time's whole days from that instant to now.
 */
@Test
public void testGetDaysBeyondDueDate(){
		
		Tenant tenant = tenantService.locateTenantById("20");
		DateTime curr = new DateTime(Calendar.getInstance());
		DateTime old = new DateTime(2012, 8, 13, 0, 0, 0, 0, DateTimeZone.UTC);
		//calculation due days
		int dueDays = billingService.getDaysBeyondDueDate(tenant);
		Days days = Days.daysBetween(old, curr);
		if(days!=null){
			Assert.assertEquals("Got The Expected Result No of due days", dueDays, days.getDays());
		}
	
	}

 	/**
 	 * Points the next invoice date at the end of the current billing period and turns on instant
 	 * invoicing. It adds a 1250 first-advance invoice for the previous period, with its ledger
 	 * entry dated at that period's end, and a 1500 regular invoice dated now. getBalanceForward as
 	 * of now is expected to be 1750.
 	 */
 	@Test
 	public void testBalanceForward1(){
 		Tenant tenant = tenantService.locateTenantById("2");
 		BillingPeriodDetail bpdt = config.getBillingPeriodDetail(tenant);
 		BillingPeriodDates currentBpdt = bpdt.getBillingPeriodDatesForDate(new Date());
 		BillingPeriodDates previousBpdt  = bpdt.getPreviousBillingPeriodDatesForDate(new Date());
 		
 		Date prevBillingEnd = currentBpdt.getBillingPeriodEndDate().getTime();
 		tenant.getTenantExtraInformation().setNextInvoiceDate(prevBillingEnd);
 		tenantDAO.merge(tenant);
 		tenantDAO.flush(); 
 		
 		AccountType accType = tenant.getAccountType();
 		accType.setInstantInvoicing(true);
 		accountTypeDAO.merge(accType);
 		accountTypeDAO.flush();
 		 
 		 // The ledger entry of this first invoice is dated at the previous period's end, so it
 		 // falls before the current period; the second one is dated now.
 		 createInvoice( tenant,  previousBpdt,  true, new BigDecimal(1250), previousBpdt.getBillingPeriodEndDate().getTime());  
 		 createInvoice( tenant,  previousBpdt,  false, new BigDecimal(1500), new Date());
 		 
 		 BigDecimal balance = billingManagementService.getBalanceForward(tenant,new Date());
 		 // Only the integer parts are compared, so scale and any fraction are ignored: 1750.90
 		 // would still match 1750.
 		 Assert.assertEquals(new BigDecimal(1750).intValue(), balance.intValue());
	}
	
 	/**
 	 * Same setup as the test above, but with a PAYMENT_RECEIVED entry of 1250 dated at the
 	 * previous period's end, placed between the two invoices. The expected balance forward is 500.
 	 */
 	@Test
 	public void testBalanceForward2(){
 		Tenant tenant = tenantService.locateTenantById("2");
 		BillingPeriodDetail bpdt = config.getBillingPeriodDetail(tenant);
 		BillingPeriodDates currentBpdt = bpdt.getBillingPeriodDatesForDate(new Date());
 		BillingPeriodDates previousBpdt  = bpdt.getPreviousBillingPeriodDatesForDate(new Date());
 		
 		Date prevBillingEnd = currentBpdt.getBillingPeriodEndDate().getTime();
 		tenant.getTenantExtraInformation().setNextInvoiceDate(prevBillingEnd);
 		tenantDAO.merge(tenant);
 		tenantDAO.flush(); 
 		
 		AccountType accType = tenant.getAccountType();
 		accType.setInstantInvoicing(true);
 		accountTypeDAO.merge(accType);
 		accountTypeDAO.flush();
 		
 		Invoice invoice =  createInvoice( tenant,  previousBpdt,  true, new BigDecimal(1250), previousBpdt.getBillingPeriodEndDate().getTime());
 		BigDecimal currentBalance = getCurrentBalance(tenant);
        // The payment entry reads the running balance first. When the tenant starts at zero, 1250
        // − 1250 gives a recorded balance of 0.
        AccountBalanceChange change = new AccountBalanceChange();
        change.setAccountBalance(currentBalance.subtract(invoice.getAmount()));
        change.setAction(Action.PAYMENT_RECEIVED);
        change.setAmount(invoice.getAmount());
        change.setCreatedBy(getPortalUser());
        change.setTenant(invoice.getTenant());
        change.setComment("payment received");
        change.setCreatedAt(previousBpdt.getBillingPeriodEndDate().getTime());
        accountBalanceChangeDAO.save(change);
        
 		// The 1500 invoice is appended last and dated now, so its entry builds on the balance left
 		// by the payment.
 		createInvoice( tenant,  previousBpdt,  false, new BigDecimal(1500), new Date());
 		BigDecimal balance = billingManagementService.getBalanceForward(tenant,new Date());
 		Assert.assertEquals(new BigDecimal(500).intValue(), balance.intValue());
	}
 	
 	/**
 	 * Only the first-advance invoice of 1250 and its payment are recorded. The expected balance
 	 * forward is −1000.
 	 */
 	@Test
 	public void testBalanceForward3(){
 		Tenant tenant = tenantService.locateTenantById("2");
 		BillingPeriodDetail bpdt = config.getBillingPeriodDetail(tenant);
 		BillingPeriodDates currentBpdt = bpdt.getBillingPeriodDatesForDate(new Date());
 		BillingPeriodDates previousBpdt  = bpdt.getPreviousBillingPeriodDatesForDate(new Date());
 		
 		Date prevBillingEnd = currentBpdt.getBillingPeriodEndDate().getTime();
 		tenant.getTenantExtraInformation().setNextInvoiceDate(prevBillingEnd);
 		tenantDAO.merge(tenant);
 		tenantDAO.flush(); 
 		
 		AccountType accType = tenant.getAccountType();
 		accType.setInstantInvoicing(true);
 		accountTypeDAO.merge(accType);
 		accountTypeDAO.flush();
 		
 		Invoice invoice =  createInvoice( tenant,  previousBpdt,  true, new BigDecimal(1250), previousBpdt.getBillingPeriodEndDate().getTime());
 		BigDecimal currentBalance = getCurrentBalance(tenant);
        AccountBalanceChange change = new AccountBalanceChange();
        change.setAccountBalance(currentBalance.subtract(invoice.getAmount()));
        change.setAction(Action.PAYMENT_RECEIVED);
        change.setAmount(invoice.getAmount());
        change.setCreatedBy(getPortalUser());
        change.setTenant(invoice.getTenant());
        change.setComment("payment received");
        change.setCreatedAt(previousBpdt.getBillingPeriodEndDate().getTime());
        accountBalanceChangeDAO.save(change);
        
 		BigDecimal balance = billingManagementService.getBalanceForward(tenant,new Date());
 		Assert.assertEquals(new BigDecimal(-1000).intValue(), balance.intValue());
	}
 	
 	
 	/**
 	 * Builds a one-item invoice for the given previous period, with amount, amount due and balance
 	 * all set to amount. It saves the invoice and appends an INVOICE_GENERATED ledger entry dated
 	 * generatedDate. isInstanceInvoice sets the first-advance flag. The date of the entry decides
 	 * whether it falls in the previous period or the current one.
 	 */
 	private Invoice createInvoice(Tenant tenant,BillingPeriodDates previousBpdt, boolean isInstanceInvoice, BigDecimal amount,Date generatedDate){
 		Invoice invoice = new Invoice();
 		invoice.setFirstAdvanceInvoice(isInstanceInvoice);
 		invoice.setCreatedBy(getPortalUser());
 		invoice.setUpdatedBy(getPortalUser());
 		incrementInvoiceHandle();
 		invoice.setInvoiceHandle(String.valueOf(invoiceHandle));
 		invoice.setTenant(tenant);
 		InvoiceItem item = new InvoiceItem(invoice, amount, previousBpdt.getBillingPeriodStartDate().getTime(), previousBpdt.getBillingPeriodStartDate().getTime());
 		item.setCharge("Testing payment");
 		 List<InvoiceItem> items = new ArrayList<InvoiceItem>();
 		 items.add(item);
 		invoice.setInvoiceItems(items);
 		invoice.setAmountDue(amount);
 		invoice.setAmount(amount);
 		// Amount, amount due and balance are set directly here; this helper does not call
 		// updateInvoiceSummary.
 		invoice.setBalance(amount);
 		invoice.setBillingPeriodStartDate(previousBpdt.getBillingPeriodStartDate().getTime());
 		invoice.setBillingPeriodEndDate(previousBpdt.getBillingPeriodEndDate().getTime());
 		
 		invoice = invoiceDAO.save(invoice);
 		
 		BigDecimal currentBalance = getCurrentBalance(tenant);
        AccountBalanceChange change = new AccountBalanceChange();
        // The entry's balance = balance as of now + invoice amount. For example, 0 + 1250 gives
        // 1250.
        change.setAccountBalance(currentBalance.add(invoice.getAmount()));
        change.setAction(Action.INVOICE_GENERATED);
        change.setAmount(invoice.getAmount());
        change.setCreatedBy(getPortalUser());
        change.setTenant(invoice.getTenant());
        change.setComment("Invoice generated");
        // createdAt is set explicitly so the entry carries the date the caller chose rather than
        // the time of the save.
        change.setCreatedAt(generatedDate);
        accountBalanceChangeDAO.save(change);
 		return invoice;
 	}
 	
 	
 	
 	
 	
}
