/*
 * Persists a rate card in rate_cards: lazy links to its product bundle and charge type, a
 * description, a start date, its components in id order, and audit users and timestamps. The
 * components list is the inverse side of the mapping, so each component's rateCard field decides
 * the link in the database. Equality compares the bundle, description, charge type, start instant
 * and both users, while the hash mixes the bundle, description and start date in seconds.
 */
package com.vmops.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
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

import org.apache.commons.lang.ObjectUtils;

/**
 * The price structure of a product bundle from a start date: its components and how often they recur.
 */
@Entity
@Table(name = "rate_cards")
public class RateCard implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "product_bundle_id")
    private ProductBundle productBundle;

    @Column(name = "description")
    private String description;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "charge_type_id")
    private ChargeRecurrenceFrequency chargeType;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "start_date")
    private Date startDate;

    /**
     * No cascade and mappedBy: adding a component here neither saves it nor links it; the
     * component must point at this card and be saved itself. Loaded in ascending id order.
     */
    @OneToMany(mappedBy = "rateCard")
    @OrderBy("id")
    private List<RateCardComponent> rateCardComponents = new ArrayList<RateCardComponent>();

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "created_by")
    private User createdBy;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "updated_by")
    private User updatedBy;

    /**
     * Both timestamps default to construction time and a loaded card takes the stored values;
     * nothing here refreshes updatedAt when other fields change, so callers set it.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_at")
    private Date createdAt = new Date();

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "updated_at")
    private Date updatedAt = new Date();

    public RateCard() {
    }

    /**
     * Components start empty; both timestamps come from the field initializers.
     */
    public RateCard(ProductBundle productBundle, String description, ChargeRecurrenceFrequency chargeType,
            Date startDate, User createdBy, User updatedBy) {
        this.productBundle = productBundle;
        this.description = description;
        this.chargeType = chargeType;
        this.startDate = startDate;
        this.createdBy = createdBy;
        this.updatedBy = updatedBy;
    }

    @Override
    public Long getId() {
        return id;
    }

    public ProductBundle getProductBundle() {
        return productBundle;
    }

    public void setProductBundle(ProductBundle productBundle) {
        this.productBundle = productBundle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ChargeRecurrenceFrequency getChargeType() {
        return chargeType;
    }

    public void setChargeType(ChargeRecurrenceFrequency chargeType) {
        this.chargeType = chargeType;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * Returns the live list, not a copy, so callers share and can alter the loaded collection.
     */
    public List<RateCardComponent> getRateCardComponents() {
        return rateCardComponents;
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
        if (!(obj instanceof RateCard)) {
            return false;
        }
        RateCard other = (RateCard) obj;
        // Start dates go through sameTime so that Date and Timestamp values at the same
        // millisecond compare equal; the id and timestamps are ignored.
        return ObjectUtils.equals(getProductBundle(), other.getProductBundle())
                && ObjectUtils.equals(getDescription(), other.getDescription())
                && ObjectUtils.equals(getChargeType(), other.getChargeType())
                && sameTime(getStartDate(), other.getStartDate())
                && ObjectUtils.equals(getCreatedBy(), other.getCreatedBy())
                && ObjectUtils.equals(getUpdatedBy(), other.getUpdatedBy());
    }

    private static boolean sameTime(Date a, Date b) {
        // Both null is a match, one null is not; otherwise epoch milliseconds must agree.
        return a == null ? b == null : b != null && a.getTime() == b.getTime();
    }

    @Override
    public int hashCode() {
        // Uses only fields equals also compares, so equal cards hash alike. Example: a null bundle
        // and description give 0 and 0, and a start of 90,000 ms adds 90 whole seconds, for a hash
        // of 90.
        int result = ObjectUtils.hashCode(getProductBundle());
        result = 31 * result + ObjectUtils.hashCode(getDescription());
        // Dividing by 1000 lets start times within the same second share a hash; equals still
        // tells them apart by the exact millisecond.
        result = 31 * result + (getStartDate() == null ? 0 : (int) (getStartDate().getTime() / 1000));
        return result;
    }

    @Override
    public String toString() {
        // Prints the start date with Date.toString, in the JVM's default time zone.
        return "RateCard[id=" + id + ", description=" + description + ", startDate=" + startDate + "]";
    }
}
