/*
 * Maps a row tying a product to a usage attribute (currently only CTAG) and the value that
 * attribute must hold. There are no setters or constructor, so instances are filled only by
 * loading from the database. Equality compares all three fields.
 */
package com.vmops.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.apache.commons.lang.ObjectUtils;

/**
 * How usage records are matched to a product: a usage attribute (the discriminator) and the value it must have.
 */
@Entity
@Table(name = "mediation_strategy_params")
public class MediationStrategyParams implements EntityBase {

    private static final long serialVersionUID = 1L;

    /**
     * The usage attribute a product is recognised by.
     */
    public enum TargetDescriminatorIdentifier {
        CTAG
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * A ManyToOne defaults to eager loading, so the product arrives with the row; the column may
     * not be null.
     */
    @ManyToOne
    @JoinColumn(name = "product_id", nullable = false)
    private Product product;

    /**
     * Stored as the constant name, so renaming CTAG would stop existing rows from matching.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "target_discriminator", nullable = false)
    private TargetDescriminatorIdentifier targetDescriminatorIdentifier;

    @Column(name = "discriminator_value")
    private String discriminatorValue;

    @Override
    public Long getId() {
        return id;
    }

    public Product getProduct() {
        return product;
    }

    public TargetDescriminatorIdentifier getTargetDescriminatorIdentifier() {
        return targetDescriminatorIdentifier;
    }

    public String getDiscriminatorValue() {
        return discriminatorValue;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediationStrategyParams)) {
            return false;
        }
        MediationStrategyParams other = (MediationStrategyParams) obj;
        // Fields of the other object are read directly. Product equality goes through
        // Product.equals, which compares name, code and product type.
        return ObjectUtils.equals(product, other.product)
                && ObjectUtils.equals(targetDescriminatorIdentifier, other.targetDescriminatorIdentifier)
                && ObjectUtils.equals(discriminatorValue, other.discriminatorValue);
    }

    @Override
    public int hashCode() {
        // Hashes only the discriminator value; rows with a null value all hash to 0.
        return ObjectUtils.hashCode(discriminatorValue);
    }
}
