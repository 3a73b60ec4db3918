/*
 * Finds a profile by name by passing the name straight to ProfileDAO.findByName, with no further
 * handling here.
 */
package com.vmops.service.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.vmops.model.Profile;
import com.vmops.persistence.ProfileDAO;
import com.vmops.service.ProfileService;

/**
 * Profiles read through the profile DAO.
 */
@Service
public class ProfileServiceImpl implements ProfileService {

    @Autowired
    private ProfileDAO profileDAO;

    @Override
    public Profile findProfileByName(String name) {
        return profileDAO.findByName(name);
    }
}
