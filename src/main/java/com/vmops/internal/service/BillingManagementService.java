package com.vmops.internal.service;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.vmops.model.BillingTransaction.TransactionStatus;
import com.vmops.model.InvoiceRecord;
import com.vmops.model.PaymentRecord;
import com.vmops.model.Tenant;
import com.vmops.model.User;

/**
 * Payments against invoices, their capture, and the invoice document and e-mail. A payment that clears its
 * invoice brings a suspended or locked tenant back to active.
 */
public interface BillingManagementService {

    /**
     * Pays the amount by card and captures it at once.
     *
     * @return true when the status is SUCCESS
     */
    boolean makeInstantPayment(Tenant tenant, BigDecimal amount, InvoiceRecord invoiceRecord, String comment,
            TransactionStatus status);

    /**
     * Pays the invoice's whole balance.
     *
     * @return true once the payment is recorded, whatever its status
     */
    boolean makePayment(Tenant tenant, InvoiceRecord invoiceRecord, boolean external, String comment,
            TransactionStatus status);

    /**
     * Records one transaction for the payment; it is applied to the invoice (never below zero) when it
     * succeeded or when it was made outside the portal (external).
     *
     * @return true once the payment is recorded, whatever its status
     */
    boolean makePayment(Tenant tenant, BigDecimal amount, InvoiceRecord invoiceRecord, boolean external,
            String comment, TransactionStatus status);

    /**
     * Records the capture of a payment transaction: on SUCCESS the tenant's payment alerts counter is reset,
     * on ERROR it goes up by one.
     */
    void recordCapture(Tenant tenant, BigDecimal amount, InvoiceRecord invoiceRecord, String transactionId,
            String comment, TransactionStatus status);

    /**
     * @param includeItems whether the invoice lines are listed
     * @return the HTML of the tenant's invoices for the billing period
     */
    String getInvoicePdfAsHTMLString(Tenant tenant, User user, Date periodStart, Date periodEnd,
            boolean includeItems);

    /**
     * Mails the invoice HTML to each user.
     */
    void sendInvoiceEmail(List<User> users, String invoiceHtml, Date periodStart, Date periodEnd, Locale locale);

    /**
     * Marks each unrated usage of the tenant rated.
     */
    void processRatedUsage(Tenant tenant);

    /**
     * Marks each unrated usage of the user rated.
     */
    void processRatedUsage(User user);

    /**
     * Gives the record whose balance the payment methods above work on. A payment lowers it only
     * down to zero, so 50 paid on a balance of 30 leaves 0.
     */
    InvoiceRecord getInvoiceRecord(String invoiceId);

    /**
     * Pays the amount by card and captures it.
     *
     * @return true when the payment succeeded
     */
    boolean makeInitialActivationPayment(Tenant tenant, BigDecimal amount);

    /**
     * @return the tenant's billing transactions as payments
     */
    List<PaymentRecord> getPayments(Tenant tenant);

    /**
     * @return the tenant's account balance as of the date
     */
    BigDecimal getBalanceForward(Tenant tenant, Date date);
}
