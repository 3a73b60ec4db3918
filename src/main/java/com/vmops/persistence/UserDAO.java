package com.vmops.persistence;

import com.vmops.model.User;

/**
 * Data access to users.
 */
public interface UserDAO extends GenericDAO<User> {

    /**
     * @param username matched whole, ignoring case
     * @param includeRemoved when false, a removed user is not returned
     * @return the user or null
     */
    User findByUsername(String username, boolean includeRemoved);

    /**
     * @return the user with this param (uuid), or null
     */
    User findByParam(String param);

    /**
     * @param id the user id as a string
     * @param includeRemoved when false, a removed user is not returned
     * @return the user or null
     */
    User findByUserId(String id, boolean includeRemoved);

    /**
     * @param email the plain e-mail address
     * @return the first user with this e-mail, or null
     */
    User findByEmail(String email);
}
