package com.vmops.internal.service;

import com.vmops.component.rate.filter.RateAdjuster;
import com.vmops.model.AccountBalanceChange;
import com.vmops.model.Address;
import com.vmops.model.BillingTransaction;
import com.vmops.model.CreditCard;
import com.vmops.model.Invoice;
import com.vmops.model.InvoiceItem;
import com.vmops.model.InvoiceRecord;
import com.vmops.model.PaymentRecord;
import com.vmops.model.RateCardComponent;
import com.vmops.model.Subscription;
import com.vmops.model.Tenant;
import com.vmops.model.User;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Native billing: computes invoice items for utility usage and subscriptions, generates invoices, takes payments
 * through the payment gateway and keeps the tenant's account balance. Implemented by NativeBillingServiceImpl.
 */
public interface BillingService {

    /**
     * Appends one item per usage of the tenant (or of the user when not null) in the service period.
     */
    void processUtilityChargesForOneCycle(Tenant tenant, Invoice invoice, List<InvoiceItem> invoiceItems,
            Date serviceStartDate, Date serviceEndDate, Date theInvoiceDay, boolean previewSpendToDateOnly, User user);

    /**
     * Appends the charges of the given rate card components of a subscription for the service period, prorated by
     * days for monthly charges.
     */
    void processProratedSubscriptionCharges(Invoice invoice, List<InvoiceItem> invoiceItems, Date serviceStartDate,
            Date serviceEndDate, Subscription subscription, List<RateCardComponent> charges,
            List<InvoiceItem> subscriptionInvoiceItems, boolean previewSpendToDateOnly);

    /**
     * Appends the subscription charges of the billing period before theInvoiceDay (and the next period in advance).
     */
    void processSubscriptionChargesForOneCycle(Tenant tenant, Invoice invoice, List<InvoiceItem> invoiceItems,
            Date theInvoiceDay, boolean previewSpendToDateOnly, User user, Integer page, Integer perPage);

    /**
     * Generates the tenant's invoice for the period before its next invoice date and advances that date.
     */
    void processInvoices(Tenant tenant);

    /**
     * Attaches the items to the invoice and sets its amount, amount due and balance to their sum.
     */
    void updateInvoiceSummary(Invoice invoice, List<InvoiceItem> invoiceItems);

    /**
     * Adds a "Subtotal" item to the invoice.
     */
    void createSubTotal(Invoice invoice, Date serviceStartDate, Date serviceEndDate);

    /**
     * @return a new mutable list of the rate adjusters applied to invoices
     */
    List<RateAdjuster> getRateAdjusters();

    boolean isFirstBillingPeriod(Tenant tenant, Subscription subscription, Date theInvoiceDay);

    /**
     * Pays the whole balance of an invoice; false when there is nothing to pay or a card payment failed.
     */
    boolean makePayment(Tenant tenant, InvoiceRecord invoiceRecord, boolean isExternal, String comment,
            BillingTransaction.TransactionStatus status, boolean capture);

    /**
     * Pays the given amount against an invoice (the invoice balance never goes below zero).
     */
    boolean makePayment(Tenant tenant, BigDecimal amount, InvoiceRecord invoiceRecord, boolean isExternal,
            String comment, BillingTransaction.TransactionStatus status, boolean capture);

    /**
     * Records the capture of an earlier authorized card payment on its billing transaction.
     */
    void recordCapture(Tenant tenant, BigDecimal amount, InvoiceRecord invoiceRecord, String transactionId,
            String comment, BillingTransaction.TransactionStatus status);

    /**
     * Takes no capture flag, unlike makePayment.
     */
    boolean makeInstantPayment(Tenant tenant, BigDecimal amount, InvoiceRecord invoiceRecord, String comment,
            BillingTransaction.TransactionStatus status);

    /**
     * Billing info is the address and the card together, and both create and update take both.
     */
    void createBillingInfo(Tenant tenant, Address address, CreditCard creditCard);

    CreditCard getCreditCard(Tenant tenant);

    void updateBillingInfo(Tenant tenant, Address address, CreditCard creditCard);

    void deleteAccount(Tenant tenant);

    /**
     * @return the gateway's transaction handle of the authorization
     */
    String preAuthPayment(Tenant tenant, BigDecimal amount);

    /**
     * Takes the handle returned by preAuthPayment together with the amount that was authorised.
     */
    void voidPreAuthTransaction(Tenant tenant, String transactionHandle, BigDecimal preAuthAmount);

    /**
     * isExternal has the same meaning as in makePayment: the payment was made outside the portal.
     */
    void chargeBack(Tenant tenant, PaymentRecord paymentRecord, BigDecimal amount, boolean isExternal,
            String comment);

    /**
     * Credits the tenant's account balance by the amount.
     */
    void addToCreditBalance(Tenant tenant, BigDecimal amount, String comment, AccountBalanceChange.Action action);

    /**
     * @return the tenant's account balance as of the date (zero when none)
     */
    BigDecimal getAccountBalance(Tenant tenant, Date date);

    /**
     * @return whole days since the due date of the tenant's oldest unpaid invoice (0 when none)
     */
    int getDaysBeyondDueDate(Tenant tenant);
}
