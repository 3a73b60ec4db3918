/*
 * Exercises the invoice DAO. createEntity saves a new tenant with a random name and account id and
 * returns a draft invoice for it, which is left unsaved here. updateEntity moves the status to
 * Posted, and validate and validateUpdate check for Draft and Posted. Each finder test initializes
 * an invoice through the base class, sets the fields its query filters on, calls one finder with
 * the invoice's tenant and expects exactly that invoice back. Because every invoice gets its own
 * tenant, one result per tenant is the expected count.
 */
package persistence;

import com.vmops.model.Invoice;
import com.vmops.model.Tenant;
import com.vmops.persistence.AccountTypeDAO;
import com.vmops.persistence.InvoiceDAO;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class InvoiceDAOTest extends DAOTestBase<Invoice> {
    @Autowired
    private InvoiceDAO dao;
    
    @Autowired
    private AccountTypeDAO accountTypeDAO;

    @PostConstruct
    public void init() {
        setDao(dao);
    }

    @Override
    protected Invoice createEntity() throws Exception {
        //Create invoice object
        Tenant tenant = 
            new Tenant("Acme Corp " + random.nextInt(), accountTypeDAO.getTrialAccountType(), getRootUser(), 
                       randomAddress(), true, 
                       currencyValueDAO.findByCurrencyCode("USD"), getRootUser());
        // The random suffix keeps account ids distinct between created tenants.
        tenant.setAccountId("ACME_" + random.nextInt());
        // Only the tenant is saved here; the invoice is returned unsaved.
        tenantDAO.save(tenant);
        Invoice invoice = new Invoice();
        invoice.setCreatedBy(getRootUser());
        invoice.setStatus(Invoice.InvoiceStatus.Draft);
        // A random long as the handle keeps handles from repeating across invoices.
        invoice.setInvoiceHandle(Long.toString(random 
                                               .nextLong()));
        invoice.setTenant(tenant);
        invoice.setUpdatedBy(getRootUser());
        return invoice;
    }

    @Override
    protected Invoice copyEntity(final Invoice invoice) throws Exception {
        // createEntity never sets generatedOn or amount, so for a new invoice these two fields
        // copy across with whatever values a new Invoice starts with.
        Invoice retInvoice = new Invoice();

        //Feed individual data members
        retInvoice.setCreatedBy(invoice.getCreatedBy());
        retInvoice.setStatus(invoice.getStatus());
        retInvoice.setInvoiceHandle(invoice.getInvoiceHandle());
        retInvoice.setTenant(invoice.getTenant());
        retInvoice.setUpdatedBy(invoice.getUpdatedBy());
        retInvoice.setGeneratedOn(invoice.getGeneratedOn());
        retInvoice.setAmount(invoice.getAmount());
        return retInvoice;
    }


    @Override
    protected void updateEntity(Invoice invoice) throws Exception {
        //Update data members.
        invoice.setStatus(Invoice.InvoiceStatus.Posted);
    }

    @Override
    protected void validate(Invoice invoice) throws Exception {
        //Verify correct data in member fields. 
        Assert.assertEquals(Invoice.InvoiceStatus.Draft, invoice.getStatus());
    }

    @Override
    protected void validateUpdate(Invoice invoice) throws Exception {
        //Verify correct data in member fields after modification.
        Assert.assertEquals(Invoice.InvoiceStatus.Posted, invoice.getStatus());
    }

    @Test
    public void testFindByParam() throws Exception {
        Invoice invoice = this.initializeEntity();
        //Verify
        Assert.assertEquals(Invoice.InvoiceStatus.Draft, invoice.getStatus());
        // The lookup is by uuid, and the result must show the same status as the invoice that was
        // initialized.
        Invoice invFound = dao.findByParam(invoice.getUuid());
        Assert.assertNotNull(invFound);
        Assert.assertEquals(invFound.getStatus(), invoice.getStatus());
        // toString and hashCode are compared as further evidence that the lookup returned the same
        // invoice data.
        Assert.assertEquals(invFound.toString(), invoice.toString());
        Assert.assertEquals(invFound.hashCode(), invoice.hashCode());
    }
    
    @Test
    public void testFindByTenant() throws Exception {
        Invoice invoice = this.initializeEntity();
        //Verify
        Assert.assertEquals(Invoice.InvoiceStatus.Draft, invoice.getStatus());
        List<Invoice> lstInvoices = dao.findByTenant(invoice.getTenant());
        Assert.assertNotNull(lstInvoices);
        Assert.assertEquals(1, lstInvoices.size());
        Invoice invFound = lstInvoices.get(0);
        Assert.assertNotNull(invFound);
        Assert.assertEquals(invFound.getStatus(), invoice.getStatus());
        Assert.assertEquals(invFound.toString(), invoice.toString());
        Assert.assertEquals(invFound.hashCode(), invoice.hashCode());
    }

    @Test
    public void testFindAllDueByTenant() throws Exception {
        Invoice invoice = this.initializeEntity();
        // Balance and rounded balance are both set to one after initialization, and the
        // due-by-tenant query below must then return this invoice.
        invoice.setBalance(BigDecimal.ONE);
        invoice.setRoundedBalance(BigDecimal.ONE);
        //Verify
        Assert.assertEquals(Invoice.InvoiceStatus.Draft, invoice.getStatus());
        List<Invoice> lstInvoices = dao.findAllDueByTenant(invoice.getTenant());
        Assert.assertNotNull(lstInvoices);
        Assert.assertEquals(1, lstInvoices.size());
        Invoice invFound = lstInvoices.get(0);
        Assert.assertNotNull(invFound);
        Assert.assertEquals(invFound.getStatus(), invoice.getStatus());
        Assert.assertEquals(invFound.toString(), invoice.toString());
        Assert.assertEquals(invFound.hashCode(), invoice.hashCode());
    }

    @Test
    public void testFindByBillingPeriodIncludedDate() throws Exception {
        Invoice invoice = this.initializeEntity();
        Date aDate = new Date();
        // Start and end are the same instant, so the billing period is a single moment that still
        // includes aDate.
        invoice.setBillingPeriodStartDate(aDate);
        invoice.setBillingPeriodEndDate(aDate);
        //Verify
        Assert.assertEquals(Invoice.InvoiceStatus.Draft, invoice.getStatus());
        // The third argument is passed as true, and the assertions expect exactly this invoice for
        // the tenant.
        List<Invoice> lstInvoices = dao.findByBillingPeriodIncludedDate(invoice.getTenant(), aDate, true);
        Assert.assertNotNull(lstInvoices);
        Assert.assertEquals(1, lstInvoices.size());
        Invoice invFound = lstInvoices.get(0);
        Assert.assertNotNull(invFound);
        Assert.assertEquals(invFound.getStatus(), invoice.getStatus());
        Assert.assertEquals(invFound.toString(), invoice.toString());
        Assert.assertEquals(invFound.hashCode(), invoice.hashCode());
    }
    
    @Test
    public void testFindAllMonthlyDueInvoices() throws Exception {
        Invoice invoice = this.initializeEntity();
        invoice.setBalance(BigDecimal.ONE);
        invoice.setRoundedBalance(BigDecimal.ONE);
        // Besides the balance of one, the invoice is marked as not a first advance invoice before
        // the monthly-due query runs.
        invoice.setFirstAdvanceInvoice(false);
        //Verify
        Assert.assertEquals(Invoice.InvoiceStatus.Draft, invoice.getStatus());
        List<Invoice> lstInvoices = dao.findAllMonthlyDueInvoices(invoice.getTenant());
        Assert.assertNotNull(lstInvoices);
        Assert.assertEquals(1, lstInvoices.size());
        Invoice invFound = lstInvoices.get(0);
        Assert.assertNotNull(invFound);
        Assert.assertEquals(invFound.getStatus(), invoice.getStatus());
        Assert.assertEquals(invFound.toString(), invoice.toString());
        Assert.assertEquals(invFound.hashCode(), invoice.hashCode());
    }
}
