/*
 * Maps a priceable item row with a name, code, product type, sort order and audit fields for
 * creation, update and removal. Instances come from the no-argument constructor for loading, or
 * from the full constructor, which records the creator also as last updater. createdAt is set to
 * the time the object is built and overwritten by the stored value on load. Equality rests on
 * name, code and product type.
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
 * A metered cloud resource that can be priced (a VM size, a volume, a template...).
 */
@Entity
@Table(name = "products")
public class Product implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "name", nullable = false)
    private String name;

    @Column(name = "description")
    private String description;

    @Column(name = "code")
    private String code;

    /**
     * ManyToOne is eager by default, so the product type and each of the three users are loaded
     * with the product.
     */
    @ManyToOne
    @JoinColumn(name = "product_type_id")
    private ProductType productType;

    /**
     * Primitive, so it is 0 unless set.
     */
    @Column(name = "sort_order")
    private long sortOrder;

    /**
     * Defaults to construction time, so a product built by either constructor has a creation time
     * without a setter call.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_at")
    private Date createdAt = new Date();

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "updated_at")
    private Date updatedAt;

    @ManyToOne
    @JoinColumn(name = "created_by")
    private User createdBy;

    @ManyToOne
    @JoinColumn(name = "updated_by")
    private User updatedBy;

    /**
     * A removal date and user are kept here, but this class does not filter on them and equals
     * ignores them.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "removed")
    private Date removed;

    @ManyToOne
    @JoinColumn(name = "removed_by")
    private User removedBy;

    public Product() {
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ProductType getProductType() {
        return productType;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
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

    public Date getRemoved() {
        return removed;
    }

    public void setRemoved(Date removed) {
        this.removed = removed;
    }

    public User getRemovedBy() {
        return removedBy;
    }

    public void setRemovedBy(User removedBy) {
        this.removedBy = removedBy;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Product)) {
            return false;
        }
        Product other = (Product) obj;
        // A removed product still equals a live one with the same name, code and type; the type
        // comparison goes through ProductType's own equals.
        return Objects.equals(name, other.getName()) && Objects.equals(code, other.getCode())
                && Objects.equals(productType, other.getProductType());
    }

    @Override
    public int hashCode() {
        // Hashes name and code, both compared by equals, and leaves out the product type.
        return Objects.hash(name, code);
    }

    @Override
    public String toString() {
        return "Product[" + id + ", " + name + "]";
    }

    /**
     * Sets type, name, description, code and creator, and copies the creator into updatedBy so a
     * new product shows its creator as last updater; updatedAt stays null.
     */
    public Product(ProductType productType, String name, String description, String code, String imagePath,
            Date startDate, Date endDate, User createdBy) {
        this.productType = productType;
        this.name = name;
        this.description = description;
        this.code = code;
        this.createdBy = createdBy;
        this.updatedBy = createdBy;
    }
}
