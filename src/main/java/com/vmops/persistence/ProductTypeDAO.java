/*
 * Adds queries for product types to GenericDAO: by the dynamic flag, by base type or by name.
 */
package com.vmops.persistence;

import java.util.List;

import com.vmops.model.ProductType;

/**
 * Data access for {@link ProductType}.
 */
public interface ProductTypeDAO extends GenericDAO<ProductType> {

    List<ProductType> findByDynamic(boolean dynamic);

    List<ProductType> findByBaseType(ProductType.BaseType baseType);

    ProductType findByName(String name);
}
