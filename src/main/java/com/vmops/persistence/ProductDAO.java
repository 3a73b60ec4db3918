package com.vmops.persistence;

import com.vmops.model.Product;

/**
 * Data access to {@link Product}.
 */
public interface ProductDAO extends GenericDAO<Product> {
}
