/*
 * JPA entity describing a kind of tenant account and the flags that control its registration,
 * activation, billing and payment. Payment modes are kept as a single bit mask, and
 * getSupportedPaymentModes turns that mask into PaymentMode values. Per-currency credit limits
 * hang off it as a cascaded child list, with the child entity owning the join column. Identity is
 * by name alone, and clone produces an unsaved copy.
 */
package com.vmops.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A kind of tenant account (retail, corporate, trial...) with its registration and billing rules.
 */
@Entity
@Table(name = "account_types")
public class AccountType implements EntityBase, Cloneable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Required in the database, and it is also the sole key for equals and hashCode.
     */
    @Column(name = "name", nullable = false)
    private String name;

    @Column(name = "display_name")
    private String displayName;

    @Column(name = "description")
    private String description;

    @Column(name = "trial")
    private boolean trial;

    /**
     * Defaults to -1 for both constructors, and stays at -1 until setMaxUsers is called.
     */
    @Column(name = "max_users")
    private Long maxUsers = -1L;

    @Column(name = "self_registration_allowed")
    private boolean selfRegistrationAllowed;

    @Column(name = "manual_registration_allowed")
    private boolean manualRegistrationAllowed;

    @Column(name = "manual_activation")
    private boolean manualActivation;

    @Column(name = "notional_billing")
    private boolean notionalBilling;

    /**
     * A bit mask, read by getSupportedPaymentModes. Null means no mode is supported.
     */
    @Column(name = "payment_modes")
    private Long paymentModes;

    @Column(name = "auto_pay_required")
    private boolean autoPayRequired;

    @Column(name = "default_self_registered")
    private boolean defaultSelfRegistered;

    @Column(name = "default_registered")
    private boolean defaultRegistered;

    @Column(name = "payment_info_required")
    private boolean paymentInfoRequired;

    @Column(name = "pre_auth_required")
    private boolean preAuthRequired;

    @Column(name = "instant_invoicing")
    private boolean instantInvoicing;

    /**
     * Mapped by AccountTypeCreditExposure.accountType, so the child owns the foreign key. A child
     * added here must also have setAccountType(this) called, or its account_type_id is not
     * written. CascadeType.ALL makes persist, merge and remove of this type apply to every listed
     * exposure.
     */
    @OneToMany(mappedBy = "accountType", cascade = CascadeType.ALL)
    private List<AccountTypeCreditExposure> accountTypeCreditExposureList = new ArrayList<AccountTypeCreditExposure>();

    public AccountType() {
    }

    /**
     * Every flag not passed here stays false, paymentModes stays null and maxUsers stays -1.
     */
    public AccountType(String name, String displayName, String description, boolean trial) {
        this.name = name;
        this.displayName = displayName;
        this.description = description;
        this.trial = trial;
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isTrial() {
        return trial;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    public Long getMaxUsers() {
        return maxUsers;
    }

    public void setMaxUsers(Long maxUsers) {
        this.maxUsers = maxUsers;
    }

    public boolean isSelfRegistrationAllowed() {
        return selfRegistrationAllowed;
    }

    public void setSelfRegistrationAllowed(boolean selfRegistrationAllowed) {
        this.selfRegistrationAllowed = selfRegistrationAllowed;
    }

    public boolean isManualRegistrationAllowed() {
        return manualRegistrationAllowed;
    }

    public void setManualRegistrationAllowed(boolean manualRegistrationAllowed) {
        this.manualRegistrationAllowed = manualRegistrationAllowed;
    }

    public boolean isManualActivation() {
        return manualActivation;
    }

    public void setManualActivation(boolean manualActivation) {
        this.manualActivation = manualActivation;
    }

    public boolean isNotionalBilling() {
        return notionalBilling;
    }

    public void setNotionalBilling(boolean notionalBilling) {
        this.notionalBilling = notionalBilling;
    }

    public Long getPaymentModes() {
        return paymentModes;
    }

    public void setPaymentModes(Long paymentModes) {
        this.paymentModes = paymentModes;
    }

    /**
     * @return the payment modes whose masks are in {@link #getPaymentModes()}
     */
    public List<PaymentMode> getSupportedPaymentModes() {
        // Walks PaymentMode.values() in declaration order and keeps each mode whose mask shares a
        // set bit with paymentModes. For example, with paymentModes = 6 a mode with mask 4 is kept
        // (6 & 4 = 4) and one with mask 1 is dropped (6 & 1 = 0). A null mask yields an empty
        // list.
        List<PaymentMode> modes = new ArrayList<PaymentMode>();
        for (PaymentMode mode : PaymentMode.values()) {
            // The null check is inside the loop, so a null mask skips every mode rather than
            // throwing on unboxing.
            if (paymentModes != null && (paymentModes & mode.getMask()) != 0) {
                modes.add(mode);
            }
        }
        return modes;
    }

    public boolean isAutoPayRequired() {
        return autoPayRequired;
    }

    public void setAutoPayRequired(boolean autoPayRequired) {
        this.autoPayRequired = autoPayRequired;
    }

    public boolean isDefaultSelfRegistered() {
        return defaultSelfRegistered;
    }

    public void setDefaultSelfRegistered(boolean defaultSelfRegistered) {
        this.defaultSelfRegistered = defaultSelfRegistered;
    }

    public boolean isDefaultRegistered() {
        return defaultRegistered;
    }

    public void setDefaultRegistered(boolean defaultRegistered) {
        this.defaultRegistered = defaultRegistered;
    }

    public boolean isPaymentInfoRequired() {
        return paymentInfoRequired;
    }

    public void setPaymentInfoRequired(boolean paymentInfoRequired) {
        this.paymentInfoRequired = paymentInfoRequired;
    }

    public boolean isPreAuthRequired() {
        return preAuthRequired;
    }

    public void setPreAuthRequired(boolean preAuthRequired) {
        this.preAuthRequired = preAuthRequired;
    }

    public boolean isInstantInvoicing() {
        return instantInvoicing;
    }

    public void setInstantInvoicing(boolean instantInvoicing) {
        this.instantInvoicing = instantInvoicing;
    }

    /**
     * @return the live list of credit exposure limits per currency; changes cascade on save
     */
    public List<AccountTypeCreditExposure> getAccountTypeCreditExposureList() {
        return accountTypeCreditExposureList;
    }

    public void setAccountTypeCreditExposureList(List<AccountTypeCreditExposure> accountTypeCreditExposureList) {
        this.accountTypeCreditExposureList = accountTypeCreditExposureList;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccountType)) {
            return false;
        }
        // Compares only names, so two instances with different ids but the same name are equal,
        // and two unnamed instances are equal. Changing the name of an instance held in a
        // hash-based set breaks lookups for it.
        return Objects.equals(name, ((AccountType) obj).getName());
    }

    @Override
    public int hashCode() {
        // Built from the name alone to stay consistent with equals.
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return "AccountType[" + id + ", " + name + "]";
    }

    /**
     * A copy of this account type that is not saved yet.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the copy shares the same credit exposure list
        // object with this instance. Adding to or removing from one list changes the other.
        AccountType copy = (AccountType) super.clone();
        // Clearing the id makes JPA insert the copy as a new row instead of updating the original.
        copy.id = null;
        return copy;
    }
}
