package com.vmops.persistence;

import java.util.List;

import com.vmops.model.Country;

/**
 * Data access to countries.
 */
public interface CountryDAO extends GenericDAO<Country> {

    /**
     * Matches on the full country name. findByCode takes the two-letter ISO code.
     */
    Country findByName(String name);

    /**
     * @param code the two-letter ISO code
     */
    Country findByCode(String code);

    /**
     * @return the countries with this dialling code, in id order
     */
    List<Country> findByIsdCode(String isdCode);
}
