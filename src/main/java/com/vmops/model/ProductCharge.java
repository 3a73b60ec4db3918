/*
 * Persists one price for a product in one currency in product_charges, optionally tied to a
 * catalog and valid from a start date until an optional end date, with a revision id and audit
 * users. Equality combines the product, currency, catalog, revision id and start instant, while
 * the hash uses only the product, currency and revision id, a subset that keeps equal charges
 * hashing alike.
 */
package com.vmops.model;

import java.math.BigDecimal;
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
 * The price of a product in one currency, for a catalog (null: the default price), from a start date.
 */
@Entity
@Table(name = "product_charges")
public class ProductCharge implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Product and currency are required columns; the catalog may be null.
     */
    @ManyToOne
    @JoinColumn(name = "product_id", nullable = false)
    private Product product;

    @ManyToOne
    @JoinColumn(name = "currency_id", nullable = false)
    private CurrencyValue currencyValue;

    @ManyToOne
    @JoinColumn(name = "catalog_id")
    private Catalog catalog;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "start_date")
    private Date startDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "end_date")
    private Date endDate;

    /**
     * Up to 20 digits in all, four of them after the decimal point, so at most 16 before it.
     */
    @Column(name = "price", precision = 20, scale = 4)
    private BigDecimal price;

    @Column(name = "revision_id")
    private Long revisionId;

    /**
     * Set to the time the object is built; a charge loaded from the database takes the stored
     * value instead.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_at")
    private Date createdAt = new Date();

    @ManyToOne
    @JoinColumn(name = "created_by")
    private User createdBy;

    @ManyToOne
    @JoinColumn(name = "updated_by")
    private User updatedBy;

    public ProductCharge() {
    }

    /**
     * The end date and revision id are left null; the creation time comes from the field
     * initializer.
     */
    public ProductCharge(Product product, CurrencyValue currencyValue, Catalog catalog, Date startDate,
            BigDecimal price, User createdBy, User updatedBy) {
        this.product = product;
        this.currencyValue = currencyValue;
        this.catalog = catalog;
        this.startDate = startDate;
        this.price = price;
        this.createdBy = createdBy;
        this.updatedBy = updatedBy;
    }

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

    public CurrencyValue getCurrencyValue() {
        return currencyValue;
    }

    public void setCurrencyValue(CurrencyValue currencyValue) {
        this.currencyValue = currencyValue;
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public void setCatalog(Catalog catalog) {
        this.catalog = catalog;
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

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public Long getRevisionId() {
        return revisionId;
    }

    public void setRevisionId(Long revisionId) {
        this.revisionId = revisionId;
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
        if (!(obj instanceof ProductCharge)) {
            return false;
        }
        ProductCharge other = (ProductCharge) obj;
        // Price and end date play no part, so two charges differing only in price are equal. Start
        // dates are compared as epoch milliseconds through time(), so a java.sql.Timestamp that a
        // provider may load and a java.util.Date at the same instant still match.
        return Objects.equals(product, other.getProduct()) && Objects.equals(currencyValue, other.getCurrencyValue())
                && Objects.equals(catalog, other.getCatalog()) && Objects.equals(revisionId, other.getRevisionId())
                && Objects.equals(time(startDate), time(other.getStartDate()));
    }

    @Override
    public int hashCode() {
        // Catalog and start date are left out, so charges differing only in those collide in a
        // hash set but remain unequal.
        return Objects.hash(product, currencyValue, revisionId);
    }

    /**
     * Maps a null date to null instead of dereferencing it, so two charges without a start date
     * compare equal on that field.
     */
    private static Long time(Date date) {
        return date == null ? null : date.getTime();
    }

    @Override
    public String toString() {
        // Includes the product's and currency's own toString output.
        return "ProductCharge[" + id + ", " + product + ", " + currencyValue + ", " + price + "]";
    }
}
