package com.vmops.service;

import com.vmops.model.CurrencyValue;

/**
 * Currencies of the portal.
 */
public interface CurrencyValueService {

    /**
     * @return the currency with this ISO code, or null
     */
    CurrencyValue locateBYCurrencyCode(String currencyCode);
}
