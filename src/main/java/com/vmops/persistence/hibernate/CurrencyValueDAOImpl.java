/*
 * Finds a currency by its code and lists the active currencies in rank order.
 */
package com.vmops.persistence.hibernate;

import java.util.List;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.CurrencyValue;
import com.vmops.persistence.CurrencyValueDAO;

/**
 * Hibernate implementation of {@link CurrencyValueDAO}.
 */
@Repository
public class CurrencyValueDAOImpl extends GenericDAOImpl<CurrencyValue> implements CurrencyValueDAO {

    @Override
    public CurrencyValue findByCurrencyCode(String currencyCode) {
        // When a code repeats, the lowest id wins. Returns null when none match.
        return (CurrencyValue) getSession().createCriteria(CurrencyValue.class)
                .add(Restrictions.eq("currencyCode", currencyCode)).addOrder(Order.asc("id")).setMaxResults(1)
                .uniqueResult();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<CurrencyValue> findAllActiveCurrencies() {
        // Inactive currencies are left out. Currencies sharing a rank fall back to id order: at
        // rank 1, ids 5 and 2 are listed as 2 then 5.
        return getSession().createCriteria(CurrencyValue.class).add(Restrictions.eq("active", true))
                .addOrder(Order.asc("rank")).addOrder(Order.asc("id")).list();
    }
}
