/*
 * Records an alert subscription that links a user to an account holder, with an integer type, a
 * free-form data string and a percentage threshold set after construction. Equality compares all
 * of these values, not the id.
 */
package com.vmops.model;

import java.math.BigDecimal;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A user's request to be alerted when the spending of an account holder reaches a percentage.
 */
@Entity
@Table(name = "spend_alert_subscriptions")
public class SpendAlertSubscription implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * A plain int with no mapping to named kinds here; the constructor stores whatever it is
     * given.
     */
    @Column(name = "subscription_type")
    private int subscriptionType;

    @Column(name = "data")
    private String data;

    @ManyToOne
    @JoinColumn(name = "tenant_id")
    private Tenant accountHolder;

    @ManyToOne
    @JoinColumn(name = "user_id")
    private User user;

    /**
     * Stored with up to 19 digits, 4 of them after the point; null until setPercentage is called.
     */
    @Column(name = "percentage", precision = 19, scale = 4)
    private BigDecimal percentage;

    public SpendAlertSubscription() {
    }

    public SpendAlertSubscription(int subscriptionType, String data, Tenant accountHolder, User user) {
        this.subscriptionType = subscriptionType;
        this.data = data;
        this.accountHolder = accountHolder;
        this.user = user;
    }

    @Override
    public Long getId() {
        return id;
    }

    public Tenant getAccountHolder() {
        return accountHolder;
    }

    public User getUser() {
        return user;
    }

    public BigDecimal getPercentage() {
        return percentage;
    }

    public void setPercentage(BigDecimal percentage) {
        this.percentage = percentage;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SpendAlertSubscription)) {
            return false;
        }
        SpendAlertSubscription other = (SpendAlertSubscription) obj;
        // BigDecimal.equals counts scale, so a percentage of 50 and one of 50.00 make two
        // subscriptions unequal.
        return subscriptionType == other.subscriptionType && Objects.equals(data, other.data)
                && Objects.equals(accountHolder, other.accountHolder) && Objects.equals(user, other.user)
                && Objects.equals(percentage, other.percentage);
    }

    @Override
    public int hashCode() {
        // Includes percentage, which setPercentage can change; set it before the subscription goes
        // into a hash set or is used as a map key.
        return Objects.hash(subscriptionType, data, percentage);
    }
}
