/*
 * Looks up countries by name, by the countryCode2 property or by isdCode, each through an
 * inherited criteria helper fed a one-entry property map.
 */
package com.vmops.persistence.hibernate;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Repository;

import com.vmops.model.Country;
import com.vmops.persistence.CountryDAO;
import com.vmops.persistence.SearchParams;

/**
 * Hibernate implementation of {@link CountryDAO}.
 */
@Repository
public class CountryDAOImpl extends GenericDAOImpl<Country> implements CountryDAO {

    @Override
    public Country findByName(String name) {
        return findDistinctByCriteria(Collections.<String, Object> singletonMap("name", name));
    }

    @Override
    public Country findByCode(String code) {
        // The code argument is matched against countryCode2.
        return findDistinctByCriteria(Collections.<String, Object> singletonMap("countryCode2", code));
    }

    @Override
    public List<Country> findByIsdCode(String isdCode) {
        // Several countries may share an isdCode, so this returns a list, built with a default
        // SearchParams.
        return findByCriteria(new SearchParams(), Collections.<String, Object> singletonMap("isdCode", isdCode));
    }
}
