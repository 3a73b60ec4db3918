/*
 * Records invoice payments and captures, renders invoice HTML and e-mails it, and marks usage as
 * rated. Each invoice payment goes through pay. pay saves a BillingTransaction under a fresh UUID
 * and, for successful or external payments, calls applyPayment. applyPayment lowers the invoice
 * balance, appends an AccountBalanceChange and reactivates a suspended or locked tenant once the
 * invoice is settled. makeInstantPayment depends on pay's UUID to find the same transaction again
 * in recordCapture.
 */
package com.vmops.internal.service.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.mail.MailPreparationException;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.vmops.config.Configuration;
import com.vmops.config.EmailAlias;
import com.vmops.internal.service.ActorService;
import com.vmops.internal.service.BillingManagementService;
import com.vmops.internal.service.BillingService;
import com.vmops.internal.service.EmailService;
import com.vmops.internal.service.UsageService;
import com.vmops.model.AccountBalanceChange;
import com.vmops.model.BillingTransaction;
import com.vmops.model.BillingTransaction.TransactionStatus;
import com.vmops.model.Invoice;
import com.vmops.model.InvoiceRecord;
import com.vmops.model.PaymentRecord;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.AccountBalanceChangeDAO;
import com.vmops.persistence.BillingTransactionDAO;
import com.vmops.persistence.InvoiceDAO;
import com.vmops.persistence.TenantDAO;
import com.vmops.service.TenantService;
import com.vmops.usage.model.TenantUsage;
import com.vmops.usage.model.UserUsage;

/**
 * Payments on the portal database; the status of a card transaction is the one the caller reports from the
 * payment gateway. Full payment of an invoice reactivates the tenant through the tenant service.
 */
@Service
@Transactional
public class BillingManagementServiceImpl implements BillingManagementService {

    private static final Logger logger = Logger.getLogger(BillingManagementServiceImpl.class);

    private static final String INVOICE_TEMPLATE = "/velocity/invoice.vm";

    @Autowired
    private InvoiceDAO invoiceDAO;

    @Autowired
    private BillingTransactionDAO billingTransactionDAO;

    @Autowired
    private AccountBalanceChangeDAO accountBalanceChangeDAO;

    @Autowired
    private TenantDAO tenantDAO;

    @Autowired
    private TenantService tenantService;

    @Autowired
    private ActorService actorService;

    @Autowired
    private BillingService billingService;

    @Autowired
    private UsageService usageService;

    @Autowired
    private EmailService emailService;

    @Autowired
    private Configuration appConfiguration;

    @Autowired
    private MessageSource messageSource;

    @Autowired
    private VelocityEngine velocityEngine;

    /**
     * Absent from contexts that send no mail.
     */
    @Autowired(required = false)
    private JavaMailSender mailSender;

    @Override
    public boolean makeInstantPayment(Tenant tenant, BigDecimal amount, InvoiceRecord invoiceRecord,
            String comment, TransactionStatus status) {
        BillingTransaction transaction = pay(tenant, amount, invoiceRecord.getInvoice(), false, comment, status);
        // pay runs first with external false, so a status other than SUCCESS leaves the invoice
        // untouched. recordCapture then looks the new transaction up by its UUID and stamps or
        // fails it. The boolean result only mirrors the status.
        recordCapture(tenant, amount, invoiceRecord, transaction.getTransactionId(), comment, status);
        return status == TransactionStatus.SUCCESS;
    }

    @Override
    public boolean makePayment(Tenant tenant, InvoiceRecord invoiceRecord, boolean external, String comment,
            TransactionStatus status) {
        Invoice invoice = invoiceRecord.getInvoice();
        // Pays the whole current invoice balance. The result is true whatever the status, even
        // when nothing was applied.
        pay(tenant, invoice.getBalance(), invoice, external, comment, status);
        return true;
    }

    @Override
    public boolean makePayment(Tenant tenant, BigDecimal amount, InvoiceRecord invoiceRecord, boolean external,
            String comment, TransactionStatus status) {
        pay(tenant, amount, invoiceRecord.getInvoice(), external, comment, status);
        return true;
    }

    @Override
    public void recordCapture(Tenant tenant, BigDecimal amount, InvoiceRecord invoiceRecord, String transactionId,
            String comment, TransactionStatus status) {
        // transactionId must name a saved transaction; the lookup result is used without a null
        // check.
        BillingTransaction transaction = billingTransactionDAO.findByTransactionId(transactionId);
        // A success resets the tenant's payment alert counter to 0 and each failure adds one; for
        // example, three failures in a row leave it at 3. The transaction's own status is only
        // rewritten on failure.
        if (status == TransactionStatus.SUCCESS) {
            transaction.setCapturedAt(new Date());
            tenant.setPaymentAlertsCounter(0);
        } else {
            transaction.setStatus(TransactionStatus.ERROR);
            tenant.setPaymentAlertsCounter(tenant.getPaymentAlertsCounter() + 1);
        }
        billingTransactionDAO.save(transaction);
        // The tenant is saved as well because the counter is kept on it.
        tenantDAO.save(tenant);
    }

    @Override
    public String getInvoicePdfAsHTMLString(Tenant tenant, User user, Date periodStart, Date periodEnd,
            boolean includeItems) {
        Map<String, Object> model = new HashMap<String, Object>();
        model.put("tenant", tenant);
        model.put("user", user);
        model.put("periodStart", periodStart);
        model.put("periodEnd", periodEnd);
        model.put("includeItems", includeItems);
        // The invoices are looked up by periodStart alone; periodEnd reaches the template only as
        // a value to display.
        model.put("invoices", invoiceDAO.findByBillingPeriodIncludedDate(tenant, periodStart, true));
        StringWriter writer = new StringWriter();
        try {
            // The template is read from the classpath as UTF-8 and evaluated directly, not through
            // the engine's resource loader. The reader is closed in the finally block even when
            // rendering fails.
            Reader template = new InputStreamReader(getClass().getResourceAsStream(INVOICE_TEMPLATE), "UTF-8");
            try {
                velocityEngine.evaluate(new VelocityContext(model), writer, INVOICE_TEMPLATE, template);
            } finally {
                template.close();
            }
        } catch (IOException e) {
            // An IOException from reading or closing becomes an unchecked IllegalStateException,
            // so callers need no checked handling.
            throw new IllegalStateException("Cannot read " + INVOICE_TEMPLATE, e);
        }
        return writer.toString();
    }

    @Override
    public void sendInvoiceEmail(List<User> users, String invoiceHtml, Date periodStart, Date periodEnd,
            Locale locale) {
        String from = appConfiguration.getEmailAlias(EmailAlias.OUTBOUND);
        // The period dates are the message arguments. "Invoice" is used when the key has no
        // message for the locale.
        String subject = messageSource.getMessage("email.subject.invoice", new Object[] {periodStart, periodEnd},
                "Invoice", locale);
        for (User user : users) {
            // Without a mail sender the invoice is only logged, yet it is still passed to
            // storeEmail below, so a stored copy does not show that it was delivered.
            if (mailSender == null) {
                logger.warn("No mail sender; not sending the invoice to " + user.getEmail());
            } else {
                MimeMessage message = mailSender.createMimeMessage();
                try {
                    MimeMessageHelper helper = new MimeMessageHelper(message, false, "UTF-8");
                    helper.setFrom(from);
                    helper.setTo(user.getEmail());
                    helper.setSubject(subject);
                    helper.setText(invoiceHtml, true);
                } catch (MessagingException e) {
                    // A preparation error stops the loop. Users earlier in the list have already
                    // been mailed and stored.
                    throw new MailPreparationException(e);
                }
                mailSender.send(message);
            }
            emailService.storeEmail(from, user.getEmail(), null, null, subject, invoiceHtml);
        }
    }

    @Override
    public void processRatedUsage(Tenant tenant) {
        // Flags every unrated usage as rated with 1 and saves each one separately; an empty list
        // changes nothing.
        for (TenantUsage usage : usageService.getUnratedUsages(tenant)) {
            usage.setRated(1);
            usageService.save(usage);
        }
    }

    @Override
    public void processRatedUsage(User user) {
        // Same as the tenant form, for the user's own unrated usages.
        for (UserUsage usage : usageService.getUnratedUsages(user)) {
            usage.setRated(1);
            usageService.save(usage);
        }
    }

    @Override
    public InvoiceRecord getInvoiceRecord(String invoiceId) {
        // An invoice must exist for the id, because its record is read without a null check.
        return invoiceDAO.find(invoiceId).getInvoiceRecord();
    }

    @Override
    public boolean makeInitialActivationPayment(Tenant tenant, BigDecimal amount) {
        // Goes to BillingService with no invoice, SUCCESS status and the comment "Activation". pay
        // cannot take this path, since it reads the invoice's id.
        return billingService.makePayment(tenant, amount, null, false, "Activation", TransactionStatus.SUCCESS,
                true);
    }

    @Override
    public List<PaymentRecord> getPayments(Tenant tenant) {
        List<PaymentRecord> payments = new ArrayList<PaymentRecord>();
        // One PaymentRecord for each transaction the DAO returns for the tenant, kept in the DAO's
        // order.
        for (BillingTransaction transaction : billingTransactionDAO.findByTenant(tenant)) {
            payments.add(new PaymentRecord(transaction));
        }
        return payments;
    }

    @Override
    public BigDecimal getBalanceForward(Tenant tenant, Date date) {
        return billingService.getAccountBalance(tenant, date);
    }

    /**
     * Records the transaction and applies it to the invoice when it succeeded or was made outside the portal.
     */
    private BillingTransaction pay(Tenant tenant, BigDecimal amount, Invoice invoice, boolean external,
            String comment, TransactionStatus status) {
        // Each transaction gets a random UUID as its id, which is the id recordCapture searches
        // for, and it carries the current actor from ActorService.
        BillingTransaction transaction = new BillingTransaction(tenant, invoice.getId(), UUID.randomUUID()
                .toString(), amount, status, external, comment, actorService.getActor());
        // Saved whatever the status, so a failed attempt is still recorded as a transaction.
        billingTransactionDAO.save(transaction);
        if (external || status == TransactionStatus.SUCCESS) {
            applyPayment(tenant, invoice, amount, comment);
        }
        return transaction;
    }

    private void applyPayment(Tenant tenant, Invoice invoice, BigDecimal amount, String comment) {
        // The applied amount is clamped between 0 and the balance. Paying 150 on a balance of 100
        // applies 100 and leaves 0; a negative amount applies 0.
        BigDecimal paid = amount.min(invoice.getBalance()).max(BigDecimal.ZERO);
        invoice.setBalance(invoice.getBalance().subtract(paid));
        // The rounded balance is set to the exact balance, with no rounding done here.
        invoice.setRoundedBalance(invoice.getBalance());
        if (invoice.getAmountDue() != null) {
            // The amount due drops by the same clamped amount, floored at 0, and only when it is
            // set: due 80 and paid 100 gives 0.
            invoice.setAmountDue(invoice.getAmountDue().subtract(paid).max(BigDecimal.ZERO));
        }
        invoiceDAO.save(invoice);

        // The balance change the DAO finds for the tenant at the current time supplies the running
        // balance; with none, it starts at 0.
        AccountBalanceChange previous = accountBalanceChangeDAO.findAccountBalanceByTenantAndDate(tenant, new Date());
        BigDecimal balance = previous == null ? BigDecimal.ZERO : previous.getAccountBalance();
        AccountBalanceChange change = new AccountBalanceChange();
        change.setTenant(tenant);
        change.setAction(AccountBalanceChange.Action.PAYMENT_RECEIVED);
        change.setAmount(amount);
        // Unlike the invoice, the ledger takes the full unclamped amount: a running balance of 100
        // and a payment of 150 give -50.
        change.setAccountBalance(balance.subtract(amount));
        change.setComment(comment);
        change.setCreatedBy(actorService.getActor());
        accountBalanceChangeDAO.save(change);

        // Reactivation needs the invoice fully settled and the tenant SUSPENDED or LOCKED. A
        // partial payment, or a tenant in any other state, skips it.
        if (invoice.getBalance().signum() == 0
                && (tenant.getState() == Tenant.State.SUSPENDED || tenant.getState() == Tenant.State.LOCKED)) {
            tenantService.reactivate(tenant, comment, null);
        }
    }
}
