/*
 * Computes a tenant's invoices from usage and subscription charges, takes payments through the
 * payment gateway, and keeps the account balance as a series of saved balance changes.
 * processInvoices drives a billing run: it gathers usage items and subscription items for the
 * period before the invoice day into one list, totals them, appends a subtotal item and applies
 * the rate adjusters. It then saves the invoice, records the balance change and tries an automatic
 * payment of the amount due. Invoices, payments, charge backs and credits each read the latest
 * balance with getAccountBalance and save a new change holding the resulting running balance, so a
 * positive balance is money owed. The gateway account methods turn gateway failures into
 * IllegalStateException, while pre-authorisation and voiding only log them.
 */
package com.vmops.internal.service.impl;

import com.vmops.component.rate.filter.RateAdjuster;
import com.vmops.config.Configuration;
import com.vmops.internal.service.BillingService;
import com.vmops.internal.service.PaymentGatewayService;
import com.vmops.model.AccountBalanceChange;
import com.vmops.model.Address;
import com.vmops.model.BillingTransaction;
import com.vmops.model.BillingTransaction.TransactionStatus;
import com.vmops.model.ChargeRecurrenceFrequency;
import com.vmops.model.CreditCard;
import com.vmops.model.Invoice;
import com.vmops.model.InvoiceItem;
import com.vmops.model.InvoiceRecord;
import com.vmops.model.PaymentRecord;
import com.vmops.model.RateCardCharge;
import com.vmops.model.RateCardComponent;
import com.vmops.model.Subscription;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.AccountBalanceChangeDAO;
import com.vmops.persistence.BillingTransactionDAO;
import com.vmops.persistence.InvoiceDAO;
import com.vmops.persistence.RateCardChargeDAO;
import com.vmops.persistence.SubscriptionDAO;
import com.vmops.service.exceptions.PaymentGatewayServiceException;
import com.vmops.usage.model.BillingPeriodDates;
import com.vmops.usage.model.BillingPeriodDetail;
import com.vmops.usage.model.TenantUsage;
import com.vmops.usage.model.UserUsage;
import com.vmops.usage.persistence.TenantUsageDAO;
import com.vmops.usage.persistence.UserUsageDAO;
import com.vmops.utils.BillingActivityWriter;
import com.vmops.utils.DateUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The portal's own billing: invoice items at four decimal places, monthly charges prorated by days, recurring charges
 * billed for the first period and the next one in advance, payments through the payment gateway and an account
 * balance kept as a chain of balance changes.
 */
@Service
@Transactional
public class NativeBillingServiceImpl implements BillingService {

    private static final Logger logger = Logger.getLogger(NativeBillingServiceImpl.class);

    /** Charge of the item that sums the other items of an invoice. */
    public static final String SUBTOTAL = "Subtotal";

    /**
     * Decimal places of every computed invoice amount; prorated charges are divided at this scale
     * with half-up rounding.
     */
    private static final int SCALE = 4;

    @Autowired
    private Configuration config;

    @Autowired
    private PaymentGatewayService paymentGatewayService;

    @Autowired
    private RateCardChargeDAO rateCardChargeDAO;

    @Autowired
    private SubscriptionDAO subscriptionDAO;

    @Autowired
    private InvoiceDAO invoiceDAO;

    @Autowired
    private AccountBalanceChangeDAO accountBalanceChangeDAO;

    @Autowired
    private BillingTransactionDAO billingTransactionDAO;

    @Autowired
    private TenantUsageDAO tenantUsageDAO;

    @Autowired
    private UserUsageDAO userUsageDAO;

    /**
     * Adjusters applied in list order to each invoice after its subtotal item is added.
     * getRateAdjusters hands out a copy, so callers cannot change this list through it.
     */
    private final List<RateAdjuster> rateAdjusters = new ArrayList<RateAdjuster>();

    @Override
    public void processUtilityChargesForOneCycle(Tenant tenant, Invoice invoice, List<InvoiceItem> invoiceItems,
            Date serviceStartDate, Date serviceEndDate, Date theInvoiceDay, boolean previewSpendToDateOnly, User user) {
        // With no user, the tenant's usage rows are billed; otherwise only that user's rows are
        // billed. A row counts when its billing period start falls within the service dates, and
        // each row becomes one item that carries the full service dates.
        if (user == null) {
            for (TenantUsage usage : tenantUsageDAO.findByTenantId(tenant.getId(), false)) {
                // inPeriod treats a null billing period start as outside the period, so such rows
                // get no item.
                if (inPeriod(usage.getBillingPeriodStartDate(), serviceStartDate, serviceEndDate)) {
                    invoiceItems.add(usageItem(invoice, usage.getProductId(), usage.getSpendToDate(),
                            serviceStartDate, serviceEndDate));
                }
            }
        } else {
            for (UserUsage usage : userUsageDAO.findByUserId(user.getId(), false)) {
                if (inPeriod(usage.getBillingPeriodStartDate(), serviceStartDate, serviceEndDate)) {
                    invoiceItems.add(usageItem(invoice, usage.getProductId(), usage.getSpendToDate(),
                            serviceStartDate, serviceEndDate));
                }
            }
        }
    }

    @Override
    public void processProratedSubscriptionCharges(Invoice invoice, List<InvoiceItem> invoiceItems,
            Date serviceStartDate, Date serviceEndDate, Subscription subscription, List<RateCardComponent> charges,
            List<InvoiceItem> subscriptionInvoiceItems, boolean previewSpendToDateOnly) {
        // Each component is priced from the rate card charge in effect at the service start for
        // the tenant's catalog and currency. Each item is added both to the invoice list and to
        // the subscription's own list, and components with no charge or no price get no item.
        Tenant tenant = subscription.getTenant();
        ChargeRecurrenceFrequency frequency = subscription.getProductBundle().getRateCard().getChargeType();
        BillingPeriodDetail detail = config.getBillingPeriodDetail(tenant);
        int daysInUse = DateUtils.getDaysBetweenDatesInclusive(serviceStartDate, serviceEndDate);
        int totalDays = detail.getTotalDaysInBillingPeriod(serviceStartDate);
        // Only a charge type of exactly one month is prorated; any other frequency, or a missing
        // one, bills the full price.
        boolean monthly = frequency != null && frequency.getFrequencyInMonths() != null
                && frequency.getFrequencyInMonths().longValue() == 1L;
        for (RateCardComponent component : charges) {
            RateCardCharge charge = rateCardChargeDAO.findChargesForRateCardComponent(component,
                    tenant.getCatalog(), tenant.getCurrency(), serviceStartDate);
            if (charge == null || charge.getPrice() == null) {
                continue;
            }
            BigDecimal amount = charge.getPrice();
            // Example: a price of 30.00 with 11 days used of a 30-day period gives 30.00 × 11 / 30
            // = 11.0000. A full period or longer, zero days, or a one-time component keeps the
            // whole price, only rescaled to four places.
            if (component.isRecurring() && monthly && daysInUse > 0 && daysInUse < totalDays) {
                amount = amount.multiply(BigDecimal.valueOf(daysInUse)).divide(BigDecimal.valueOf(totalDays), SCALE,
                        RoundingMode.HALF_UP);
            } else {
                amount = amount.setScale(SCALE, RoundingMode.HALF_UP);
            }
            InvoiceItem item = new InvoiceItem(invoice, amount, serviceStartDate, serviceEndDate);
            item.setCharge(component.getDescription());
            invoiceItems.add(item);
            subscriptionInvoiceItems.add(item);
        }
    }

    @Override
    public void processSubscriptionChargesForOneCycle(Tenant tenant, Invoice invoice, List<InvoiceItem> invoiceItems,
            Date theInvoiceDay, boolean previewSpendToDateOnly, User user, Integer page, Integer perPage) {
        // Bills the period that ended before the invoice day and, when due, bills the period that
        // contains the invoice day in advance.
        BillingPeriodDetail detail = config.getBillingPeriodDetail(tenant);
        BillingPeriodDates period = detail.getPreviousBillingPeriodDatesForDate(theInvoiceDay);
        BillingPeriodDates next = detail.getBillingPeriodDatesForDate(theInvoiceDay);
        Date periodStart = period.getBillingPeriodStartDate().getTime();
        Date periodEnd = period.getBillingPeriodEndDate().getTime();
        for (Subscription subscription : subscriptionDAO.findByTenant(tenant, null)) {
            Date anniversary = subscription.getAnniversaryDate();
            // A subscription is skipped when a user is given and the subscription belongs to
            // someone else, when it has no anniversary date, or when its anniversary comes after
            // the previous period ended.
            if (user != null && !user.equals(subscription.getUser()) || anniversary == null
                    || anniversary.after(periodEnd)) {
                continue;
            }
            List<RateCardComponent> components = subscription.getProductBundle().getRateCard()
                    .getRateCardComponents();
            List<InvoiceItem> subscriptionItems = new ArrayList<InvoiceItem>();
            // Only a subscription whose anniversary falls inside the previous period gets prorated
            // first charges here, running from the anniversary to the period end. Older
            // subscriptions get no charge for the previous period in this call, only the advance
            // charge below.
            if (!anniversary.before(periodStart)) {
                processProratedSubscriptionCharges(invoice, invoiceItems, anniversary, periodEnd, subscription,
                        components, subscriptionItems, previewSpendToDateOnly);
            }
            // In advance, only recurring components are charged, priced over the next period's own
            // start and end dates. The items go into the same invoice and subscription lists.
            if (isDueInAdvance(subscription, detail, anniversary, next)) {
                List<RateCardComponent> recurring = new ArrayList<RateCardComponent>();
                for (RateCardComponent component : components) {
                    if (component.isRecurring()) {
                        recurring.add(component);
                    }
                }
                processProratedSubscriptionCharges(invoice, invoiceItems, next.getBillingPeriodStartDate().getTime(),
                        next.getBillingPeriodEndDate().getTime(), subscription, recurring, subscriptionItems,
                        previewSpendToDateOnly);
            }
        }
    }

    @Override
    public void processInvoices(Tenant tenant) {
        // Invoices the period before the tenant's next invoice date, then moves that date to the
        // start of the following period, so each run covers one period.
        Date theInvoiceDay = tenant.getTenantExtraInformation().getNextInvoiceDate();
        BillingPeriodDetail detail = config.getBillingPeriodDetail(tenant);
        BillingPeriodDates period = detail.getPreviousBillingPeriodDatesForDate(theInvoiceDay);
        Date start = period.getBillingPeriodStartDate().getTime();
        Date end = period.getBillingPeriodEndDate().getTime();

        Invoice invoice = new Invoice();
        invoice.setTenant(tenant);
        invoice.setBillingPeriodStartDate(start);
        invoice.setBillingPeriodEndDate(end);
        invoice.setStatus(Invoice.InvoiceStatus.Posted);
        invoice.setGeneratedOn(new Date());
        List<InvoiceItem> items = new ArrayList<InvoiceItem>();
        processUtilityChargesForOneCycle(tenant, invoice, items, start, end, theInvoiceDay, false, null);
        processSubscriptionChargesForOneCycle(tenant, invoice, items, theInvoiceDay, false, null, 0, 0);
        updateInvoiceSummary(invoice, items);
        // This must follow updateInvoiceSummary, which sets the collected list on the invoice;
        // createSubTotal reads that list and appends to it.
        createSubTotal(invoice, start, end);
        // Adjusters run after the subtotal exists and before the amount due is taken from
        // invoice.getAmount().
        for (RateAdjuster rateAdjuster : getRateAdjusters()) {
            rateAdjuster.compute(invoice, invoice.getInvoiceItems(), start, end, false);
        }

        // The amount due carries the earlier account balance. With a previous balance of 5.00 and
        // an invoice of 20.00, the amount due, balance and rounded balance are all 25.00, and the
        // balance change records 25.00 with amount 20.00.
        BigDecimal previousBalance = getAccountBalance(tenant, new Date());
        invoice.setAmountDue(invoice.getAmount().add(previousBalance));
        invoice.setBalance(invoice.getAmountDue());
        invoice.setRoundedBalance(invoice.getAmountDue());
        invoiceDAO.save(invoice);
        // The id exists only after the save, so the handle is set from it afterwards.
        invoice.setInvoiceHandle(String.valueOf(invoice.getId()));
        recordBalanceChange(tenant, previousBalance.add(invoice.getAmount()), invoice.getAmount(),
                AccountBalanceChange.Action.INVOICE_GENERATED, "Invoice generated");
        tenant.getTenantExtraInformation().setNextInvoiceDate(
                detail.getNextBillingPeriodDatesForDate(theInvoiceDay).getBillingPeriodStartDate().getTime());
        BillingActivityWriter.write("Invoice " + invoice.getId() + " of tenant " + tenant.getAccountId()
                + " amount " + invoice.getAmount());

        // A zero or credit amount due takes no payment. Otherwise the whole amount due is
        // authorised and captured through the gateway against this invoice.
        if (invoice.getAmountDue().signum() > 0) {
            makePayment(tenant, invoice.getAmountDue(), invoice.getInvoiceRecord(), false, "Automatic payment",
                    TransactionStatus.SUCCESS, true);
        }
    }

    @Override
    public void updateInvoiceSummary(Invoice invoice, List<InvoiceItem> invoiceItems) {
        // Attaches every item to the invoice and totals them, leaving out any item labelled as the
        // subtotal, so a list that already holds one is not counted twice.
        BigDecimal amount = BigDecimal.ZERO;
        for (InvoiceItem item : invoiceItems) {
            item.setInvoice(invoice);
            if (!SUBTOTAL.equals(item.getCharge())) {
                amount = amount.add(item.getChargeAmount());
            }
        }
        invoice.setInvoiceItems(invoiceItems);
        // Amount, amount due, balance and rounded balance all start at the total and overwrite
        // earlier values. Discount and tax default to zero at four places only when they are
        // unset.
        invoice.setAmount(amount);
        invoice.setAmountDue(amount);
        invoice.setBalance(amount);
        invoice.setRoundedBalance(amount);
        if (invoice.getDiscountAmount() == null) {
            invoice.setDiscountAmount(BigDecimal.ZERO.setScale(SCALE));
        }
        if (invoice.getTaxAmount() == null) {
            invoice.setTaxAmount(BigDecimal.ZERO.setScale(SCALE));
        }
    }

    @Override
    public void createSubTotal(Invoice invoice, Date serviceStartDate, Date serviceEndDate) {
        // The invoice items must already be set. Each call appends one more subtotal item, whose
        // amount sums only the non-subtotal items.
        BigDecimal subtotal = BigDecimal.ZERO.setScale(SCALE);
        for (InvoiceItem item : invoice.getInvoiceItems()) {
            if (!SUBTOTAL.equals(item.getCharge())) {
                subtotal = subtotal.add(item.getChargeAmount());
            }
        }
        InvoiceItem item = new InvoiceItem(invoice, subtotal, serviceStartDate, serviceEndDate);
        item.setCharge(SUBTOTAL);
        invoice.getInvoiceItems().add(item);
    }

    @Override
    public List<RateAdjuster> getRateAdjusters() {
        // A copy, so changes made by the caller do not reach the list processInvoices iterates.
        return new ArrayList<RateAdjuster>(rateAdjusters);
    }

    @Override
    public boolean isFirstBillingPeriod(Tenant tenant, Subscription subscription, Date theInvoiceDay) {
        // Uses the period that holds the day before the invoice day. The result is true when the
        // subscription's anniversary falls within that period, ends included.
        BillingPeriodDates period = config.getBillingPeriodDetail(tenant).getBillingPeriodDatesForDate(
                DateUtils.minusOneDay(theInvoiceDay));
        Date anniversary = subscription.getAnniversaryDate();
        return anniversary != null && !anniversary.before(period.getBillingPeriodStartDate().getTime())
                && !anniversary.after(period.getBillingPeriodEndDate().getTime());
    }

    @Override
    public boolean makePayment(Tenant tenant, InvoiceRecord invoiceRecord, boolean isExternal, String comment,
            TransactionStatus status, boolean capture) {
        // Pays whatever balance the record's invoice still has; invoiceRecord and its invoice must
        // not be null here.
        return makePayment(tenant, invoiceRecord.getInvoice().getBalance(), invoiceRecord, isExternal, comment,
                status, capture);
    }

    @Override
    public boolean makePayment(Tenant tenant, BigDecimal amount, InvoiceRecord invoiceRecord, boolean isExternal,
            String comment, TransactionStatus status, boolean capture) {
        // A null, zero or negative amount returns false and saves nothing. Past this check, one
        // billing transaction is saved per call, even a failed one.
        if (amount == null || amount.signum() <= 0) {
            return false;
        }
        Invoice invoice = invoiceRecord == null ? null : invoiceRecord.getInvoice();
        Long invoiceId = invoice == null ? null : invoice.getId();
        String transactionId = UUID.randomUUID().toString();
        BillingTransaction transaction;
        // An external payment is taken as already settled: it is saved as successful and captured
        // now, with no gateway call.
        if (isExternal) {
            transaction = new BillingTransaction(tenant, invoiceId, transactionId, amount,
                    TransactionStatus.SUCCESS, true, comment, null);
            transaction.setCapturedAt(new Date());
        } else {
            TransactionStatus result = status;
            Date capturedAt = null;
            // Only a requested SUCCESS goes to the gateway; any other status is saved as given
            // under the random id. The gateway's handle replaces the random id once authorisation
            // succeeds, and with capture false capturedAt stays null.
            if (result == TransactionStatus.SUCCESS) {
                try {
                    PaymentGatewayService.Status authorized = paymentGatewayService.authorize(tenant, amount, false);
                    transactionId = authorized.getTransactionHandle();
                    if (capture) {
                        paymentGatewayService.capture(tenant, transactionId, amount, amount);
                        capturedAt = new Date();
                    }
                } catch (PaymentGatewayServiceException e) {
                    logger.error("Payment of tenant " + tenant.getAccountId() + " failed", e);
                    result = TransactionStatus.ERROR;
                }
            }
            transaction = new BillingTransaction(tenant, invoiceId, transactionId, amount, result, false,
                    comment, null);
            transaction.setCapturedAt(capturedAt);
        }
        billingTransactionDAO.save(transaction);
        if (transaction.getStatus() != TransactionStatus.SUCCESS) {
            return false;
        }
        BigDecimal balance = invoice == null ? null : invoice.getBalance();
        // The invoice balance drops by the payment but never below zero. A balance of 25.00 with a
        // payment of 30.00 leaves 0.00, and a payment of 10.00 leaves 15.00. An invoice with no
        // balance, or a balance of zero or below, is left as it is.
        if (balance != null && balance.signum() > 0) {
            invoice.setBalance(amount.compareTo(balance) >= 0 ? balance.subtract(balance) : balance.subtract(amount));
            invoice.setRoundedBalance(invoice.getBalance());
            invoiceDAO.save(invoice);
        }
        // The account balance change uses the amount rounded half up to the currency's default
        // decimal places, or two when the tenant has no currency. For example, 12.3456 becomes
        // 12.35, while the invoice above was reduced by the unrounded amount.
        BigDecimal paid = amount.setScale(fractionDigits(tenant), RoundingMode.HALF_UP);
        recordBalanceChange(tenant, getAccountBalance(tenant, new Date()).subtract(paid), paid,
                AccountBalanceChange.Action.PAYMENT_RECEIVED, comment);
        return true;
    }

    @Override
    public void recordCapture(Tenant tenant, BigDecimal amount, InvoiceRecord invoiceRecord, String transactionId,
            String comment, TransactionStatus status) {
        // Looks the transaction up by its gateway id, then sets the given status and the current
        // time on it.
        BillingTransaction transaction = billingTransactionDAO.findByTransactionId(transactionId);
        transaction.setStatus(status);
        transaction.setCapturedAt(new Date());
    }

    @Override
    public boolean makeInstantPayment(Tenant tenant, BigDecimal amount, InvoiceRecord invoiceRecord, String comment,
            TransactionStatus status) {
        // Takes an internal payment with capture, so a SUCCESS status authorises and captures at
        // once.
        return makePayment(tenant, amount, invoiceRecord, false, comment, status, true);
    }

    @Override
    public void createBillingInfo(Tenant tenant, Address address, CreditCard creditCard) {
        // Gateway failures here and in the two methods below become IllegalStateException, keeping
        // the gateway's message and cause.
        try {
            paymentGatewayService.createAccount(tenant, address, creditCard);
        } catch (PaymentGatewayServiceException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public CreditCard getCreditCard(Tenant tenant) {
        return paymentGatewayService.getCreditCard(tenant);
    }

    @Override
    public void updateBillingInfo(Tenant tenant, Address address, CreditCard creditCard) {
        try {
            // The address is sent before the card; a failure in either call ends the method.
            paymentGatewayService.updateBillingAddress(tenant, address);
            paymentGatewayService.updateCreditCard(tenant, creditCard);
        } catch (PaymentGatewayServiceException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public void deleteAccount(Tenant tenant) {
        try {
            paymentGatewayService.deleteAccount(tenant);
        } catch (PaymentGatewayServiceException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public String preAuthPayment(Tenant tenant, BigDecimal amount) {
        // Returns the gateway's transaction handle, or null when authorisation fails, so callers
        // must check for null.
        try {
            return paymentGatewayService.authorize(tenant, amount, false).getTransactionHandle();
        } catch (PaymentGatewayServiceException e) {
            logger.error("Pre-authorization of tenant " + tenant.getAccountId() + " failed", e);
            return null;
        }
    }

    @Override
    public void voidPreAuthTransaction(Tenant tenant, String transactionHandle, BigDecimal preAuthAmount) {
        try {
            // Failures are only logged; the caller is not told.
            paymentGatewayService.cancelAuthorization(tenant, transactionHandle, preAuthAmount);
        } catch (PaymentGatewayServiceException e) {
            logger.error("Unable to void pre-authorization " + transactionHandle, e);
        }
    }

    @Override
    public void chargeBack(Tenant tenant, PaymentRecord paymentRecord, BigDecimal amount, boolean isExternal,
            String comment) {
        BillingTransaction payment = paymentRecord.getTransaction();
        String transactionId = UUID.randomUUID().toString();
        // The gateway reverses the payment only when neither this charge back nor the original
        // payment is external, and the gateway's handle then becomes the transaction id. If the
        // gateway call fails it is logged, and the code goes on to record the transaction and
        // balance change.
        if (!isExternal && !payment.isExternal()) {
            try {
                transactionId = paymentGatewayService.chargeback(tenant, payment.getTransactionId(), amount)
                        .getTransactionHandle();
            } catch (PaymentGatewayServiceException e) {
                logger.error("Charge back of " + payment.getTransactionId() + " failed", e);
            }
        }
        // The transaction is stored with the negated amount under the original payment's billing
        // reference.
        billingTransactionDAO.save(new BillingTransaction(tenant, payment.getBillingRefId(), transactionId,
                amount.negate(), TransactionStatus.SUCCESS, isExternal, comment, null));
        // The account balance rises by the amount: a balance of -10.00 and a charge back of 10.00
        // give 0.00.
        recordBalanceChange(tenant, getAccountBalance(tenant, new Date()).add(amount), amount,
                AccountBalanceChange.Action.CHARGE_BACK, comment);
    }

    @Override
    public void addToCreditBalance(Tenant tenant, BigDecimal amount, String comment,
            AccountBalanceChange.Action action) {
        // A credit lowers the running balance: a balance of 40.00 and a credit of 15.00 give
        // 25.00. The action is stored as given.
        recordBalanceChange(tenant, getAccountBalance(tenant, new Date()).subtract(amount), amount, action, comment);
    }

    @Override
    public BigDecimal getAccountBalance(Tenant tenant, Date date) {
        // Reads the running balance from the change the DAO finds for the tenant and date; the
        // result is zero when there is none.
        AccountBalanceChange change = accountBalanceChangeDAO.findAccountBalanceByTenantAndDate(tenant, date);
        return change == null ? BigDecimal.ZERO : change.getAccountBalance();
    }

    @Override
    public int getDaysBeyondDueDate(Tenant tenant) {
        List<Invoice> due = invoiceDAO.findAllDueByTenant(tenant);
        // Counts from the generation date of the first invoice the DAO lists as due, so the DAO's
        // order decides which invoice that is. The result is zero when nothing is due or that date
        // is unset.
        if (due.isEmpty() || due.get(0).getGeneratedOn() == null) {
            return 0;
        }
        // Joda counts whole days only, so an invoice generated 36 hours ago gives 1.
        return Days.daysBetween(new DateTime(due.get(0).getGeneratedOn()), new DateTime()).getDays();
    }

    /**
     * True when a recurring charge of the subscription falls due at the start of the next period: every period for
     * monthly charges, every n-th period after the anniversary for charges every n months.
     */
    private boolean isDueInAdvance(Subscription subscription, BillingPeriodDetail detail, Date anniversary,
            BillingPeriodDates next) {
        ChargeRecurrenceFrequency frequency = subscription.getProductBundle().getRateCard().getChargeType();
        // A missing or non-positive frequency never bills in advance, which also keeps the modulo
        // below from dividing by zero.
        if (frequency == null || frequency.getFrequencyInMonths() == null
                || frequency.getFrequencyInMonths().longValue() <= 0) {
            return false;
        }
        // Example: the anniversary falls in period 4, the next period is 7, and the charge is
        // every 3 months, so 3 % 3 = 0 and the charge is due. A difference of zero means the
        // anniversary's own period, which is never billed in advance.
        int elapsed = next.getBillingPeriodSequence()
                - detail.getBillingPeriodDatesForDate(anniversary).getBillingPeriodSequence();
        return elapsed > 0 && elapsed % frequency.getFrequencyInMonths().intValue() == 0;
    }

    private boolean inPeriod(Date date, Date start, Date end) {
        // Inclusive at both ends; a null date is outside any period.
        return date != null && !date.before(start) && !date.after(end);
    }

    private InvoiceItem usageItem(Invoice invoice, Long productId, BigDecimal spend, Date start, Date end) {
        // A missing spend still produces an item, with zero. Spend is rounded half up to four
        // places, so 1.23456 becomes 1.2346.
        BigDecimal amount = spend == null ? BigDecimal.ZERO.setScale(SCALE) : spend.setScale(SCALE,
                RoundingMode.HALF_UP);
        InvoiceItem item = new InvoiceItem(invoice, amount, start, end);
        item.setCharge("Usage of product " + productId);
        return item;
    }

    private int fractionDigits(Tenant tenant) {
        // Uses the default fraction digits of the tenant currency's underlying currency, or two
        // when the tenant has no currency set.
        return tenant.getCurrency() == null ? 2 : tenant.getCurrency().getCurrency().getDefaultFractionDigits();
    }

    private void recordBalanceChange(Tenant tenant, BigDecimal balance, BigDecimal amount,
            AccountBalanceChange.Action action, String comment) {
        // Stores the change as given; callers compute the new running balance themselves from
        // getAccountBalance before calling.
        AccountBalanceChange change = new AccountBalanceChange();
        change.setTenant(tenant);
        change.setAccountBalance(balance);
        change.setAmount(amount);
        change.setAction(action);
        change.setComment(comment);
        accountBalanceChangeDAO.save(change);
    }
}
