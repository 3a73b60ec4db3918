/*
 * Exercises the User entity's field validation, password handling and equality, and the user DAO's
 * saving and lookups. The base class drives a create, save, update and reload cycle through the
 * createEntity, copyEntity, updateEntity, validate and validateUpdate hooks defined here. The
 * shared closure map carries expected values from the create and update hooks to the two validate
 * hooks, so each put must happen before the matching check reads it. Each field test reuses one
 * user, changes a single field and passes each value to verifyValid or verifyInvalid. Lookup tests
 * check the seeded root account, or save and flush a new user before querying it.
 */
package persistence;

import com.vmops.model.Address;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.utils.CryptoUtils;
import com.vmops.utils.DateTimeUtils;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.transaction.annotation.Transactional;

public class UserDAOTest extends DAOTestBase<User> {
	private static final String DEFAULT_USER = "root";
	
	/**
	 * Hands userDAO to the base class after injection, so the inherited save and reload steps and
	 * initializeEntity work against the user DAO.
	 */
	@PostConstruct
	public void init() {
		setDao(userDAO);
	}
	@Override
	protected User createEntity() throws Exception {
		String username = "test"+random.nextInt();
		User user = new User("Test", "User", username+"@test.com", username, "passW0rd", "(408) 555 1212", "Asia/Kolkata",
				getDefaultTenant(), userProfile, getRootUser());
		// validate later compares the reloaded user's username against this stored value.
		closure.put("username", user.getUsername());
		return user;
	}

	@Override
	protected User copyEntity(User user) throws Exception {
		// Copies the descriptive fields but passes the literal password and the shared userProfile
		// rather than reading them from the source user.
		return new User(user.getFirstName(), user.getLastName(), user
				.getEmail(), user.getUsername(), "passW0rd", user.getPhone(), user.getTimeZone(),user.getTenant(),userProfile, user.getCreatedBy());
	}

	@Override
	protected void updateEntity(User user) throws Exception {
		// A fresh random first name and a fixed title give validateUpdate concrete values to
		// expect after the reload.
		user.setFirstName("test"+random.nextInt());
		user.setTitle("VP, Nothing");
		closure.put("first_name", user.getFirstName());
		closure.put("title", user.getTitle());
		// The timestamp before the update is kept so validateUpdate can show that the save moved
		// updatedAt forward.
		closure.put("oldUpdatedAt",user.getUpdatedAt());
	}

	@Override
	protected void validate(User user) throws Exception {
		Assert.assertEquals(closure.get("username"), user.getUsername());
		// A newly saved user is expected to be disabled and not locked, while its account still
		// counts as non-expired and non-locked.
		Assert.assertFalse(user.isEnabled());
		Assert.assertTrue(user.isAccountNonExpired());
		Assert.assertTrue(user.isAccountNonLocked());
		Assert.assertFalse(user.isLocked());
		Assert.assertNotNull(user.getTimeZone());
		Assert.assertNotNull(user.getCreatedAt());
		Assert.assertNotNull(user.getUpdatedAt());
	}

	@Override
	protected void validateUpdate(User user) throws Exception {
		Assert.assertEquals(closure.get("first_name"), user.getFirstName());
		Assert.assertNotNull(user.getCreatedAt());
		Assert.assertNotNull(user.getUpdatedAt());
		// Date.compareTo returns 1 only when the receiver is strictly later, so an updatedAt equal
		// to createdAt fails here.
		Assert.assertTrue(user.getUpdatedAt().compareTo(user.getCreatedAt())==1);
		// The same strict check against the timestamp recorded in updateEntity; an update that
		// leaves the time unchanged fails.
		Assert.assertTrue(user.getUpdatedAt().compareTo((Date)closure.get("oldUpdatedAt"))==1);
		Assert.assertEquals(closure.get("title"), user.getTitle());
	}

	@Test
	public void testFirstName() throws Exception {
		// The valid set includes null and the empty string, so first name is optional; hyphens,
		// apostrophes, '!' and accented letters are all accepted.
		final String[] valid = new String[] { null, "", "testuser", "joe",
				"j", "Jean-Luc", "O'Henry", "!xobile", "Jürgen", "François" };
		// Each row pairs a value with the constraint name that verifyInvalid expects to be
		// reported for the field.
		final String[][] invalid = new String[][] {
				// digits, underscores and dollar signs are rejected.
				{ "foo_bar", "Pattern" }, { "foo$bar", "Pattern" },
				{ "foo1bar", "Pattern" } };
		final String lastName = "testuser";
		final String email = "test@test.com";
		final String password = "passW0rd";
		final String testField = "firstName";
		// One user is reused and only the first name changes between cases, so any reported
		// violation comes from that field.
		User user = new User("testuser", lastName, email, "testuser", password, "(408) 555 1212", "Asia/Kolkata",getDefaultTenant(),userProfile, getRootUser());
		// Invalid cases run before the valid ones, and each valid case overwrites the previous
		// value, so no bad value is left on the user.
		for (String[] testcase : invalid) {
			user.setFirstName(testcase[0]);
			verifyInvalid(testField, testcase[0], testcase[1], user);
		}
		for (String testcase : valid) {
			user.setFirstName(testcase);
			verifyValid(user, testcase);
		}
	}

	@Test
	public void testLastName() throws Exception {
		final String[] valid = new String[] { null, "", "testuser", "joe", "j",
				"Jean-Luc", "O'Henry", "!obile", "Jürgen", "François" };
		final String[][] invalid = new String[][] {
				// digits, underscores and dollar signs are rejected.
				{ "foo_bar", "Pattern" }, { "foo$bar", "Pattern" },
				{ "foo1bar", "Pattern" } };
		final String firstName = "testuser";
		final String email = "test@test.com";
		final String password = "passW0rd";
		final String testField = "lastName";
		// The user starts with a null last name, which the valid list also accepts.
		User user = new User(firstName, null, email, "testuser", password, "(408) 555 1212", "Asia/Kolkata",getDefaultTenant(),userProfile, getRootUser());
		for (String[] testcase : invalid) {
			user.setLastName(testcase[0]);
			verifyInvalid(testField, testcase[0], testcase[1], user);
		}
		for (String testcase : valid) {
			user.setLastName(testcase);
			verifyValid(user, testcase);
		}
	}

	@Test
	public void testEmail() throws Exception {
		final String[] valid = new String[] { "test@test.com", "a@b.com",
				"test_foo@test.com", "test_@test.com", "foo@foo.net",
				"_foo@foo.org", "test+address@test.com",
				"test+address@test-foo.com", "test123@test.com",
				"test@test123.com", "test.foo@bar.com" };
		// The second column lists the expected constraint names, separated by commas: null expects
		// NotEmpty twice, "" also fails Size and Pattern, and short strings such as "a@bc" fail
		// both Size and Pattern.
		final String[][] invalid = new String[][] {
				// empty or too short.
				{ null, "NotEmpty, NotEmpty" },
				{ "", "NotEmpty, Size, Pattern" },
				{ "a2b", "Size, Pattern" },
				{ "a@b", "Size, Pattern" },
				{ "a@bc", "Size, Pattern" },
				{ "a.bc", "Size, Pattern" },
				// no '@' at all.
				{ "foo_bar", "Pattern" }, { "foo$bar", "Pattern" },
				// invalid domain part.
				{ "foobar@foo", "Pattern" },
				{ "foo@.com", "Pattern" },
				{ "foobar@r", "Pattern" },
				// invalid local-part
				{ "foo$bar@foo.com", "Pattern" },
				{ "$foobar@foo.com", "Pattern" },
				{ "foobar$@foo.com", "Pattern" },
				// domain without a dot, or no '@'.
				{ "bar.foo@com", "Pattern" }, { "foo1bar", "Pattern" } };
		final String firstName = "testuser";
		final String lastName = "testuser";
		final String password = "passW0rd";
		final String testField = "email";
		// The user starts with a valid email, so each case below changes only that field.
		User user = new User(firstName, lastName, "test@test.com", "testuser", password, "(408) 555 1212", "Asia/Kolkata",getDefaultTenant(),userProfile, getRootUser());
		// Each invalid email must fail the listed constraints.
		for (String[] testcase : invalid) {
			user.setEmail(testcase[0]);
			verifyInvalid(testField, testcase[0], testcase[1], user);
		}
		// Valid emails must pass all constraints.
		for (String testcase : valid) {
			user.setEmail(testcase);
			verifyValid(user, testcase);
		}

	}

	@Test
	public void testPhone() throws Exception {
		// Accepted phones contain only digits, parentheses, spaces and hyphens, in any grouping;
		// null is also accepted.
		final String[] valid = new String[] { "12213123213", "(123)12313321",
				"(123) 2323-213223-22", "122-3213-23132", null };
		final String[][] invalid = new String[][] {
				// only digits, white space, parentheses and hyphens are allowed.
				{ "foobar", "Pattern" }, { "foo$bar", "Pattern" },
				{ "12foo$bar123", "Pattern" }, { "122$213", "Pattern" },
				{ "123_123", "Pattern" }, { "123!123", "Pattern" },
				{ "foo1bar", "Pattern" } };
		final String firstName = "testuser";
		final String email = "test@test.com";
		final String password = "passW0rd";
		final String testField = "phone";
		// The user is built with a null phone and "IST" as its time zone, and both are accepted
		// here.
		User user = new User(firstName, "testuser", email, "testuser", password, null, "IST",getDefaultTenant(),userProfile, getRootUser());
		for (String[] testcase : invalid) {
			user.setPhone(testcase[0]);
			verifyInvalid(testField, testcase[0], testcase[1], user);
		}
		for (String testcase : valid) {
			user.setPhone(testcase);
			verifyValid(user, testcase);
		}
	}

	@Test
	public void testPassword() {
		Tenant tenant = getDefaultTenant();
		// A user created without a password still passes validation.
		User user = new User("first", "last", "test@test.com", "testuser", null,
				"(408) 555 1212", "Asia/Kolkata", tenant, userProfile, getRootUser());
		// A null password is accepted by validation; null is passed as the value being checked.
		verifyValid(user, null);
	}

	@Test
	public void testNullAuthentication() {
		Tenant tenant = getDefaultTenant();
		User user = new User("first", "last", "test@test.com", "testuser", null,
				"(408) 555 1212", "Asia/Kolkata", tenant, userProfile, getRootUser());
		// With no password stored, authenticate returns false both for a real string and for null.
		Assert.assertFalse(user.authenticate("somepass"));
		Assert.assertFalse(user.authenticate(null));
	}

	@Test
	public void testAddress() throws Exception {
		Tenant tenant = getDefaultTenant();

		// A null address counts as valid, so the address is optional; only a present address has
		// its fields checked.
		final Address[] valid = new Address[] { randomAddress(), null };
		final Address bad = randomAddress();
		bad.setCountry(null);
		// Each row adds a third column, the nested property path, so the violation is expected on
		// address.country and not on address itself.
		final Object[][] invalid = new Object[][] {
		// The address country can't be empty.
		{ bad, "NotEmpty", "address.country" } };
		final User user = new User("first", "last", "test@test.com", "testuser", "passW0rd",
				"(408) 555 1212", "Asia/Kolkata", tenant, userProfile, getRootUser());
		for (Object[] testcase : invalid) {
			user.setAddress((Address) testcase[0]);
			verifyInvalid((String) testcase[2], testcase[0],
					(String) testcase[1], user);
		}
		for (Address testcase : valid) {
			user.setAddress(testcase);
			verifyValid(user, testcase);
		}
	}

	@Test
	public void testTimeZone() throws Exception {
		Tenant tenant = getDefaultTenant();

		// Every value of the available time zone map, not its keys, must pass validation when set
		// on the user.
		final Collection<String> valid = DateTimeUtils.getAvailableTimeZones()
				.values();
		final User user = new User("first", "last", "test@test.com", "testuser", "passW0rd",
				"(408) 555 1212", "Asia/Kolkata", tenant, userProfile, getRootUser());
		for (String testcase : valid) {
			user.setTimeZone(testcase);
			verifyValid(user, testcase);
		}
	}

	@Test
	@Transactional
	public void testNewUserDefaults() throws Exception {
		// initializeEntity supplies a user built through createEntity; a new user must be disabled
		// and its email not yet verified.
		User user = initializeEntity();
		Assert.assertFalse(user.isEnabled());
		Assert.assertFalse(user.isEmailVerified());
	}

	@Test
	@Transactional	
	public void testUserMethods() throws Exception {
		User user = userDAO.findByUsername(DEFAULT_USER, false);
		Assert.assertEquals("ROOT", user.getFirstName());
		Assert.assertEquals("USER", user.getLastName());
		Assert.assertEquals("ROOT@ROOT.ROOT", user.getEmail());
		Assert.assertEquals("root", user.getUsername());
		Assert.assertNotNull(user.getTenant().getName());
		Assert.assertNotNull(user.getTenant().getAccountId());
		// A user loaded from the store has an empty clear password, while getPassword still
		// returns the stored form.
		Assert.assertEquals("", user.getClearPassword());
		Assert.assertNotNull(user.getPassword());
		Assert.assertNotNull(user.getCreatedBy());
		Assert.assertEquals(getRootUser(), user.getCreatedBy());
		Assert.assertNotNull(user.getCreatedAt());
		Assert.assertNotNull(user.getUpdatedAt());
		// A clone must equal its source, and a new user built from the loaded names, email,
		// username and phone must match in both equals and hashCode.
		Assert.assertEquals(user, user.clone());
		User newUser = new User(user.getFirstName(), user.getLastName(), user
				.getEmail(), user.getUsername(), "passW0rd", user.getPhone(), "Asia/Kolkata", 
				getDefaultTenant(),userProfile, getRootUser());
		Assert.assertEquals(user, newUser);
		Assert.assertEquals(user.hashCode(), newUser.hashCode());
	}

	@Test
	@Transactional
	public void testAuthorization() throws Exception {
		User user = userDAO.findByUsername(DEFAULT_USER, false);
		// Reusing one timestamp checks that getAuthorization gives the same value for the same
		// user and time, and a different value for another user.
		long genTime = System.currentTimeMillis();
		Assert.assertNotNull(user.getAuthorization(genTime));
		Assert.assertEquals(user.getAuthorization(genTime), user
				.getAuthorization(genTime));
		User otherUser = initializeEntity();
		Assert.assertNotNull(otherUser.getAuthorization(genTime));
		Assert.assertFalse(otherUser.getAuthorization(genTime).equals(
				user.getAuthorization(genTime)));
		// A second call with a fresh currentTimeMillis is expected to give a different value, so
		// the result depends on the time passed in.
		Assert.assertFalse(user.getAuthorization(genTime).equals(
				user.getAuthorization(System.currentTimeMillis())));
	}
	
	@Test
	@Transactional
	public void testFindEmailPattern() throws Exception {
		User user = new User("testuser", "testuser", "email@FindThis.com", "TestUser", "passW0rd",
				"(408) 555 1212", "Asia/Kolkata", getDefaultTenant(),userProfile, getRootUser());
		userDAO.save(user);
		userDAO.flush();
		Map<String, Object> conditions = newConditions();
		// The email condition is encrypted with CryptoUtils and keyGenerationSeed before matching,
		// and the pattern has no wildcards, so only the saved user's exact encrypted email
		// matches.
		conditions.put("cryptedEmail_like", CryptoUtils.encrypt("email@FindThis.com", CryptoUtils.keyGenerationSeed));
		User found = userDAO.findDistinctByCriteria(conditions);
		Assert.assertEquals(user, found);
	}

	@Test
	@Transactional
	public void testFindByUsername() throws Exception {
		User user = new User("testuser", "testuser", "email@FindThis.com", "TestUser", "passW0rd",
				"(408) 555 1212", "IST", getDefaultTenant(),userProfile, getRootUser());
		userDAO.save(user);
		userDAO.flush();
		// Username lookup ignores case: the mixed, lower, upper and alternating spellings all
		// return the user saved as "TestUser".
		User found = userDAO.findByUsername("TestUser", false);
		Assert.assertEquals(user,found);
		found = userDAO.findByUsername("testuser", false);
		Assert.assertEquals(user,found);
		found = userDAO.findByUsername("TESTUSER", false);
		Assert.assertEquals(user,found);
		found = userDAO.findByUsername("TeStusEr", false);
		Assert.assertEquals(user,found);
	}
	
	@Test
	@Transactional	
	public void testFindByParam() throws Exception {
		// Loads the root user by its parameter value and repeats the assertions of
		// testUserMethods.
		User user = userDAO.findByParam("62153c00-6d48-11e0-830c-8bca523c3555");
		Assert.assertEquals("ROOT", user.getFirstName());
		Assert.assertEquals("USER", user.getLastName());
		Assert.assertEquals("ROOT@ROOT.ROOT", user.getEmail());
		Assert.assertEquals("root", user.getUsername());
		Assert.assertNotNull(user.getTenant().getName());
		Assert.assertNotNull(user.getTenant().getAccountId());
		Assert.assertEquals("", user.getClearPassword());
		Assert.assertNotNull(user.getPassword());
		Assert.assertNotNull(user.getCreatedBy());
		Assert.assertEquals(getRootUser(), user.getCreatedBy());
		Assert.assertNotNull(user.getCreatedAt());
		Assert.assertNotNull(user.getUpdatedAt());
		Assert.assertEquals(user, user.clone());
		User newUser = new User(user.getFirstName(), user.getLastName(), user
				.getEmail(), user.getUsername(), "passW0rd", user.getPhone(), "Asia/Kolkata", 
				getDefaultTenant(),userProfile, getRootUser());
		Assert.assertEquals(user, newUser);
		Assert.assertEquals(user.hashCode(), newUser.hashCode());
	}
	
	@Test
	@Transactional	
	public void testFindByUserId() throws Exception {
		// Both values of the boolean flag must return the same root user, and both results pass
		// the identical set of checks.
		User user = userDAO.findByUserId("1",true);
		Assert.assertEquals("ROOT", user.getFirstName());
		Assert.assertEquals("USER", user.getLastName());
		Assert.assertEquals("ROOT@ROOT.ROOT", user.getEmail());
		Assert.assertEquals("root", user.getUsername());
		Assert.assertNotNull(user.getTenant().getName());
		Assert.assertNotNull(user.getTenant().getAccountId());
		Assert.assertEquals("", user.getClearPassword());
		Assert.assertNotNull(user.getPassword());
		Assert.assertNotNull(user.getCreatedBy());
		Assert.assertEquals(getRootUser(), user.getCreatedBy());
		Assert.assertNotNull(user.getCreatedAt());
		Assert.assertNotNull(user.getUpdatedAt());
		Assert.assertEquals(user, user.clone());
		User newUser = new User(user.getFirstName(), user.getLastName(), user
				.getEmail(), user.getUsername(), "passW0rd", user.getPhone(), "Asia/Kolkata", 
				getDefaultTenant(),userProfile, getRootUser());
		Assert.assertEquals(user, newUser);
		Assert.assertEquals(user.hashCode(), newUser.hashCode());
		user = userDAO.findByUserId("1",false);
		Assert.assertEquals("ROOT", user.getFirstName());
		Assert.assertEquals("USER", user.getLastName());
		Assert.assertEquals("ROOT@ROOT.ROOT", user.getEmail());
		Assert.assertEquals("root", user.getUsername());
		Assert.assertNotNull(user.getTenant().getName());
		Assert.assertNotNull(user.getTenant().getAccountId());
		Assert.assertEquals("", user.getClearPassword());
		Assert.assertNotNull(user.getPassword());
		Assert.assertNotNull(user.getCreatedBy());
		Assert.assertEquals(getRootUser(), user.getCreatedBy());
		Assert.assertNotNull(user.getCreatedAt());
		Assert.assertNotNull(user.getUpdatedAt());
		Assert.assertEquals(user, user.clone());
		newUser = new User(user.getFirstName(), user.getLastName(), user
				.getEmail(), user.getUsername(), "passW0rd", user.getPhone(), "Asia/Kolkata", 
				getDefaultTenant(),userProfile, getRootUser());
		Assert.assertEquals(user, newUser);
		Assert.assertEquals(user.hashCode(), newUser.hashCode());		
	}
	
	@Test
	@Transactional	
	public void testFindByEmail() throws Exception {
		// Email lookup takes the plain address; the result must be the same root user that the
		// other lookups return.
		User user = userDAO.findByEmail("ROOT@ROOT.ROOT");
		Assert.assertEquals("ROOT", user.getFirstName());
		Assert.assertEquals("USER", user.getLastName());
		Assert.assertEquals("ROOT@ROOT.ROOT", user.getEmail());
		Assert.assertEquals("root", user.getUsername());
		Assert.assertNotNull(user.getTenant().getName());
		Assert.assertNotNull(user.getTenant().getAccountId());
		Assert.assertEquals("", user.getClearPassword());
		Assert.assertNotNull(user.getPassword());
		Assert.assertNotNull(user.getCreatedBy());
		Assert.assertEquals(getRootUser(), user.getCreatedBy());
		Assert.assertNotNull(user.getCreatedAt());
		Assert.assertNotNull(user.getUpdatedAt());
		Assert.assertEquals(user, user.clone());
		User newUser = new User(user.getFirstName(), user.getLastName(), user
				.getEmail(), user.getUsername(), "passW0rd", user.getPhone(), "Asia/Kolkata", 
				getDefaultTenant(),userProfile, getRootUser());
		Assert.assertEquals(user, newUser);
		Assert.assertEquals(user.hashCode(), newUser.hashCode());		
	}	
	
	@Test
	@Transactional
	public void testFindEmailBadPattern() throws Exception {
		User user = new User("testuser", "testuser", "email@FindThis.com", "TestUser", "passW0rd",
				"(408) 555 1212", "Asia/Kolkata", getDefaultTenant(),userProfile, getRootUser());
		userDAO.save(user);
		userDAO.flush();
		Map<String, Object> conditions = newConditions();
		// Plain-text wildcard patterns are matched against the encrypted email condition, so
		// neither the case-sensitive like nor the case-insensitive ilike finds the saved user.
		conditions.put("cryptedEmail_like", "%Find.com");
		User found = userDAO.findDistinctByCriteria(conditions);
		Assert.assertNull(found);
		conditions = newConditions();
		conditions.put("cryptedEmail_ilike", "%find.com");
		found = userDAO.findDistinctByCriteria(conditions);
		Assert.assertNull(found);
	}

	@Test
	@Transactional
	public void testFindUsernameBadPattern() throws Exception {
		User user = new User("testuser", "testuser", "email@FindThis.com", "TestUser", "passW0rd",
				"(408) 555 1212", "Asia/Kolkata", getDefaultTenant(),userProfile, getRootUser());
		userDAO.save(user);
		userDAO.flush();
		// Lookup matches the whole username only: fragments, prefixed, suffixed and altered names
		// all return null.
		User found = userDAO.findByUsername("user",false);
		Assert.assertNull(found);
		found = userDAO.findByUsername("test",false);
		Assert.assertNull(found);
		found = userDAO.findByUsername("prefixtestuser",false);
		Assert.assertNull(found);
		found = userDAO.findByUsername("testusersuffix",false);
		Assert.assertNull(found);
		found = userDAO.findByUsername("testmiduser",false);
		Assert.assertNull(found);
	}

	@Test
	public void testAuthentication() throws Exception {
		User user = initializeEntity();
		// The password given to createEntity must authenticate; each stronger replacement set
		// through setClearPassword must then authenticate too.
		Assert.assertTrue("Password passW0rd failed authentication", user
				.authenticate("passW0rd"));

		final String[] valid = new String[] { "newpaSsw0rd", "0newpassWord",
				"newpassW0rd", "pa$$W0rd", "pa{W0}rd" };
		for (String newPassword : valid) {
			user.setClearPassword(newPassword);
			Assert.assertTrue("Password " + newPassword
					+ " failed authentication", user
					.authenticate(newPassword));
		}
	}

	@Test
	public void testBadPassword() throws Exception {
		User user = initializeEntity();
		String newPassword = "newpaSsw0rd";
		user.setClearPassword(newPassword);
		// A wrong guess returns false. Each weak password must make setClearPassword throw
		// IllegalArgumentException; Assert.fail throws an assertion error instead, which this
		// catch does not take, so an accepted password fails the test.
		Assert.assertFalse(user.authenticate("notpassword"));
		final String[] invalid = new String[] { "password", "Password",
				"passw0rd", "pass@r92" };
		for (String newPass : invalid) {
			try {
				user.setClearPassword(newPass);
				Assert.fail("Invalid password " + newPass + "passed validation");
			} catch (IllegalArgumentException ex) {
				// Cool, constraints prevented this.
			}
		}
	}


	/**
	 * Clearing the tenant of an existing user must throw IllegalArgumentException.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void testMoveTenant() throws Exception {
		User user = initializeEntity();
		user.setTenant(null);
	}

	@Test(expected = IllegalArgumentException.class)
	public void testChangeAccountId() throws Exception {
		User user = initializeEntity();
		// Changing the username of an initialized user must throw IllegalArgumentException.
		user.setUsername("NEWUSERID");
	}

	/**
	 * The user builds without a creator, but save must fail with DataIntegrityViolationException,
	 * so the missing creator is caught when storing and not when setting.
	 */
	@Test(expected = DataIntegrityViolationException.class)
	public void testNoCreatedBy() throws Exception {
		User user = createEntity();
		user.setCreatedBy(null);
		userDAO.save(user);
	}

	@Test
	public void testRootUserPassword() throws Exception {
		User user = getRootUser();
		// The seeded root account must authenticate with its stored password.
		Assert.assertTrue(user.authenticate("Portal123#"));
	}
	
	@Test
	public void testProfiles() {
		// The seeded users carry fixed profile names: root has Root, the portal user has System,
		// and id 3 has Master User.
		User user = getRootUser();
		Assert.assertEquals("Root", user.getProfile().getName());
		user = getPortalUser();
		Assert.assertEquals("System", user.getProfile().getName());
		user = userDAO.find(3L);
		Assert.assertEquals("Master User", user.getProfile().getName());
	}

	@Test
	@Transactional
	public void testEmailAsUserName() throws Exception {
		// A username containing '@' and '#' saves; only the exact string finds it, while fragments
		// return null.
		User user = new User("testuser", "testuser", "email@FindThis.com", "email@##FindThis.com", "passW0rd",
				"(408) 555 1212", "Asia/Kolkata", getDefaultTenant(),userProfile, getRootUser());
		userDAO.save(user);
		userDAO.flush();
		User found = userDAO.findByUsername("user",false);
		Assert.assertNull(found);
		found = userDAO.findByUsername("test",false);
		Assert.assertNull(found);
		found = userDAO.findByUsername("prefixtestuser",false);
		Assert.assertNull(found);
		found = userDAO.findByUsername("testusersuffix",false);
		Assert.assertNull(found);
		found = userDAO.findByUsername("email@##FindThis.com",false);
		Assert.assertNotNull(found);
	}

}
