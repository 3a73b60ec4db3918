package com.vmops.persistence.hibernate;

import org.springframework.stereotype.Repository;

import com.vmops.model.ProductCharge;
import com.vmops.persistence.ProductChargeDAO;

/**
 * Hibernate implementation of {@link ProductChargeDAO}.
 */
@Repository
public class ProductChargeDAOImpl extends GenericDAOImpl<ProductCharge> implements ProductChargeDAO {

    @SuppressWarnings("unchecked")
    public java.util.List<ProductCharge> findAllDefaultProductCharges(com.vmops.model.Product product,
            java.util.List<com.vmops.model.CurrencyValue> currencies, java.util.Date date) {
        return getSession().createQuery("from ProductCharge c where c.catalog is null and c.product = :p"
                + " and c.currencyValue in (:c)").setParameter("p", product).setParameterList("c", currencies).list();
    }
}
