/*
 * Models a subscription row with its tenant, user, bundle, quantity, term, renewal flag, state and
 * dates, plus links to the subscription it derives from and to its CloudStack mappings. The full
 * constructor starts it ACTIVE with the anniversary equal to the activation date, while the
 * no-argument one leaves the state and those dates for JPA to fill. getVmId reads the mapping
 * list, whose owning side is the mapping entity, to report the current VM, and the utility charges
 * are held in memory only.
 */
package com.vmops.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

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
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * A tenant user's subscription to a product bundle, from its activation until its termination. Equality is by
 * id: two subscriptions are the same when they are the same row.
 */
@Entity
@Table(name = "subscriptions")
public class Subscription implements EntityBase {

    private static final long serialVersionUID = 1L;

    /**
     * Life cycle of a subscription.
     */
    public enum State {
        /**
         * Stored by name, so renaming a constant breaks existing rows.
         */
        ACTIVE, EXPIRED
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * A random UUID is drawn for each new object and replaced by the stored value when a row is
     * loaded; updates never rewrite the column.
     */
    @Column(name = "uuid", nullable = false, updatable = false)
    private String uuid = UUID.randomUUID().toString();

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tenant_id")
    private Tenant tenant;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "user_id")
    private User user;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "product_bundle_id")
    private ProductBundle productBundle;

    /**
     * quantity and term are primitives, so a subscription built with the no-argument constructor
     * has 0 for both until they are set.
     */
    @Column(name = "quantity")
    private int quantity;

    @Column(name = "term")
    private int term;

    @Column(name = "auto_renew")
    private boolean autoRenew;

    @Enumerated(EnumType.STRING)
    @Column(name = "state")
    private State state;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "activation_date")
    private Date activationDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "termination_date")
    private Date terminationDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "anniversary_date")
    private Date anniversaryDate;

    /**
     * Self-reference to another subscription row; null when the column is empty.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "derived_from")
    private Subscription derivedFrom;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "created_by")
    private User createdBy;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "updated_by")
    private User updatedBy;

    /**
     * createdAt and updatedAt start at construction time and are overwritten with the stored
     * values when a row is loaded.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_at")
    private Date createdAt = new Date();

    /**
     * Stored with up to 19 digits, 4 of them after the point.
     */
    @Column(name = "pre_auth_amount", precision = 19, scale = 4)
    private BigDecimal preAuthAmount;

    @OneToMany(mappedBy = "subscription")
    @OrderBy("id")
    private List<SubscriptionCloudstackIdMap> subscriptionCloudstackMappings =
            new ArrayList<SubscriptionCloudstackIdMap>();

    /**
     * Current charges of the products the subscription may use; only filled on request, null otherwise.
     */
    @Transient
    private List<ProductCharge> utilityCharges;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "updated_at")
    private Date updatedAt = new Date();

    public Subscription() {
    }

    /**
     * An active subscription of the tenant to the bundle, activated at activationDate.
     */
    public Subscription(ProductBundle productBundle, int quantity, int term, boolean autoRenew, Tenant tenant,
            Date activationDate, User createdBy) {
        this.productBundle = productBundle;
        this.quantity = quantity;
        this.term = term;
        this.autoRenew = autoRenew;
        this.tenant = tenant;
        this.activationDate = activationDate;
        // A new subscription's first anniversary is its activation date.
        this.anniversaryDate = activationDate;
        this.createdBy = createdBy;
        // The creator is also recorded as the last updater.
        this.updatedBy = createdBy;
        this.state = State.ACTIVE;
    }

    @Override
    public Long getId() {
        return id;
    }

    /**
     * Setting the id changes equals and hashCode, so do it before the object is placed in any
     * hash-based collection.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * @return the public key of the subscription, its uuid
     */
    public String getParam() {
        // Returns the same value as getUuid.
        return uuid;
    }

    /**
     * @return the CloudStack resource (VM) of the newest mapping that has one, or null
     */
    public String getVmId() {
        String vmId = null;
        // Scans all mappings, inactive ones too, and keeps the last non-null resource id; with
        // mappings of ids 3, 7 and 9 holding vm-a, null and vm-b, the result is vm-b, and with no
        // resource id at all it is null.
        for (SubscriptionCloudstackIdMap mapping : subscriptionCloudstackMappings) {
            if (mapping.getCloudstackResourceId() != null) {
                vmId = mapping.getCloudstackResourceId();
            }
        }
        return vmId;
    }

    public List<SubscriptionCloudstackIdMap> getSubscriptionCloudstackMappings() {
        return subscriptionCloudstackMappings;
    }

    public List<ProductCharge> getUtilityCharges() {
        return utilityCharges;
    }

    public void setUtilityCharges(List<ProductCharge> utilityCharges) {
        this.utilityCharges = utilityCharges;
    }

    public BigDecimal getPreAuthAmount() {
        return preAuthAmount;
    }

    public void setPreAuthAmount(BigDecimal preAuthAmount) {
        this.preAuthAmount = preAuthAmount;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public void setTenant(Tenant tenant) {
        this.tenant = tenant;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ProductBundle getProductBundle() {
        return productBundle;
    }

    public void setProductBundle(ProductBundle productBundle) {
        this.productBundle = productBundle;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public Date getActivationDate() {
        return activationDate;
    }

    public void setActivationDate(Date activationDate) {
        this.activationDate = activationDate;
    }

    public Date getTerminationDate() {
        return terminationDate;
    }

    public void setTerminationDate(Date terminationDate) {
        this.terminationDate = terminationDate;
    }

    public Date getAnniversaryDate() {
        return anniversaryDate;
    }

    public void setAnniversaryDate(Date anniversaryDate) {
        this.anniversaryDate = anniversaryDate;
    }

    public Subscription getDerivedFrom() {
        return derivedFrom;
    }

    public void setDerivedFrom(Subscription derivedFrom) {
        this.derivedFrom = derivedFrom;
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

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Subscription)) {
            return false;
        }
        Long otherId = ((Subscription) obj).getId();
        // Unsaved subscriptions (null id) equal only themselves, through the identity check.
        return getId() != null && getId().equals(otherId);
    }

    @Override
    public int hashCode() {
        // Every unsaved subscription hashes to 0 and the hash changes once an id is set, so add a
        // subscription to hash sets only after it is saved.
        return getId() == null ? 0 : getId().hashCode();
    }

    @Override
    public String toString() {
        return "Subscription[id=" + id + ", uuid=" + uuid + ", state=" + state + "]";
    }
}
