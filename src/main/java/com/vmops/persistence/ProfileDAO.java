package com.vmops.persistence;

import java.util.List;

import com.vmops.model.Profile;

/**
 * Data access to profiles.
 */
public interface ProfileDAO extends GenericDAO<Profile> {

    /**
     * @return the profile with this name, or null
     */
    Profile findByName(String name);

    /**
     * @param operationsProfile true for the operations profiles, false for the tenant profiles
     */
    List<Profile> listProfiles(boolean operationsProfile);
}
