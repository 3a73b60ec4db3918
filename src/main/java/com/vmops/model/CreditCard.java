/*
 * Holds one card's details in memory, with a billing Address; the class is a plain object, not a
 * JPA entity. Most values are set only through the constructor. A second set of accessors named
 * getCreditCard.../setCreditCard... reads and writes the same number, CVV, type and
 * expiration-year fields, so both sets of names always return the same values. Expiration month,
 * name on card and billing address have no setters.
 */
package com.vmops.model;

/**
 * A credit card as the payment gateway keeps it for a tenant; the portal itself stores no card.
 */
public class CreditCard {

    private String type;

    private String number;

    private int expirationMonth;

    private int expirationYear;

    private String cvv;

    private String nameOnCard;

    private Address billingAddress;

    /**
     * Stores each argument exactly as given, without checks.
     */
    public CreditCard(String type, String number, int expirationMonth, int expirationYear, String cvv,
            String nameOnCard, Address billingAddress) {
        this.type = type;
        this.number = number;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        this.cvv = cvv;
        this.nameOnCard = nameOnCard;
        this.billingAddress = billingAddress;
    }

    public String getType() {
        return type;
    }

    public String getNumber() {
        return number;
    }

    public int getExpirationMonth() {
        return expirationMonth;
    }

    public int getExpirationYear() {
        return expirationYear;
    }

    public String getCvv() {
        return cvv;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    public Address getBillingAddress() {
        return billingAddress;
    }

    public String getCreditCardNumber() {
        return number;
    }

    public void setCreditCardNumber(String number) {
        this.number = number;
    }

    public String getCreditCardCVV() {
        return cvv;
    }

    public void setCreditCardCVV(String cvv) {
        this.cvv = cvv;
    }

    public void setCreditCardExpirationYear(int expirationYear) {
        this.expirationYear = expirationYear;
    }

    /**
     * @return the four-digit expiration year as text
     */
    public String getFormattedCreditCardExpirationYear() {
        // Converts the stored int with String.valueOf and adds no padding, e.g. 2027 becomes
        // "2027".
        return String.valueOf(expirationYear);
    }

    public String getCreditCardType() {
        return type;
    }

    public void setCreditCardType(String type) {
        this.type = type;
    }
}
