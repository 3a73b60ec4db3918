package com.vmops.model;

import java.util.Date;
import java.util.Objects;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.Generated;
import org.hibernate.annotations.GenerationTime;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * A customer account of the portal: it has an account id, an account type, an owner, a currency and users.
 * The account id and, once saved, the currency cannot be changed.
 */
@Entity
@Table(name = "tenants")
public class Tenant implements EntityBase, Customizable {

    private static final long serialVersionUID = 1L;

    /**
     * Life-cycle state of a tenant.
     */
    public enum State {
        NEW, ACTIVE, LOCKED, SUSPENDED, TERMINATED
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "source_channel_id")
    private Channel sourceChannel;

    @NotEmpty
    @Column(name = "name", nullable = false)
    private String name;

    @Column(name = "account_id", unique = true)
    private String accountId;

    @Column(name = "domain_id")
    private String domainId;

    @Column(name = "param", nullable = false)
    private String param = UUID.randomUUID().toString();

    @Enumerated(EnumType.STRING)
    @Column(name = "state", nullable = false)
    private State state = State.NEW;

    @NotNull
    @ManyToOne
    @JoinColumn(name = "account_type_id")
    private AccountType accountType;

    @ManyToOne
    @JoinColumn(name = "owner_id", nullable = false)
    private User owner;

    @ManyToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "address_id")
    private Address address;

    @Column(name = "sync_billing_address")
    private boolean syncBillingAddress;

    @ManyToOne
    @JoinColumn(name = "currency_id")
    private CurrencyValue currency;

    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "cloud_account_id")
    private CloudAccount cloudAccount;

    @Column(name = "billing_id")
    private String billingId;

    @Column(name = "payment_alerts_counter", nullable = false)
    private int paymentAlertsCounter;

    @OneToOne(mappedBy = "tenant")
    private TenantExtraInformation tenantExtraInformation;

    @Column(name = "legal_entity")
    private String legalEntity;

    @Column(name = "sfdc_id")
    private String sfdcId;

    @OneToOne(mappedBy = "tenant")
    private DepositRecord deposit;

    @OneToOne(mappedBy = "tenant")
    private TrialAccount trialAccount;

    @ManyToOne
    @JoinColumn(name = "removed_by")
    private User removedBy;

    @ManyToOne
    @JoinColumn(name = "created_by", nullable = false)
    private User createdBy;

    @ManyToOne
    @JoinColumn(name = "updated_by")
    private User updatedBy;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_at", nullable = false)
    private Date createdAt = new Date();

    /** Stamped by the database on insert and on every update. */
    @Generated(GenerationTime.ALWAYS)
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "updated_at", insertable = false, updatable = false)
    private Date updatedAt;

    public Tenant() {
    }

    public Tenant(String name, AccountType accountType, User owner, Address address, boolean syncBillingAddress,
            CurrencyValue currency, User createdBy) {
        this.name = name;
        this.accountType = accountType;
        this.owner = owner;
        this.address = address;
        this.syncBillingAddress = syncBillingAddress;
        this.currency = currency;
        this.createdBy = createdBy;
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

    public String getAccountId() {
        return accountId;
    }

    /**
     * @throws IllegalArgumentException when the tenant already has another account id
     */
    public void setAccountId(String accountId) {
        if (this.accountId != null && !this.accountId.equals(accountId)) {
            throw new IllegalArgumentException("The account id of tenant " + this.accountId + " cannot change");
        }
        this.accountId = accountId;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getParam() {
        return param;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public Address getAddress() {
        return address;
    }

    public boolean isSyncBillingAddress() {
        return syncBillingAddress;
    }

    public CurrencyValue getCurrency() {
        return currency;
    }

    /**
     * @throws IllegalArgumentException when the tenant is saved and has another currency
     */
    public void setCurrency(CurrencyValue currency) {
        if (id != null && this.currency != null && !this.currency.equals(currency)) {
            throw new IllegalArgumentException("The currency of tenant " + accountId + " cannot change");
        }
        this.currency = currency;
    }

    public CloudAccount getCloudAccount() {
        return cloudAccount;
    }

    public void setCloudAccount(CloudAccount cloudAccount) {
        this.cloudAccount = cloudAccount;
    }

    public String getBillingId() {
        return billingId;
    }

    public void setBillingId(String billingId) {
        this.billingId = billingId;
    }

    public int getPaymentAlertsCounter() {
        return paymentAlertsCounter;
    }

    public void setPaymentAlertsCounter(int paymentAlertsCounter) {
        this.paymentAlertsCounter = paymentAlertsCounter;
    }

    /**
     * @return the catalog of the channel the tenant came from, or null
     */
    public Catalog getCatalog() {
        return sourceChannel == null ? null : sourceChannel.getCatalog();
    }

    public TenantExtraInformation getTenantExtraInformation() {
        return tenantExtraInformation;
    }

    public String getLegalEntity() {
        return legalEntity;
    }

    public void setLegalEntity(String legalEntity) {
        this.legalEntity = legalEntity;
    }

    public String getSfdcId() {
        return sfdcId;
    }

    public void setSfdcId(String sfdcId) {
        this.sfdcId = sfdcId;
    }

    public DepositRecord getDeposit() {
        return deposit;
    }

    public void setDeposit(DepositRecord deposit) {
        this.deposit = deposit;
    }

    public TrialAccount getTrialAccount() {
        return trialAccount;
    }

    public void setTrialAccount(TrialAccount trialAccount) {
        this.trialAccount = trialAccount;
    }

    public User getRemovedBy() {
        return removedBy;
    }

    public void setRemovedBy(User removedBy) {
        this.removedBy = removedBy;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public User getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(User updatedBy) {
        this.updatedBy = updatedBy;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Tenant)) {
            return false;
        }
        Tenant other = (Tenant) obj;
        return Objects.equals(getAccountId(), other.getAccountId()) && Objects.equals(getName(), other.getName());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getAccountId());
    }

    @Override
    public String toString() {
        return "Tenant[" + accountId + ", " + name + "]";
    }

    public Channel getSourceChannel() {
        return sourceChannel;
    }

    public void setSourceChannel(Channel sourceChannel) {
        this.sourceChannel = sourceChannel;
    }
}
