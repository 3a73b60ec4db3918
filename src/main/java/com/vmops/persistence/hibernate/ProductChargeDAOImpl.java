package com.vmops.persistence.hibernate;

import org.springframework.stereotype.Repository;

import com.vmops.model.ProductCharge;
import com.vmops.persistence.ProductChargeDAO;

/**
 * Hibernate implementation of {@link ProductChargeDAO}.
 */
@Repository
public class ProductChargeDAOImpl extends GenericDAOImpl<ProductCharge> implements ProductChargeDAO {
}
