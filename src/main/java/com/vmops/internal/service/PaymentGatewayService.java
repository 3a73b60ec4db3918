package com.vmops.internal.service;

import com.vmops.model.Address;
import com.vmops.model.CreditCard;
import com.vmops.model.Tenant;
import com.vmops.service.exceptions.PaymentGatewayServiceException;

import java.math.BigDecimal;

/**
 * The payment gateway: keeps a tenant's billing profile (address and credit card) and authorizes, captures and
 * refunds payments. In tests common.MockPaymentGatewayService stands in for it.
 */
public interface PaymentGatewayService {

    /**
     * Creates the tenant's billing profile at the gateway from the address and card, and returns
     * the tenant.
     */
    Tenant createAccount(Tenant tenant, Address billingAddress, CreditCard creditCard)
            throws PaymentGatewayServiceException;

    /**
     * Removes the tenant's billing profile from the gateway.
     */
    void deleteAccount(Tenant tenant) throws PaymentGatewayServiceException;

    CreditCard getCreditCard(Tenant tenant);

    /**
     * Refunds the given amount of the transaction named by the handle.
     */
    Status chargeback(Tenant tenant, String transactionHandle, BigDecimal refund) throws PaymentGatewayServiceException;

    Tenant updateBillingAddress(Tenant tenant, Address billingAddress) throws PaymentGatewayServiceException;

    Tenant updateCreditCard(Tenant tenant, CreditCard creditCard) throws PaymentGatewayServiceException;

    /**
     * Authorizes the amount on the tenant's card. The handle in the returned Status is the one
     * capture and cancelAuthorization take.
     */
    Status authorize(Tenant tenant, BigDecimal amount, boolean additionalConfirmation)
            throws PaymentGatewayServiceException;

    /**
     * Releases an authorization; preAuthAmount is the amount it was made for.
     */
    void cancelAuthorization(Tenant tenant, String transactionHandle, BigDecimal preAuthAmount)
            throws PaymentGatewayServiceException;

    /**
     * Captures amount against the authorization of the handle; preAmount is the amount that was
     * authorized.
     */
    Status capture(Tenant tenant, String transactionHandle, BigDecimal amount, BigDecimal preAmount)
            throws PaymentGatewayServiceException;

    /**
     * @return true if the gateway holds a billing profile for the tenant
     */
    boolean isAccountExistInPaymentGateway(Tenant tenant);

    /**
     * Result of a gateway transaction: its handle and the amount the gateway reports (may be null).
     */
    class Status {

        private final String transactionHandle;

        private final BigDecimal amount;

        public Status(String transactionHandle, BigDecimal amount) {
            this.transactionHandle = transactionHandle;
            this.amount = amount;
        }

        public String getTransactionHandle() {
            return transactionHandle;
        }

        public BigDecimal getAmount() {
            return amount;
        }
    }
}
