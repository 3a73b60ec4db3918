package com.vmops.persistence;

import com.vmops.model.ProductCharge;

/**
 * Data access to {@link ProductCharge}.
 */
public interface ProductChargeDAO extends GenericDAO<ProductCharge> {

    java.util.List<ProductCharge> findAllDefaultProductCharges(com.vmops.model.Product product,
            java.util.List<com.vmops.model.CurrencyValue> currencies, java.util.Date date);
}
