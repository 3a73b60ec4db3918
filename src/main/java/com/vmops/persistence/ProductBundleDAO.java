package com.vmops.persistence;

import com.vmops.model.ProductBundle;

/**
 * Data access to {@link ProductBundle}.
 */
public interface ProductBundleDAO extends GenericDAO<ProductBundle> {
}
