/*
 * Maps one row of entitlements, which links a product to a product bundle with a count of included
 * units and a validity window. Each row also records who created and last updated it, and when.
 * Every field is written through a plain setter, and the window and unit count are stored as
 * given. Equality uses product, bundle, units and both dates and ignores the id and the audit
 * fields. Two rows for the same product, count and window with different authors are therefore
 * equal.
 */
package com.vmops.model;

import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The units of a product included in a product bundle over a period (-1 for unlimited). A null start date means
 * from the beginning, a null end date without end.
 */
@Entity
@Table(name = "entitlements")
public class Entitlement implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "product_id")
    private Product product;

    @ManyToOne
    @JoinColumn(name = "product_bundle_id")
    private ProductBundle productBundle;

    /**
     * This is a primitive int, so an entitlement whose count was never set reads as 0 units rather
     * than null.
     */
    @Column(name = "included_units")
    private int includedUnits;

    /**
     * Start and end are stored as timestamps, so they carry a time of day as well as a date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "start_date")
    private Date startDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "end_date")
    private Date endDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_at")
    private Date createdAt;

    @ManyToOne
    @JoinColumn(name = "created_by")
    private User createdBy;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "updated_at")
    private Date updatedAt;

    @ManyToOne
    @JoinColumn(name = "updated_by")
    private User updatedBy;

    @Override
    public Long getId() {
        return id;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public ProductBundle getProductBundle() {
        return productBundle;
    }

    public void setProductBundle(ProductBundle productBundle) {
        this.productBundle = productBundle;
    }

    public int getIncludedUnits() {
        return includedUnits;
    }

    public void setIncludedUnits(int includedUnits) {
        this.includedUnits = includedUnits;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public User getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(User updatedBy) {
        this.updatedBy = updatedBy;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Entitlement)) {
            return false;
        }
        Entitlement other = (Entitlement) obj;
        // Compares units as ints and the dates with Date.equals, which matches on the millisecond
        // value. A null date on both sides counts as equal, so two entitlements with no end date
        // and the same other fields match.
        return Objects.equals(product, other.getProduct()) && Objects.equals(productBundle, other.getProductBundle())
                && includedUnits == other.getIncludedUnits() && Objects.equals(startDate, other.getStartDate())
                && Objects.equals(endDate, other.getEndDate());
    }

    @Override
    public int hashCode() {
        // Replaces each Date with its millisecond count before hashing and keeps null as null. Two
        // end dates at the same instant give the same number, so equal entitlements hash alike.
        return Objects.hash(product, productBundle, includedUnits, startDate == null ? null : startDate.getTime(),
                endDate == null ? null : endDate.getTime());
    }

    @Override
    public String toString() {
        // Shows only the id and the unit count, not the product or the dates.
        return "Entitlement[id=" + id + ", includedUnits=" + includedUnits + "]";
    }
}
