package com.vmops.service;

import com.vmops.model.Profile;

/**
 * Lookups of user profiles.
 */
public interface ProfileService {

    /**
     * @return the profile with that name, or null
     */
    Profile findProfileByName(String name);
}
