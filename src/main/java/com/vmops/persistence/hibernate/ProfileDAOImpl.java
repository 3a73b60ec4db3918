/*
 * Finds profiles by name or by operations flag through the inherited map-driven criteria helpers.
 */
package com.vmops.persistence.hibernate;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Repository;

import com.vmops.model.Profile;
import com.vmops.persistence.ProfileDAO;

/**
 * Hibernate implementation of {@link ProfileDAO}.
 */
@Repository
public class ProfileDAOImpl extends GenericDAOImpl<Profile> implements ProfileDAO {

    @Override
    public Profile findByName(String name) {
        // The plain key name has no operator suffix, so addConditions adds name equality, or IS
        // NULL when name is null; only the first matching row comes back.
        return findDistinctByCriteria(Collections.<String, Object> singletonMap("name", name));
    }

    @Override
    public List<Profile> listProfiles(boolean operationsProfile) {
        // Null search params mean no paging and no sorting, so row order is up to the database.
        return findByCriteria(null,
                Collections.<String, Object> singletonMap("operationsProfile", operationsProfile));
    }
}
