/*
 * Persists a sellable bundle in the product_bundles table: its display fields (name, description,
 * image path, code, sort order), lazy links to a rate card and a product type, and who created or
 * last changed it and when. Identity rests on the name and code, not the database id, so equals
 * and hashCode give the same answer before and after the row is saved.
 */
package com.vmops.model;

import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A sellable package of products, offered in catalogs.
 */
@Entity
@Table(name = "product_bundles")
public class ProductBundle implements EntityBase {

    private static final long serialVersionUID = 1L;

    /**
     * Assigned by the database's identity column on insert, so it stays null on a new bundle until
     * the persistence provider saves it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Lazy: the rate card and product type may be loaded only when first read, which needs an open
     * persistence context.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "rate_card_id")
    private RateCard rateCard;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "product_type_id")
    private ProductType productType;

    /**
     * Declared non-null in the column, so a bundle needs a name before it is saved.
     */
    @Column(name = "name", nullable = false)
    private String name;

    @Column(name = "description")
    private String description;

    @Column(name = "image_path")
    private String imagePath;

    @Column(name = "code")
    private String code;

    /**
     * A primitive, so it reads 0 until set.
     */
    @Column(name = "sort_order")
    private long sortOrder;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_at")
    private Date createdAt;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "updated_at")
    private Date updatedAt;

    /**
     * Unlike the two links above, the creator and last updater are loaded eagerly with the bundle.
     */
    @ManyToOne
    @JoinColumn(name = "created_by")
    private User createdBy;

    @ManyToOne
    @JoinColumn(name = "updated_by")
    private User updatedBy;

    public ProductBundle() {
    }

    /**
     * Leaves the code, sort order, rate card, product type and updater unset.
     */
    public ProductBundle(String name, String description, String imagePath, Date createdAt, Date updatedAt,
            User createdBy) {
        this.name = name;
        this.description = description;
        this.imagePath = imagePath;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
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
        if (!(obj instanceof ProductBundle)) {
            return false;
        }
        ProductBundle other = (ProductBundle) obj;
        // Two bundles are equal when both name and code match, nulls included: ("Gold", null)
        // equals another ("Gold", null) whatever their ids, descriptions or rate cards.
        return Objects.equals(name, other.getName()) && Objects.equals(code, other.getCode());
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal bundles share a hash.
        return Objects.hash(name, code);
    }

    @Override
    public String toString() {
        // Shows "null" as the id for a bundle not yet saved.
        return "ProductBundle[" + id + ", " + name + "]";
    }

    public RateCard getRateCard() {
        return rateCard;
    }

    public void setRateCard(RateCard rateCard) {
        this.rateCard = rateCard;
    }

    public ProductType getProductType() {
        return productType;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }
}
