/*
 * Finds a currency by its code through CurrencyValueDAO.
 */
package com.vmops.service.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.vmops.model.CurrencyValue;
import com.vmops.persistence.CurrencyValueDAO;
import com.vmops.service.CurrencyValueService;

/**
 * Currencies kept by Hibernate.
 */
@Service
public class CurrencyValueServiceImpl implements CurrencyValueService {

    @Autowired
    private CurrencyValueDAO currencyValueDAO;

    @Override
    public CurrencyValue locateBYCurrencyCode(String currencyCode) {
        // Passes the code to the DAO as given; how case and an unknown code are handled is up to
        // the DAO.
        return currencyValueDAO.findByCurrencyCode(currencyCode);
    }
}
