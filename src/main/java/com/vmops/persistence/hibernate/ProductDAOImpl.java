package com.vmops.persistence.hibernate;

import org.springframework.stereotype.Repository;

import com.vmops.model.Product;
import com.vmops.persistence.ProductDAO;

/**
 * Hibernate implementation of {@link ProductDAO}.
 */
@Repository
public class ProductDAOImpl extends GenericDAOImpl<Product> implements ProductDAO {
}
