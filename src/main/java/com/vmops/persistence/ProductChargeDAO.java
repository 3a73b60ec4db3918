package com.vmops.persistence;

import java.util.Date;
import java.util.List;

import com.vmops.model.CurrencyValue;
import com.vmops.model.Product;
import com.vmops.model.ProductCharge;

/**
 * Data access to {@link ProductCharge}.
 */
public interface ProductChargeDAO extends GenericDAO<ProductCharge> {

    /**
     * @return the product's default charges (no catalog) in the given currencies
     */
    List<ProductCharge> findAllDefaultProductCharges(Product product, List<CurrencyValue> currencies, Date date);
}
