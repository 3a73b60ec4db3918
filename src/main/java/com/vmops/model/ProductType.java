/*
 * Persists a product type in product_types with a name, a non-null dynamic flag and an optional
 * base type, and offers checks for three of the base types. Equality uses the name and dynamic
 * flag; the hash uses the name alone, which stays consistent because equal types always share a
 * name.
 */
package com.vmops.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.commons.lang.ObjectUtils;

/**
 * The type of a product (running VM, template group, storage...); dynamic types get their products from the cloud.
 */
@Entity
@Table(name = "product_types")
public class ProductType implements EntityBase {

    private static final long serialVersionUID = 1L;

    /**
     * What the products of a type are based on.
     */
    public enum BaseType {
        TEMPLATE_BASED, HYPERVISOR_BASED, ISO_BASED, SO_BASED
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "name", nullable = false)
    private String name;

    @Column(name = "is_dynamic", nullable = false)
    private Boolean dynamic;

    /**
     * Stored as the constant's name, so renaming a constant breaks rows that hold the old name,
     * while reordering constants is harmless.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "base_type")
    private BaseType baseType;

    public ProductType() {
    }

    /**
     * Leaves the base type null, so all three is...Based checks return false until setBaseType is
     * called.
     */
    public ProductType(String name, Boolean dynamic) {
        this.name = name;
        this.dynamic = dynamic;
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

    public Boolean getDynamic() {
        return dynamic;
    }

    public void setDynamic(Boolean dynamic) {
        this.dynamic = dynamic;
    }

    public BaseType getBaseType() {
        return baseType;
    }

    public void setBaseType(BaseType baseType) {
        this.baseType = baseType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProductType)) {
            return false;
        }
        ProductType other = (ProductType) obj;
        // Two types named alike but differing in the dynamic flag are unequal yet share a hash.
        return ObjectUtils.equals(getName(), other.getName()) && ObjectUtils.equals(getDynamic(), other.getDynamic());
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCode(getName());
    }

    @Override
    public String toString() {
        return "ProductType[name=" + name + ", dynamic=" + dynamic + ", baseType=" + baseType + "]";
    }

    /**
     * Identity comparison works for enum constants and gives false for a null base type.
     */
    public boolean isTemplateBased() {
        return baseType == BaseType.TEMPLATE_BASED;
    }

    public boolean isIsoBased() {
        return baseType == BaseType.ISO_BASED;
    }

    public boolean isSoBased() {
        return baseType == BaseType.SO_BASED;
    }
}
