/*
 * Integration tests that drive UserService against the Spring context, DAOs and database supplied
 * by ServiceTestsBase. Each test creates users through the service in the default or system
 * tenant. It then checks the result through userDAO, direct SQL, the base class's event listener
 * or ACL helpers, or the service's own lookup, search, paging and count methods. The event list
 * and the ACL cache are shared across tests, so cleanup empties both after every test, and the
 * user-creation helpers clear events so that tests start from no recorded events.
 */
package service;

import com.vmops.event.PortalEvent;
import com.vmops.event.UserCreation;
import com.vmops.model.Authority;
import com.vmops.model.CloudAccount;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.SearchParams;
import com.vmops.service.UserService;
import com.vmops.service.exceptions.NoSuchUserException;
import com.vmops.service.exceptions.TenantRequiredException;
import com.vmops.service.exceptions.UserAlreadyExistsException;
import com.vmops.service.exceptions.UserAuthorizationInvalidException;

import common.ServiceTestsBase;

import java.util.List;

import static junit.framework.Assert.*;

import org.apache.commons.collections.CollectionUtils;
import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.acls.domain.BasePermission;
import org.springframework.security.acls.domain.EhCacheBasedAclCache;

/**
 * The tests rely on the inherited fixtures: the root user, the default and system tenants,
 * opsAdminProfile, random, userDAO, cloudAccountDAO and simpleJdbcTemplate.
 */
public class UserServiceTest extends ServiceTestsBase {

    @Autowired
    UserService service;

    /**
     * Injected only so cleanup can empty it, so ACL entries cached in one test cannot satisfy
     * permission checks in the next.
     */
    @Autowired
    EhCacheBasedAclCache aclCache;

    /**
     * Runs after every test. Clearing the events keeps the exact event count asserted in
     * testCreateInTenant from including events recorded by earlier tests.
     */
    @Override
    @After
    public void cleanup() {
        aclCache.clearCache();
        eventListener.getEvents().clear();
    }

    @Test
    public void testCreateInTenant() throws Exception, UserAlreadyExistsException {
        // The two trailing nulls and getRootUser() fill constructor slots whose meaning is not
        // shown. This test only relies on name, email, username and password round-tripping.
        User user = new User("Test", "User", "test@test.com", "testuser", "passW0rd", "(408) 555 1212", "Asia/Kolkata", null, null, getRootUser());

        service.createUserInTenant(user, getDefaultTenant());
        long id = user.getId();
        User found = userDAO.find(id);

        assertEquals(user.getFirstName(), found.getFirstName());
        assertEquals(user.getLastName(), found.getLastName());
        assertEquals(user.getEmail(), found.getEmail());
        assertEquals(user.getTenant(), found.getTenant());
        assertEquals(user.getPassword(), found.getPassword());
        // The stored password compares equal to the in-memory one, yet authenticate still accepts
        // the plain text, so the check goes through User rather than plain string equality.
        assertTrue(found.authenticate("passW0rd"));

        // Creation must publish exactly one event, with a UserCreation payload carrying the
        // username and the new user as its source.
        assertEquals(1, eventListener.getEvents().size());
        PortalEvent event = eventListener.getEvents().get(0);
        assertTrue(event.getPayload() instanceof UserCreation);
        assertEquals(user.getUsername(), ((UserCreation) event.getPayload()).getUsername());
        assertEquals(user, event.getSource());

        // The new user may read and write their own record but not delete or administer it. The
        // tenant owner and the ROLE_USER_CRUD role get all four permissions.
        assertGranted(user, getSids(user), BasePermission.READ, BasePermission.WRITE);
        assertNotGranted(user, getSids(user), BasePermission.ADMINISTRATION, BasePermission.DELETE);
        assertGranted(user, getSids(getDefaultTenant().getOwner()), BasePermission.READ,
                BasePermission.WRITE, BasePermission.DELETE, BasePermission.ADMINISTRATION);
        assertGranted(user, getSids("ROLE_USER_CRUD"), BasePermission.READ,
                BasePermission.WRITE, BasePermission.DELETE, BasePermission.ADMINISTRATION);

        // A user with the default profile in the default tenant gets no cloud account, unlike the
        // ops-admin case in the next tests.
        assertNull(found.getCloudAccount());

        // Creating the same user object a second time must fail with UserAlreadyExistsException.
        // fail() is reached only if no exception is thrown.
        try {
            service.createUserInTenant(user, getDefaultTenant());
            fail();
        } catch (UserAlreadyExistsException e) {
        }
    }

    @Test(expected=TenantRequiredException.class)
    public void testCreateInNoTenant() throws Exception {
        User user = new User("Test", "User", "test@test.com", "testuser", "passW0rd", "(408) 555 1212", "Asia/Kolkata", null, null, getRootUser());

        // A null tenant must be rejected before anything is stored.
        service.createUserInTenant(user, null);
    }

    @Test
    public void testCreateInTenantCloudAccount() throws Exception {
        User user = new User("Test", "User", "test@test.com", "testuser", "passW0rd", "(408) 555 1212", "Asia/Kolkata", null, null, getRootUser());
        // The ops-admin profile combined with the system tenant is what leads creation to attach a
        // persisted cloud account with a positive id.
        user.setProfile(opsAdminProfile);

        service.createUserInTenant(user, getSystemTenant());

        User found = userDAO.find(user.getId());

        assertNotNull(found.getCloudAccount());
        assertTrue(found.getCloudAccount().getId() > 0);
    }

    @Test
    public void testDeleteUserInTenant() throws Exception {
        User user = new User("Test", "User", "test@test.com", "testuser", "passW0rd", "(408) 555 1212", "Asia/Kolkata", null, null, getRootUser());
        user.setProfile(opsAdminProfile);

        service.createUserInTenant(user, getSystemTenant());
        // Flush so the insert reaches the database before the JDBC count queries below, which
        // bypass the DAO.
        userDAO.flush();
        User found = userDAO.find(user.getId());

        assertNotNull(found.getCloudAccount());
        Long cid = found.getCloudAccount().getId();
        Long uid = found.getId();

        // Deletion detaches the cloud account from the entity and marks the row removed rather
        // than deleting it. The two counts check that the row exists with removed set, and that no
        // copy of it exists with removed null.
        service.deleteUser(user, found);
        userDAO.flush();
        assertNull(found.getCloudAccount());

        long countRemoved = simpleJdbcTemplate.queryForLong("select count(*) from users where id = ? and removed IS NOT NULL", uid);
        assertEquals(1, countRemoved);
        long countNotRemoved = simpleJdbcTemplate.queryForLong("select count(*) from users where id = ? and removed IS NULL", uid);
        assertEquals(0, countNotRemoved);

        CloudAccount ca = cloudAccountDAO.find(cid);

        // Usecase when cloud account is null and user is system admin
        user = new User("Test", "User", "test@test.com", "testuser", "passW0rd", "(408) 555 1212", "Asia/Kolkata", null, null, getRootUser());
        user.setProfile(opsAdminProfile);
        service.createUserInTenant(user, getSystemTenant());
        // Clearing the account before the flush covers deletion of a system-tenant admin who has
        // no cloud account. Deletion must still set removed.
        user.setCloudAccount(null);

        userDAO.flush();
        found = userDAO.find(user.getId());

        assertNull(found.getCloudAccount());

        uid = found.getId();
        service.deleteUser(user, found);
        userDAO.flush();

        countRemoved = simpleJdbcTemplate.queryForLong("select count(*) from users where id = ? and removed IS NOT NULL", uid);
        assertEquals(1, countRemoved);
    }

    @Test
    public void testLocateByUsername() throws Exception, NoSuchUserException {
        User user = createTestUser();

        // Lookup by username ignores case: "TeStUsEr" finds the same user. "TESTUSERNAME" contains
        // the name but must not match, so matching is on the whole name, not a prefix.
        User found = service.locateUser("testuser");
        assertEquals(user, found);

        found = service.locateUser("TeStUsEr");
        assertEquals(user, found);

        try {
            service.locateUser("TESTUSERNAME");
            fail();
        } catch (NoSuchUserException e) {
        }
    }

    @Test
    public void testlocateUser() throws Exception {
        User user = createTestUser();

        // The boolean argument is passed as both true and false, and the test expects the same
        // user either way.
        User found = service.locateUser("testuser", true);
        assertEquals(user, found);

        found = service.locateUser("TeStUsEr", false);
        assertEquals(user, found);

        try {
            service.locateUser("TESTINGUSER");
            fail();
        } catch (NoSuchUserException e) {
            // Unknown usernames fail with the message "No such user". Non-numeric ids below fail
            // with "Invalid user ID" instead.
            assertEquals(e.getMessage(), "No such user");
        }

    }

    @Test
    public void testlocateUserById() throws Exception, NoSuchUserException {
        User user = createTestUser();

        User found = service.locateUserById(Long.toString(user.getId()), true);
        assertEquals(user, found);

        try {
            service.locateUserById("TESTUSERID");
            fail();
        } catch (NoSuchUserException e) {
            assertEquals(e.getMessage(), "Invalid user ID");
        }
    }

    @Test(expected = NoSuchUserException.class)
    public void testLocateByBadUsername() throws Exception {
        User user = createTestUser();

        // "estu" is a substring of the stored name and still must not match, which confirms lookup
        // is not a partial match.
        User found = service.locateUser("estu");
        assertEquals(user, found);
    }

    @Test(expected = NoSuchUserException.class)
    public void testLocateByBadUsername2() throws Exception {
        User user = createTestUser();

        User found = service.locateUser("findthis");
        assertEquals(user, found);
    }

    @Test(expected = NoSuchUserException.class)
    public void testLocateByNullUsername() throws Exception {
        User user = createTestUser();

        // A null username ends in NoSuchUserException rather than returning a user.
        User found = service.locateUser(null);
        assertEquals(user, found);
    }

    @Test
    public void testLocateById() throws Exception {
        User user = createTestUser();
        long id = user.getId();

        User found = service.locateUserById(Long.toString(id));
        assertEquals(user, found);
    }

    @Test
    public void testLocateByBadId() throws Exception {
        // A numeric id with no matching row returns null instead of throwing. Compare
        // testLocateByBadId1, where a non-numeric id throws NoSuchUserException.
        User user = service.locateUserById(Long.toString(Integer.MAX_VALUE));
        assertEquals(user, null);
    }

    @Test(expected = NoSuchUserException.class)
    public void testLocateByBadId1() throws Exception {
        service.locateUserById("Garbage");
    }

    @Test
    public void testGetAllUsers() throws Exception {
        createTestUsers(10);
        // Page 0 with size 0 returns every user, matching userDAO.count().
        List<User> users = service.getUsers(0, 0);
        assertEquals(userDAO.count(), users.size());

        users = service.getUsers(1, 5);
        assertEquals(5, users.size());

        // Pages are numbered from 1. Page 2 of size 5 must equal a DAO query with start 5 and max
        // 5, since (2 − 1) × 5 = 5. The comparison ignores order.
        users = service.getUsers(2, 5);
        assertEquals(5, users.size());

        SearchParams params = new SearchParams();
        params.setStart(5);
        params.setMaxResults(5);
        List<User> expected = userDAO.findAll(params);
        assertTrue(CollectionUtils.isEqualCollection(expected, users));
    }

    @Test
    public void testVerifyAuthorization() throws Exception {
        User user = createTestUser();
        assertFalse(user.isEmailVerified());

        // A token is derived from the user and a generation time. Verifying it with the same time
        // marks the email as verified.
        long genTime = System.currentTimeMillis();
        String auth = user.getAuthorization(genTime);

        User found = service.verifyAuthorization(user.getId(), auth, genTime);
        assertEquals(user, found);
        assertTrue(found.isEmailVerified());
    }

    @Test
    public void testVerifyGenericAuthorization() throws Exception {
        User user = createTestUser();
        assertFalse(user.isEmailVerified());

        // A generation time of 0 is accepted, although it is far older than the cutoff probed by
        // the expiry tests, so zero is handled as a separate case.
        String auth = user.getAuthorization(0);

        User found = service.verifyAuthorization(user.getId(), auth, 0);
        assertEquals(user, found);
        assertTrue(found.isEmailVerified());
    }

    @Test
    public void testVerifyAuthorizationAlmostExpiredAuthorization() throws Exception {
        User user = createTestUser();

        // 86,399,000 ms is one second short of a day, and that token still verifies. The expired
        // test below uses 86,400,001 ms and is rejected, so the cutoff lies between the two.
        long genTime = System.currentTimeMillis() - 86399000;
        String auth = user.getAuthorization(genTime);

        User found = service.verifyAuthorization(user.getId(), auth, genTime);
        assertEquals(user, found);
    }

    @Test(expected = UserAuthorizationInvalidException.class)
    public void testVerifyAuthorizationBadAuthorization() throws Exception {
        User user = createTestUser();

        long genTime = System.currentTimeMillis();

        service.verifyAuthorization(user.getId(), "garbage", genTime);
    }

    @Test(expected = UserAuthorizationInvalidException.class)
    public void testVerifyAuthorizationBadGenTime() throws Exception {
        User user = createTestUser();

        long genTime = System.currentTimeMillis();
        String auth = user.getAuthorization(genTime);

        // The token was made for genTime, so passing a time 123,456 ms earlier must fail. The
        // generation time is bound into the token.
        service.verifyAuthorization(user.getId(), auth, genTime - 123456);
    }

    @Test(expected = UserAuthorizationInvalidException.class)
    public void testVerifyAuthorizationExpiredAuthorization() throws Exception {
        User user = createTestUser();

        long genTime = System.currentTimeMillis() - 86400001;
        String auth = user.getAuthorization(genTime);

        service.verifyAuthorization(user.getId(), auth, genTime);
    }

    @Test(expected = UserAuthorizationInvalidException.class)
    public void testVerifyAuthorizationDifferentAuthorization() throws Exception {
        User user = createTestUser();

        long genTime = System.currentTimeMillis();
        // User id 2 comes from the preloaded fixture data. A token generated for another user must
        // not verify for this one.
        User other = userDAO.find(2L);
        String auth = other.getAuthorization(genTime);

        service.verifyAuthorization(user.getId(), auth, genTime);
    }

    @Test(expected = UserAuthorizationInvalidException.class)
    public void testVerifyGenericAuthorizationDifferentAuthorization() throws Exception {
        User user = createTestUser();

        User other = userDAO.find(2L);
        String auth = other.getAuthorization(0);

        // Same check as above, for generic tokens made with a generation time of 0.
        service.verifyAuthorization(user.getId(), auth, 0);
    }

    @Test
    public void testGetUsersInTenant() throws Exception {
        Tenant tenant = getDefaultTenant();
        createTestUsers(10);

        // Size 0 on page 0 returns all users of the tenant. Every one returned must belong to it.
        List<User> users = service.getUsersInTenant(tenant, 0, 0);

        for (User user : users) {
            assertEquals(user.getTenant(), tenant);
        }
    }

    @Test
    public void testUserUpdate() throws Exception {
        User user = createTestUser();
        // Clearing the DAO detaches the user, so save must persist changes made to an instance the
        // DAO no longer tracks.
        userDAO.clear();

        user.setFirstName("New");
        user.setPhone("123123");
        user.setEmail("new@new.com");

        service.save(user);

        User found = userDAO.find(user.getId());
        assertEquals(user.getFirstName(), found.getFirstName());
        assertEquals(user.getPhone(), found.getPhone());
        assertEquals(user.getEmail(), found.getEmail());
    }

    @Test
    public void testUserUpdateNewAddress() throws Exception {
        User user = createTestUser();

        user.setAddress(randomAddress());
        service.save(user);

        User found = userDAO.find(user.getId());

        // Saving with a new address must give the address an id on the in-memory object, matching
        // the address id read back.
        assertTrue(user.getAddress().getId() > 0);
        assertEquals(user.getAddress().getId(), found.getAddress().getId());
    }

    @Test
    public void testUserUpdateBackAtCompanyLocation() throws Exception {
        User user = new User("Test", "User", "test@FindThis.com", "testuser", "passW0rd", "(408) 555 1212", "Asia/Kolkata", null, null, getRootUser());
        user.setAddress(randomAddress());
        service.createUserInTenant(user, getDefaultTenant());

        User saved = service.locateUser(user.getUsername());
        long addressId = saved.getAddress().getId();

        // Saving with the address unchanged must keep the stored address. queryForLong throws if
        // no row has addressId, so the query itself is the assertion.
        service.save(user);

        userDAO.flush();
        User found = userDAO.find(user.getId());

        assertNotNull(found.getAddress());
        simpleJdbcTemplate.queryForLong("select id from addresses where id = ?", addressId);
    }

    @Test
    public void testUserUpdateAddressUpdate() throws Exception {
        User user = new User("Test", "User", "test@FindThis.com", "testuser", "passW0rd", "(408) 555 1212", "Asia/Kolkata", null, null, getRootUser());
        user.setAddress(randomAddress());
        service.createUserInTenant(user, getDefaultTenant());

        User saved = service.locateUser(user.getUsername());
        // The city is changed on the instance returned by locateUser, but save is called with the
        // original object. The reread user must still show the new city.
        saved.getAddress().setCity("NEWCITY");

        service.save(user);

        User found = userDAO.find(user.getId());
        assertEquals("NEWCITY", found.getAddress().getCity());
    }

    @Test
    public void testUserSearch() throws Exception {
        // Between 0 and 9 extra users are created, so the loop may check nothing. Each name starts
        // with "test", and each hit must start with "te".
        int rand = random.nextInt(10);
        createTestUsers(rand);

        List<User> users = service.search(getDefaultTenant(), "te");
        for (User user : users) {
            assertTrue(user.getUsername().matches("te.*"));
        }

    }

    @Test
    public void testUserSearchDifferentCase() throws Exception {
        int rand = random.nextInt(10);
        createTestUsers(rand);

        // An upper-case term returns names starting with "te" in any case, so search ignores case.
        List<User> users = service.search(getDefaultTenant(), "TE");
        for (User user : users) {
            assertTrue(user.getUsername().matches("[tT][eE].*"));
        }
    }

    @Test
    public void testUserSearchNoMatch() throws Exception {
        int rand = random.nextInt(10);
        createTestUsers(rand);

        // No generated name and no existing default-tenant user contains a match for "nom", so the
        // result is empty.
        List<User> users = service.search(getDefaultTenant(), "nom");
        assertEquals(0, users.size());
    }

    @Test
    public void testVerifyProfile() throws Exception {
        User user = createTestUser();

        assertNotNull(user.getProfile());
        // Users created without an explicit profile get the profile named "User" and hold
        // ROLE_USER.
        assertEquals("User", user.getProfile().getName());
        assertTrue(hasRole(user, Authority.Type.ROLE_USER));
    }

    private User createTestUser() {
        User user = new User("Test", "User", "test@FindThis.com", "testuser", "passW0rd", "(408) 555 1212", "Asia/Kolkata", null, null, getRootUser());

        service.createUserInTenant(user, getDefaultTenant());
        // Clearing here means tests built on this helper see no creation event.
        eventListener.getEvents().clear();
        return user;
    }

    private void createTestUsers(int number) {
        for (int i = 0; i < number; i++) {
            // nextInt() can be negative, so names look like "test123" or "test-123". All of them
            // start with "test" and share one password.
            String rand = "test" + random.nextInt();

            User user = new User("Test", "User", rand + "@findthis.com", rand, "passW0rd", "(408) 555 1212", "Asia/Kolkata", null, null, getRootUser());

            service.createUserInTenant(user, getDefaultTenant());
        }
        // Events are cleared once, after all creations, rather than inside the loop.
        eventListener.getEvents().clear();

    }

    @Test
    public void testGetUsersInTenantPaginated(){
        Tenant tenant = getDefaultTenant();
        createTestUsers(10);

        // The last argument is a name-range filter: "All", "A-D", "U-Z" or "0-9". Page 0 with size
        // 0 returns every match. Here only tenant membership is checked.
        List<User> users = service.getUsersInTenantPaginated(tenant.getId(), 0, 0, "All");
        for (User user : users) {
            assertEquals(user.getTenant(), tenant);
        }
        users = service.getUsersInTenantPaginated(tenant.getId(), 0, 0, "A-D");
        for (User user : users) {
            assertEquals(user.getTenant(), tenant);
        }
        users = service.getUsersInTenantPaginated(tenant.getId(), 0, 0, "U-Z");
        for (User user : users) {
            assertEquals(user.getTenant(), tenant);
        }
        users = service.getUsersInTenantPaginated(tenant.getId(), 0, 0, "0-9");
        for (User user : users) {
            assertEquals(user.getTenant(), tenant);
        }
    }

    @Test
    public void testGetCountOfUsersInTenant(){
        Tenant tenant = getDefaultTenant();
        createTestUsers(10);

        int count = service.getCountOfUsersInTenant(tenant.getId(), "All");
        // The default tenant holds one user before the ten are added, so "All" gives 11. Generated
        // names start with "t", and none of the 11 falls in A-D, U-Z or 0-9, so those counts are
        // 0.
        assertEquals(count, 11);
        count = service.getCountOfUsersInTenant(tenant.getId(), "A-D");
        assertEquals(count, 0);
        count = service.getCountOfUsersInTenant(tenant.getId(), "U-Z");
        assertEquals(count, 0);
        count = service.getCountOfUsersInTenant(tenant.getId(), "0-9");
        assertEquals(count, 0);
    }

    @Test
    public void testGetCount(){
        // Counts across all tenants are taken relative to the starting total, so fixture users do
        // not affect the expected +10.
        int origCount = service.getCount("All");
        createTestUsers(10);

        int count = service.getCount("All");
        assertEquals(count, origCount + 10);
        count = service.getCount("A-D");
        assertEquals(count, 0);
        count = service.getCount("U-Z");
        assertEquals(count, 0);
        count = service.getCount("0-9");
        assertEquals(count, 0);
    }

    @Test
    public void testSearch(){
        Tenant tenant = getDefaultTenant();
        createTestUsers(10);

        List<User> users = service.search(tenant, "Test", tenant.getOwner().getProfile());
        for (User user : users) {
            assertEquals(user.getTenant(), tenant);
            assertTrue(user.getUsername().contains("test"));
        }
        // With a null tenant and the owner's profile, the results must still all be in the default
        // tenant and contain "test", although the term is "Test".
        users = service.search(null, "Test", tenant.getOwner().getProfile());
        for (User user : users) {
            assertEquals(user.getTenant(), tenant);
            assertTrue(user.getUsername().contains("test"));
        }
        // Ten users match. Pages of size 7 give 7 on page 1 and the remaining 3 on page 2.
        users = service.search(tenant, "Test", tenant.getOwner().getProfile(), 1, 7);
        assertEquals(7, users.size());
        users = service.search(tenant, "Test", tenant.getOwner().getProfile(), 2, 7);
        assertEquals(3, users.size());
    }

    @Test
    public void testSearchForPagination(){

        Tenant tenant = getDefaultTenant();
        createTestUsers(6);

        // Six matches with a page size of 5 give 5 on page 1 and 1 on page 2.
        List<User> users = service.search(tenant, "Test", 1, 5);
        assertEquals(5, users.size());
        users = service.search(tenant, "Test", 2, 5);
        assertEquals(1, users.size());
    }

    @Test
    public void testUpdate(){
        User user = getPortalUser();
        user.setFirstName("Test Update");
        // getPortalUser() is a base-class fixture. The assertion only shows that the in-memory
        // name holds after update.
        service.update(user);
        assertEquals(user.getFirstName(), "Test Update");
    }

    @Test
    public void testGetUsersInTenantPerPage(){
        Tenant tenant = getDefaultTenant();
        createTestUsers(10);

        List<User> users = service.getUsersInTenant(tenant, 0, 0, tenant.getOwner().getProfile());
        for (User user : users) {
            assertEquals(user.getTenant(), tenant);
        }
        users = service.getUsersInTenant(tenant, 1, 10, tenant.getOwner().getProfile());
        assertEquals(users.size(),10);
        for (User user : users) {
            assertEquals(user.getTenant(), tenant);
        }
    }

    @Test
    public void testlocateUserByParam() throws NoSuchUserException{
        User user = createTestUser();

        User user1 = service.locateUserByParam(user.getParam());
        assertEquals(user, user1);

        try {
            service.locateUserByParam("TESTUSERPARAM");
            fail();
        } catch (NoSuchUserException e) {
        }
    }

    @Test
    public void testrefresh()
    {
        User user = createTestUser();
        // The password is changed only in memory. refresh must reload the stored state, so it
        // equals the password on the copy found by id.
        user.setPassword("TEST123#");
        User user2 = service.locateUserById(user.getId().toString());
        service.refresh(user);
        assertEquals(user.getPassword(), user2.getPassword());
    }

    @Test
    public void testreload()
    {
        User user1 = createTestUser();
        // reload must return a user equal to the one passed in.
        User user2 = service.reload(user1);
        assertEquals(user1,user2);
    }

    @Test
    public void testactivate()
    {
        User user = getPortalUser();
        user.setEnabled(false);
        // activate must leave a disabled user enabled.
        service.activate(user);
        assertTrue(user.isEnabled());
    }

    @Test
    public void testconvertUserToRegular()
    {
        User user = createTestUser();
        user.setTrial(true);
        assertTrue(user.isTrial());
    }


    @Test
    public void testlocateUserBySfdcId() throws NoSuchUserException
    {
        User user = getPortalUser();
        // The sfdcId is set only in memory, and lookup by that value must still find this user.
        // Unknown values throw NoSuchUserException.
        user.setSfdcId("TEST");
        User user1 = service.locateUserBySfdcId(user.getSfdcId());
        assertEquals(user, user1);

        try {
            service.locateUserBySfdcId("TESTsfdcId");
            fail();
        } catch (NoSuchUserException e) {
        }

    }

    @Test
    public void testlocateUserByEmail() throws NoSuchUserException
    {
        User user = createTestUser();
        // Lookup by the stored email finds the user. An unknown email fails with the message "No
        // such user".
        User user1 = service.locateUserByEmail(user.getEmail());
        assertEquals(user, user1);

        try {
            service.locateUserByEmail("TESTsfdcId");
            fail();
        } catch (NoSuchUserException e) {
            assertEquals(e.getMessage(), "No such user");
        }
    }


    @Test
    public void testsetupUserForCloudOps()
    {
        User user = createTestUser();
        // Setup attaches a cloud account to a default-profile user. The test expects the keys
        // "TEST-API-KEY" and "TEST-SECRET-KEY" in that account.
        service.setupUserForCloudOps(user);
        assertNotNull(user.getCloudAccount());
        assertEquals("TEST-API-KEY", user.getCloudAccount().getApiKey());
        assertEquals("TEST-SECRET-KEY", user.getCloudAccount().getSecretKey());
    }

}
