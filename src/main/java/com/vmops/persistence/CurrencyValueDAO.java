package com.vmops.persistence;

import java.util.List;

import com.vmops.model.CurrencyValue;

/**
 * Data access to {@link CurrencyValue}.
 */
public interface CurrencyValueDAO extends GenericDAO<CurrencyValue> {

    /**
     * @return the first currency with this ISO code, or null
     */
    CurrencyValue findByCurrencyCode(String currencyCode);

    /**
     * @return the active currencies by rank, then id
     */
    List<CurrencyValue> findAllActiveCurrencies();
}
