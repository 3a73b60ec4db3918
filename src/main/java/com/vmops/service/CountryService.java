package com.vmops.service;

import com.vmops.model.Country;

import java.util.List;

/**
 * Lookup of countries.
 */
public interface CountryService {

    /**
     * @return the countries whose international dialling (ISD) code is isdCode; empty if none
     */
    List<Country> locateCountryByIsdCode(String isdCode);
}
