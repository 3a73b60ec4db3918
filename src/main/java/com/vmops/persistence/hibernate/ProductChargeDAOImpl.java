/*
 * Fetches a product's charges that have no catalog, for a set of currencies, with one HQL query.
 */
package com.vmops.persistence.hibernate;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

import com.vmops.model.CurrencyValue;
import com.vmops.model.Product;
import com.vmops.model.ProductCharge;
import com.vmops.persistence.ProductChargeDAO;

/**
 * Hibernate implementation of {@link ProductChargeDAO}.
 */
@Repository
public class ProductChargeDAOImpl extends GenericDAOImpl<ProductCharge> implements ProductChargeDAO {

    @Override
    @SuppressWarnings("unchecked")
    public List<ProductCharge> findAllDefaultProductCharges(Product product, List<CurrencyValue> currencies,
            Date date) {
        // The currency list is bound with setParameterList so it expands into the IN clause; the
        // catalog must be null, so only default charges qualify.
        return getSession().createQuery("from ProductCharge c where c.catalog is null and c.product = :p"
                + " and c.currencyValue in (:c)").setParameter("p", product).setParameterList("c", currencies).list();
    }
}
