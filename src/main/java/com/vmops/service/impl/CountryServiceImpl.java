/*
 * Finds countries by their international dialling code through CountryDAO.
 */
package com.vmops.service.impl;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.vmops.model.Country;
import com.vmops.persistence.CountryDAO;
import com.vmops.service.CountryService;

/**
 * Looks countries up in the portal database.
 */
@Service
public class CountryServiceImpl implements CountryService {

    @Autowired
    private CountryDAO countryDAO;

    @Override
    public List<Country> locateCountryByIsdCode(String isdCode) {
        // Returns a list because more than one country can share a dialling code; what an unknown
        // code yields is up to the DAO.
        return countryDAO.findByIsdCode(isdCode);
    }
}
