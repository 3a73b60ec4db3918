/*
 * Integration tests that drive billing payments and invoice mail through Spring-wired services and
 * DAOs, then check the persisted results. Each test loads the tenant with account id AA000002 and
 * builds a fresh invoice with createInvoice, which also writes a matching account balance change.
 * It then calls makePayment, makeInstantPayment or recordCapture and reads back tenant state,
 * billing transactions, the invoice's balance or the account balance. The suspension and lock
 * tests first create a cloud domain and user for that account id, and only then change the
 * tenant's state. The mail tests check messages captured by the inherited wiser field.
 */
package service;

import com.vmops.adapter.cloudstack.client.CloudService;
import com.vmops.internal.service.BillingManagementService;
import com.vmops.internal.service.BillingService;
import com.vmops.model.AccountBalanceChange;
import com.vmops.model.BillingTransaction;
import com.vmops.model.BillingTransaction.TransactionStatus;
import com.vmops.model.Invoice;
import com.vmops.model.InvoiceItem;
import com.vmops.model.InvoiceRecord;
import com.vmops.model.Tenant;
import com.vmops.model.TenantChange.StateChangeCause;
import com.vmops.model.User;
import com.vmops.persistence.AccountBalanceChangeDAO;
import com.vmops.persistence.BillingTransactionDAO;
import com.vmops.persistence.InvoiceDAO;
import com.vmops.service.TenantService;
import com.vmops.usage.model.BillingPeriodDetail;

import common.ServiceTestsBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Inherits config, wiser and getPortalUser from ServiceTestsBase; every other collaborator is
 * injected by the Spring test context through the autowired fields below.
 */
public class BillingManagementServiceTest extends ServiceTestsBase {
    @Autowired
    BillingManagementService billingManagementService;
    
    @Autowired
    TenantService tenantService;
    
    @Autowired
    BillingService billingService;

    @Autowired
    InvoiceDAO invoiceDAO; 

    @Autowired
    AccountBalanceChangeDAO accountBalanceChangeDAO;  

    @Autowired
    BillingTransactionDAO billingTransactionDAO;  
    
    @Autowired
    CloudService cloudService;
    
    /**
     * Source of invoice handles for createInvoice, starting at zero; because JUnit creates a new
     * instance for each test method, the first invoice in every test gets handle 1.
     */
    private int invoiceHandle;
    
    @Test
    public void testMakeInstantPaymentForSuspendedAccount() {
        Tenant tenant = tenantService.locateTenant("AA000002");
        
        // The cloud domain and owner user are created under the same account id that the tenant
        // was located by, before suspend is called.
        cloudService.createDomain("AA000002", null);
        cloudService.createUser(tenant.getOwner().getUsername(), "", "", "", "", "AA000002", 3L, 1L, null);
        
       
        tenantService.suspend(tenant, "Due to Payment Failure", StateChangeCause.PAYMENT_FAILURE);
        // Reloads the tenant so the assertion reads the state saved by suspend rather than the
        // object passed to it.
        tenant = tenantService.locateTenant(tenant.getAccountId());
        
        //Checking whether tenant is suspended or not.
        Assert.assertEquals(Tenant.State.SUSPENDED, tenant.getState());
        
        Invoice invoice = createInvoice(tenant, new BigDecimal(1000));
        InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
        
        // Pays exactly the 1000 invoiced; the test expects this instant payment to lift the
        // suspension and return the tenant to ACTIVE.
        billingManagementService.makeInstantPayment(tenant, new BigDecimal(1000), invoiceRecord, "Test Payment", TransactionStatus.SUCCESS);
        
        Tenant changedTenant = tenantService.locateTenant(tenant.getAccountId());
        
        //Check whether changed tenant is in active state or not.
        Assert.assertEquals(Tenant.State.ACTIVE, changedTenant.getState());
                  
    }
    
    @Test
    public void testMakePaymentForSuspendedAccount() {
        Tenant tenant = tenantService.locateTenant("AA000002");
        
        cloudService.createDomain("AA000002", null);
        cloudService.createUser(tenant.getOwner().getUsername(), "", "", "", "", "AA000002", 3L, 1L, null);
        
        tenantService.suspend(tenant, "Due to Payment Failure", StateChangeCause.PAYMENT_FAILURE);
        tenant = tenantService.locateTenant(tenant.getAccountId());
        Assert.assertEquals(Tenant.State.SUSPENDED, tenant.getState());
        
        Invoice invoice = createInvoice(tenant, new BigDecimal(1000));
        InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
        
        // This overload takes no amount, only the invoice record, with the flag false and SUCCESS
        // status; it must report true and reactivate the suspended tenant.
        boolean paymentsuccess = billingManagementService.makePayment(tenant, invoiceRecord, false, "Test Payment", TransactionStatus.SUCCESS);
        Assert.assertTrue(paymentsuccess);
        
        Tenant changedTenant = tenantService.locateTenant(tenant.getAccountId());
        Assert.assertEquals(Tenant.State.ACTIVE, changedTenant.getState());
    }
    
    @Test
    public void testMakePaymentForLockedAccount() {
        Tenant tenant = tenantService.locateTenant("AA000002");
        
        cloudService.createDomain("AA000002", null);
        cloudService.createUser(tenant.getOwner().getUsername(), "", "", "", "", "AA000002", 3L, 1L, null);

        // Same flow as the suspended case, but lock is used to reach LOCKED, and payment must
        // still bring the tenant back to ACTIVE.
        tenantService.lock(tenant, "Due to Payment Failure", StateChangeCause.PAYMENT_FAILURE);
        tenant = tenantService.locateTenant(tenant.getAccountId());
        Assert.assertEquals(Tenant.State.LOCKED, tenant.getState());
        
        Invoice invoice = createInvoice(tenant, new BigDecimal(1000));
        InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
        
        boolean paymentsuccess = billingManagementService.makePayment(tenant, invoiceRecord, false, "Test Payment", TransactionStatus.SUCCESS);
        Assert.assertTrue(paymentsuccess);
        
        Tenant changedTenant = tenantService.locateTenant(tenant.getAccountId());
        Assert.assertEquals(Tenant.State.ACTIVE, changedTenant.getState());
    }
    
    @Test
    public void testRecordCaptureForSuccesfullPayment(){
    	Tenant tenant = tenantService.locateTenant("AA000002");
    	// The counter is set only on this in-memory tenant, and the final assertion reads the same
    	// object, so recordCapture must reset the counter on the instance it is given.
    	tenant.setPaymentAlertsCounter(2);
    	
    	Invoice invoice = createInvoice(tenant, new BigDecimal(1000));
        InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
        
        boolean paymentsuccess = billingManagementService.makePayment(tenant, invoiceRecord, false, "Test Payment", TransactionStatus.SUCCESS);
        Assert.assertTrue("Expected Result Payment Success ", paymentsuccess);
        
        List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
        Assert.assertNotNull(billingTransactions);
        // Exactly one transaction is expected, the one makePayment recorded, so get(0) below is
        // the transaction that recordCapture refers to.
        Assert.assertEquals(1, billingTransactions.size());
        
        billingManagementService.recordCapture(tenant, new BigDecimal(100), invoiceRecord, billingTransactions.get(0).getTransactionId(), "test recordCapture", TransactionStatus.SUCCESS);
        int afterIncrementPaymentAlertCounter = tenant.getPaymentAlertsCounter();
        Assert.assertEquals(0, afterIncrementPaymentAlertCounter);
    }
    
    @Test
    public void testRecordCaptureForErroredPayment(){
    	
    	Tenant tenant = tenantService.locateTenant("AA000002");
    	Invoice invoice = createInvoice(tenant, new BigDecimal(1000));
    	InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
        // Captured before any payment so the expected value below is relative, for example 0
        // before and 1 after.
        int beforeIncrementPaymentAlertCounter = tenant.getPaymentAlertsCounter();
        
    	boolean paymentsuccess = billingManagementService.makePayment(tenant, invoiceRecord, false, "Test Payment", TransactionStatus.ERROR);
        // Even with ERROR status makePayment is expected to return true; the failure only shows in
        // the alert counter after recordCapture.
        Assert.assertTrue("Expected Result Payment Success ", paymentsuccess);
        
        List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
        Assert.assertNotNull(billingTransactions);
        Assert.assertEquals(1, billingTransactions.size());

        billingManagementService.recordCapture(tenant, new BigDecimal(100), invoiceRecord, billingTransactions.get(0).getTransactionId(), "test recordCapture", TransactionStatus.ERROR);
        int afterIncrementPaymentAlertCounter = tenant.getPaymentAlertsCounter();
        Assert.assertEquals(beforeIncrementPaymentAlertCounter + 1, afterIncrementPaymentAlertCounter);
    	
    }
    
    @Test
    public void makePaymentWithAmountFromCreditCardWithSuccessfullTransaction(){
    	
    	Tenant tenant = tenantService.locateTenant("AA000002");
    	Invoice invoice = createInvoice(tenant, new BigDecimal(1000));
        InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
        
        billingManagementService.makePayment(tenant, new BigDecimal(100), invoiceRecord, false, "comment", TransactionStatus.SUCCESS);
        
        List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
        Assert.assertNotNull(billingTransactions);
        Assert.assertEquals(1, billingTransactions.size());
                    
        // Partial payment worked through: invoice of 1000 minus payment of 100 must leave an
        // invoice balance of 900, checked on the same invoice object the service was given.
        Assert.assertEquals(900, invoice.getBalance().intValue());
    }
    
    @Test
    public void makePaymentWithAmountFromCreditCardWithFailedTransaction(){
        
        Tenant tenant = tenantService.locateTenant("AA000002");
        Invoice invoice = createInvoice(tenant, new BigDecimal(1000));
        InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
        
        // With the flag false and ERROR status, a transaction is still recorded, but the amount
        // due must stay at the full 1000.
        billingManagementService.makePayment(tenant, new BigDecimal(100), invoiceRecord, false, "comment", TransactionStatus.ERROR);
        
        List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
        Assert.assertNotNull(billingTransactions);
        Assert.assertEquals(1, billingTransactions.size());
                    
        // Checks getAmountDue, not getBalance, which is the field createInvoice set to 1000.
        Assert.assertEquals(1000, invoice.getAmountDue().intValue());
    }
    
    @Test
    public void makePaymentWithAmountFromCreditCardPaymentWithSuccessfullTransaction1(){
    	
    	Tenant tenant = tenantService.locateTenant("AA000002");
    	Invoice invoice = createInvoice(tenant, new BigDecimal(1000));
        InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
        
        billingManagementService.makePayment(tenant, new BigDecimal(900), invoiceRecord, false, "comment", TransactionStatus.SUCCESS);
        
        List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
        Assert.assertNotNull(billingTransactions);
        Assert.assertEquals(1, billingTransactions.size());
                    
        // 1000 invoiced minus 900 paid leaves 100.
        Assert.assertEquals(100, invoice.getBalance().intValue());
    }
    
    @Test
    public void makePaymentWithAmountFromCreditCardPaymentWithSuccessfullTransaction2(){
        
        Tenant tenant = tenantService.locateTenant("AA000002");
        Invoice invoice = createInvoice(tenant, new BigDecimal(1000));
        InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
        
        billingManagementService.makePayment(tenant, new BigDecimal(1000), invoiceRecord, false, "comment", TransactionStatus.SUCCESS);
        
        List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
        Assert.assertNotNull(billingTransactions);
        Assert.assertEquals(1, billingTransactions.size());
                    
        // Paying the full 1000 brings the invoice balance to exactly zero.
        Assert.assertEquals(0, invoice.getBalance().intValue());
    }
    
	@Test
	public void makePaymentWithAmountFromCreditCardPaymentWithSuccessfullTransaction3() {

		Tenant tenant = tenantService.locateTenant("AA000002");
		Invoice invoice = createInvoice(tenant, new BigDecimal(1000));
		InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();

		// Overpayment case: 1100 against 1000 must still leave the invoice balance at 0, not
		// negative, and record only one transaction.
		billingManagementService.makePayment(tenant, new BigDecimal(1100),
				invoiceRecord, false, "comment", TransactionStatus.SUCCESS);

		List<BillingTransaction> billingTransactions = billingTransactionDAO
				.findByTenant(tenant);
		Assert.assertNotNull(billingTransactions);
		Assert.assertEquals(1, billingTransactions.size());

		Assert.assertEquals(0, invoice.getBalance().intValue());
	}
    
    @Test
    public void makePaymentAboveTheInvoiceBalanceLowersTheAccountBalanceByTheWholePayment() {
        Tenant tenant = tenantService.locateTenant("AA000002");
        Invoice invoice = createInvoice(tenant, new BigDecimal(122));
        // Read after createInvoice, so this already includes the 122 that the invoice added to the
        // account balance.
        BigDecimal before = getCurrentBalance(tenant);

        billingManagementService.makePayment(tenant, new BigDecimal(300), invoice.getInvoiceRecord(), false, "comment", TransactionStatus.SUCCESS);

        Assert.assertEquals(0, invoice.getBalance().intValue());
        // The account balance must fall by the full 300 paid, not just the 122 the invoice
        // covered; for example a balance of 122 must become -178.
        Assert.assertEquals(before.subtract(new BigDecimal(300)).intValue(), getCurrentBalance(tenant).intValue());
    }

    @Test
    public void testSendInvoiceEmailSubjectNamesThePeriod() throws Exception {
        Tenant tenant = tenantService.locateTenant("AA000002");
        List<User> users = new ArrayList<User>();
        users.add(tenant.getOwner());
        Calendar start = Calendar.getInstance();
        // Calendar.set with year, month and day keeps the current time of day; the expected
        // subject uses only the date part, so that does not matter.
        start.set(2012, Calendar.JULY, 1);
        Calendar end = Calendar.getInstance();
        end.set(2012, Calendar.JULY, 31);

        billingManagementService.sendInvoiceEmail(users, "<html></html>", start.getTime(), end.getTime(), Locale.ENGLISH);

        // Only one message is sent in this test, so the first message captured by wiser is the
        // invoice email.
        Assert.assertEquals("Invoice for 2012-07-01 to 2012-07-31", wiser.getMessages().get(0).getMimeMessage().getSubject());
    }

    @Test
    public void makePaymentWithAmountFromExternalPaymentWithFailedTransaction(){
        
        Tenant tenant = tenantService.locateTenant("AA000002");
        Invoice invoice = createInvoice(tenant, new BigDecimal(1000));
        InvoiceRecord invoiceRecord = invoice.getInvoiceRecord();
        
        // With the flag true and ERROR status, the invoice balance is still expected to drop from
        // 1000 to 900, unlike the case with the flag false, where the amount due stays unchanged.
        billingManagementService.makePayment(tenant, new BigDecimal(100), invoiceRecord, true, "comment", TransactionStatus.ERROR);
        
        List<BillingTransaction> billingTransactions = billingTransactionDAO.findByTenant(tenant);
        Assert.assertNotNull(billingTransactions);
        Assert.assertEquals(1, billingTransactions.size());
                    
        Assert.assertEquals(900, invoice.getBalance().intValue());
    }

    @Test
    public void testGetInvoicePdfAsHTMLStringAndSendInvoiceEmail() {
        Tenant tenant = tenantService.locateTenant("AA000002");
       
	   // The billing period dates come from the configured billing period detail for this tenant,
	   // not from fixed calendar values.
	   BillingPeriodDetail billingPeriodDetail = config.getBillingPeriodDetail(tenant);

		// Takes the billing period before the tenant's next invoice date; the end date is read
		// first and the same lookup is repeated below to get the start date.
		Date billingPeriodEndDate = billingPeriodDetail
				.getPreviousBillingPeriodDatesForDate(
						tenant.getTenantExtraInformation()
								.getNextInvoiceDate())
						.getBillingPeriodEndDate().getTime();
		Date billingPeriodStartDate = billingPeriodDetail
				.getPreviousBillingPeriodDatesForDate(
						tenant.getTenantExtraInformation()
								.getNextInvoiceDate())
						.getBillingPeriodStartDate().getTime();
	
        // Only checks that some HTML string comes back; its content is then passed straight into
        // the email send below.
        String invoicePdfString = billingManagementService.getInvoicePdfAsHTMLString(tenant, tenant.getOwner(),billingPeriodStartDate, billingPeriodEndDate,true);
        Assert.assertNotNull(invoicePdfString);
        
        List<User> lstUser=new ArrayList<User>();
        lstUser.add(tenant.getOwner());
        
        // Sends to the owner in the owner's own locale; the test passes if no exception is thrown,
        // since no message content is checked.
        billingManagementService.sendInvoiceEmail(lstUser,
				invoicePdfString, billingPeriodStartDate, billingPeriodEndDate, tenant
				.getOwner().getLocale());
    }
    
    /**
     * The varargs parameter makes the amount optional; only the first value is used and any extra
     * ones are ignored.
     */
    private Invoice createInvoice(Tenant tenant, BigDecimal... amount) {
        
        Invoice invoice = new Invoice();
        invoice.setCreatedBy(getPortalUser());
        invoice.setUpdatedBy(getPortalUser());
        // Bumps the handle before use, so handles start at 1 and each call in one test gets a new
        // value.
        incrementInvoiceHandle();
        invoice.setInvoiceHandle(String.valueOf(invoiceHandle));
        invoice.setTenant(tenant);
        Calendar serviceStartDate = Calendar.getInstance();
        // The single invoice item covers the last three days up to now, so the service dates
        // always fall in the current period.
        serviceStartDate.add(Calendar.DAY_OF_MONTH, -3);
        Calendar serviceEndDate = Calendar.getInstance();
        BigDecimal invoiceAmount;
        
        // Falls back to a default amount when none is given
        if(amount.length > 0) {
            invoiceAmount = amount[0];
        } else {
            invoiceAmount = new BigDecimal(500);
        }
        
        InvoiceItem item = new InvoiceItem(invoice,invoiceAmount, serviceStartDate.getTime(),serviceEndDate.getTime());
        item.setCharge("Testing payment");
        List<InvoiceItem> items = new ArrayList<InvoiceItem>();
        items.add(item);
        
        // The invoice summary is built from the one item before the amount due is set and the
        // invoice is saved.
        billingService.updateInvoiceSummary(invoice, items);

        invoice.setAmountDue(invoiceAmount);
        // The saved invoice is returned by the DAO and used from here on, including for the
        // rounded balance and tenant read below.
        invoice = invoiceDAO.save(invoice);
 
        BigDecimal currentBalance = getCurrentBalance(tenant);
        AccountBalanceChange change = new AccountBalanceChange();
        // The new running balance is the current balance plus the saved invoice's rounded balance,
        // so with no earlier change a 1000 invoice gives a balance built on zero.
        change.setAccountBalance(currentBalance.add(invoice.getRoundedBalance()));
        change.setAction(AccountBalanceChange.Action.INVOICE_GENERATED);
        change.setAmount(invoiceAmount);
        change.setCreatedBy(getPortalUser());
        change.setTenant(invoice.getTenant());
        change.setComment("Invoice generated");
        
        // Saving this change is what moves the account balance that getCurrentBalance later reads,
        // which the overpayment test relies on.
        accountBalanceChangeDAO.save(change);
        return invoice;
    }
    
    private BigDecimal getCurrentBalance(Tenant tenant) {
        // Looks up the latest balance change for the tenant as of now.
        final AccountBalanceChange balance = accountBalanceChangeDAO.findAccountBalanceByTenantAndDate(tenant, new Date());
        // An account with no balance changes yet counts as a zero balance, so callers can always
        // add to or subtract from the result.
        return balance == null ? new BigDecimal(0.0) : balance.getAccountBalance();
    }
    /**
     * Synchronized so that concurrent calls on the same instance cannot both read the same value
     * before incrementing.
     */
    private synchronized void incrementInvoiceHandle() {
        invoiceHandle++;
    }
}
