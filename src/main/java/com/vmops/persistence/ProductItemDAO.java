package com.vmops.persistence;

import com.vmops.model.ProductItem;

/**
 * Data access for {@link ProductItem}.
 */
public interface ProductItemDAO extends GenericDAO<ProductItem> {
}
