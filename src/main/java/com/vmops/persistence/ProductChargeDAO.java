package com.vmops.persistence;

import com.vmops.model.ProductCharge;

/**
 * Data access to {@link ProductCharge}.
 */
public interface ProductChargeDAO extends GenericDAO<ProductCharge> {
}
