package com.vmops.model;

/**
 * How a tenant pays after an account type conversion: a credit card, or payment information as text.
 */
public class BillingInfo {

    private CreditCard creditCard;

    private String paymentInfo;

    /**
     * Each constructor sets one field and leaves the other null.
     */
    public BillingInfo(CreditCard creditCard) {
        this.creditCard = creditCard;
    }

    public BillingInfo(String paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public CreditCard getCreditCard() {
        return creditCard;
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }
}
