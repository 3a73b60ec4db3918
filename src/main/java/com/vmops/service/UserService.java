package com.vmops.service;

import java.util.List;

import com.vmops.model.Profile;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.service.exceptions.NoSuchUserException;
import com.vmops.service.exceptions.TenantRequiredException;
import com.vmops.service.exceptions.UserAlreadyExistsException;
import com.vmops.service.exceptions.UserAuthorizationInvalidException;

/**
 * Users of the portal: creation in a tenant, lookups, lists and authorizations. Pages are 1-based;
 * page 0 with perPage 0 means everything. Filters "All" (or null), "A-D", "U-Z", "0-9" test the first
 * character of the first name.
 */
public interface UserService {

    /**
     * The system users: ROOT (id 1) and PORTAL (id 2).
     */
    enum Handle {
        /**
         * Pass one of these to getSystemUser instead of looking the system users up by id.
         */
        ROOT, PORTAL
    }

    /**
     * Persists a new user in the tenant (profile "User" if none), grants its ACL and publishes UserCreation.
     *
     * @throws TenantRequiredException when the tenant is null
     * @throws UserAlreadyExistsException when the username is taken
     */
    void createUserInTenant(User user, Tenant tenant) throws TenantRequiredException, UserAlreadyExistsException;

    /**
     * Marks the user removed and detaches its cloud account.
     */
    void deleteUser(User actor, User user);

    /**
     * @throws NoSuchUserException "No such user" when no user has that username (ignoring case)
     */
    User locateUser(String username) throws NoSuchUserException;

    /**
     * @param includeRemoved when true a removed user is found too
     */
    User locateUser(String username, boolean includeRemoved) throws NoSuchUserException;

    /**
     * @return the user or null when no user has that id
     * @throws NoSuchUserException "Invalid user ID" when the id is not a number
     */
    User locateUserById(String id) throws NoSuchUserException;

    /**
     * includeRemoved has the same meaning as in locateUser(String, boolean).
     */
    User locateUserById(String id, boolean includeRemoved) throws NoSuchUserException;

    User locateUserByParam(String param) throws NoSuchUserException;

    User locateUserBySfdcId(String sfdcId) throws NoSuchUserException;

    User locateUserByEmail(String email) throws NoSuchUserException;

    /**
     * Page 3 with perPage 10 starts at the 21st user.
     */
    List<User> getUsers(int page, int perPage);

    User getSystemUser(Handle handle);

    /**
     * Checks an authorization made by {@link User#getAuthorization(long)}; genTime 0 never expires, others
     * expire after 24 hours. Sets emailVerified on success.
     */
    User verifyAuthorization(Long userId, String authorization, long genTime)
            throws UserAuthorizationInvalidException;

    List<User> getUsersInTenant(Tenant tenant, int page, int perPage);

    List<User> getUsersInTenant(Tenant tenant, int page, int perPage, Profile profile);

    /**
     * Takes the tenant id, not the Tenant. With filter "A-D" it keeps users whose first name
     * starts with A, B, C or D.
     */
    List<User> getUsersInTenantPaginated(Long tenantId, int page, int perPage, String filter);

    /**
     * Same tenant and filter as getUsersInTenantPaginated, for its page count: 25 users at 10 per
     * page make 3 pages.
     */
    int getCountOfUsersInTenant(Long tenantId, String filter);

    /**
     * Counts across all tenants with the same first-name filter.
     */
    int getCount(String filter);

    /**
     * Users whose username starts with the given text, ignoring case; a null tenant means all tenants.
     */
    List<User> search(Tenant tenant, String text);

    /**
     * These overloads use the same prefix match, narrowed to a page, a profile, or both.
     */
    List<User> search(Tenant tenant, String text, int page, int perPage);

    List<User> search(Tenant tenant, String text, Profile profile);

    List<User> search(Tenant tenant, String text, Profile profile, int page, int perPage);

    void save(User user);

    void update(User user);

    void refresh(User user);

    /**
     * Unlike refresh, this returns a user; use the returned object.
     */
    User reload(User user);

    /**
     * Enables the user.
     */
    void activate(User user);

    /**
     * Gives the user a cloud account.
     */
    void setupUserForCloudOps(User user);
}
