/*
 * Maps a row of catalog_product_bundles that joins a Catalog to a ProductBundle, with an optional
 * start date and the creation time and user. Each catalog holds these rows in a Set, so equality
 * (catalog and product bundle) and hashing (product bundle only) decide which entries are
 * duplicates.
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
 * The offer of a product bundle in a catalog, from a start date.
 */
@Entity
@Table(name = "catalog_product_bundles")
public class CatalogProductBundle implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * With nullable=false, both this reference and productBundle must be set before the row is
     * saved.
     */
    @ManyToOne
    @JoinColumn(name = "catalog_id", nullable = false)
    private Catalog catalog;

    @ManyToOne
    @JoinColumn(name = "product_bundle_id", nullable = false)
    private ProductBundle productBundle;

    /**
     * Null until setStartDate is called; the constructor does not set it.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "start_date")
    private Date startDate;

    /**
     * Set to the moment the object is built; a loaded row replaces it with the stored value.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_at")
    private Date createdAt = new Date();

    @ManyToOne
    @JoinColumn(name = "created_by")
    private User createdBy;

    public CatalogProductBundle() {
    }

    /**
     * The constructor sets neither the start date nor the id.
     */
    public CatalogProductBundle(Catalog catalog, ProductBundle productBundle, User createdBy) {
        this.catalog = catalog;
        this.productBundle = productBundle;
        this.createdBy = createdBy;
    }

    @Override
    public Long getId() {
        return id;
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public void setCatalog(Catalog catalog) {
        this.catalog = catalog;
    }

    public ProductBundle getProductBundle() {
        return productBundle;
    }

    public void setProductBundle(ProductBundle productBundle) {
        this.productBundle = productBundle;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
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

    /**
     * The same product bundle in the same catalog is a duplicate, whatever its dates or creator.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CatalogProductBundle)) {
            return false;
        }
        CatalogProductBundle other = (CatalogProductBundle) obj;
        return Objects.equals(catalog, other.getCatalog()) && Objects.equals(productBundle, other.getProductBundle());
    }

    /**
     * Hashes only the product bundle. Equal entries always share it, and entries for one bundle in
     * different catalogs land in the same bucket but still differ by equals.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(productBundle);
    }

    /**
     * Appends the product bundle's own toString output.
     */
    @Override
    public String toString() {
        return "CatalogProductBundle[" + id + ", " + productBundle + "]";
    }
}
