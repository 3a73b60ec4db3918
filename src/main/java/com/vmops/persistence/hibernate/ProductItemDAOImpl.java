package com.vmops.persistence.hibernate;

import org.springframework.stereotype.Repository;

import com.vmops.model.ProductItem;
import com.vmops.persistence.ProductItemDAO;

/**
 * Hibernate implementation of {@link ProductItemDAO}.
 */
@Repository
public class ProductItemDAOImpl extends GenericDAOImpl<ProductItem> implements ProductItemDAO {
}
