package com.vmops.persistence.hibernate;

import org.springframework.stereotype.Repository;

import com.vmops.model.ProductBundle;
import com.vmops.persistence.ProductBundleDAO;

/**
 * Hibernate implementation of {@link ProductBundleDAO}.
 */
@Repository
public class ProductBundleDAOImpl extends GenericDAOImpl<ProductBundle> implements ProductBundleDAO {
}
