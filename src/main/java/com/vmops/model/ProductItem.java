/*
 * Persists one link in product_items between a product and an item id string; an item is
 * identified by that pair, so equals and hashCode ignore the database id.
 */
package com.vmops.model;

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
 * Ties a product to the cloud platform item it stands for, such as a template uuid; "-1" matches any item.
 */
@Entity
@Table(name = "product_items")
public class ProductItem implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Required, and no setter exists, so the product is fixed once the item is built or loaded.
     */
    @ManyToOne
    @JoinColumn(name = "product_id", nullable = false)
    private Product product;

    /**
     * Also required; unlike the product it can be changed through setItemId, which changes the
     * item's hash, so change it only while the item is outside any hash-based collection.
     */
    @Column(name = "item_id", nullable = false)
    private String itemId;

    public ProductItem() {
    }

    public ProductItem(Product product, String itemId) {
        this.product = product;
        this.itemId = itemId;
    }

    @Override
    public Long getId() {
        return id;
    }

    public Product getProduct() {
        return product;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProductItem)) {
            return false;
        }
        ProductItem other = (ProductItem) obj;
        return Objects.equals(product, other.getProduct()) && Objects.equals(itemId, other.getItemId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(product, itemId);
    }
}
