package common;

import com.vmops.config.Configuration;
import com.vmops.internal.service.AccountNumberService;
import com.vmops.model.AccountType;
import com.vmops.model.Address;
import com.vmops.model.Authority;
import com.vmops.model.Profile;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.AccountTypeDAO;
import com.vmops.persistence.CatalogDAO;
import com.vmops.persistence.ChannelDAO;
import com.vmops.persistence.CloudAccountDAO;
import com.vmops.persistence.CurrencyValueDAO;
import com.vmops.persistence.ProductChargeDAO;
import com.vmops.persistence.ProductDAO;
import com.vmops.persistence.ProfileDAO;
import com.vmops.persistence.TenantDAO;
import com.vmops.persistence.UserDAO;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.GrantedAuthorityImpl;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.AbstractTransactionalJUnit4SpringContextTests;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.subethamail.wiser.Wiser;

/**
 * BASE CLASS FOR ALL TESTS. 
 *
 * EXTENDS {@link org.springframework.test.context.junit4.AbstractTransactionalJUnit4SpringContextTests}.
 * EXTENDING IT GIVES ACCESS TO:
 *
 * <UL>
 * <LI>AUTOMATIC TRANSACTIONALITY FOR EACH TEST. 
 * </UL>

 * 
 * MAIN SERVICE THIS TEST BASE OFFERS TO SUBCLASSES IS ACCESS TO THE SPRING SECURITY {@link SecurityContext}
 * VIA THE RESOURCE NAME "securityContextProxy".  THIS ALLOWS EASILY TRYING VARIOUS
 * PERMISSIONS BY SETTING AUTHENTICATION TOKENS IN THE CONTEXT.
 * <P>
 * IN ORDER TO TEST PERMISSIONS DIFFERENTLY FOR DIFFERENT OBJECTS, AND ENTIRE AUTHENTICATION CONTEXT
 * IS MANIPULATED VIA ONE OF THIS UTILITY METHODS: {@link #asRoot()}, {@link #asUser(User)} etc.
 *
 */

@RunWith(SpringJUnit4ClassRunner.class) // we test with Spring
@ContextConfiguration(locations = {
        "classpath:/applicationContext-testPropertiesInitializer.xml",
        "classpath:/applicationContext-test-proprety-encryption.xml",
        "classpath:/applicationContext-init.xml",
        "classpath:/applicationContext-resources.xml",
        "classpath:/applicationContext-liquibase.xml",
        "classpath:/applicationContext-cloudtest-liquibase.xml",        
        "classpath:/applicationContext-dao.xml",
        "classpath:/applicationContext-service.xml",
        "classpath:/cloudStack-adaptor.xml",
        "classpath:/applicationContext-customizations.xml",
        "classpath:/applicationContext-portalactorservice.xml",
        "classpath:/applicationContext-security.xml",
        "classpath:/applicationContext-test.xml",
        "classpath:/applicationContext-ldap.xml",
        "classpath:/applicationContext-velocity.xml"
})
public abstract class TestsBase extends AbstractTransactionalJUnit4SpringContextTests {

    /**
     * Each test gets a logger that can be used for logging.
     */
    protected Logger logger = Logger.getLogger("test");

    /**
     * Random number generator for giving unique fields of test entities unique values per run, like:
     * <pre>
     *     String userEmail = "testuser" + random.nextInt() + "@test.com";
     * </pre>
     */
    protected Random random = new Random(System.currentTimeMillis());

    @Autowired
    protected TenantDAO tenantDAO;

    @Autowired
    protected UserDAO userDAO;

    @Autowired
    protected ProfileDAO profileDAO;

    @Autowired
    protected AccountTypeDAO accountTypeDAO;

    @Autowired
    protected ChannelDAO channelDAO;

    @Autowired
    protected CloudAccountDAO cloudAccountDAO;

    @Autowired
    protected CurrencyValueDAO currencyValueDAO;

    @Autowired
    protected ProductDAO productDAO;

    @Autowired
    protected CatalogDAO catalogDAO;

    @Autowired
    protected AccountNumberService accountNumberService;

    // Cleared after every test in cleanup.
    @Autowired
    protected MockApplicationListener eventListener;

    @Autowired
    protected MockAuditLogEventListener auditLogEventListener;

    @Autowired
    protected ProductChargeDAO productChargeDAO;

    @Autowired
    protected MessageSource messageSource;

    /**
     * Master User Profile
     */
    protected Profile ownerProfile;

    /**
     * User Profile
     */
    protected Profile userProfile;

    /**
     * Ops Admin Profile
     */
    protected Profile opsAdminProfile;

    /**
     * Finance Admin Profile
     */
    protected Profile financeProfile;

    /**
     * Fetch a security context that can be used to impersonate users.
     * This is the Spring Security proxy that trips authentication etc.
     */
    @Resource(name = "securityContextProxy")
    protected SecurityContext securityContext;

    /**
     * Fetch the application configuration to check the settings repeatedly
     */
    @Resource(name = "appConfiguration")
    protected Configuration config;

    // Group 1 is the two capital letters, group 2 the digits. "AA000001" gives "AA" and "000001".
    protected static final Pattern ACCOUNT_NUMBER_PATTERN = Pattern.compile("([A-Z][A-Z])(\\d+)");

    // DOTALL lets .* cross line breaks. The leading .* is greedy, so the last http href in the
    // text is captured.
    protected static final Pattern URL_EXTRACT_PATTERN = Pattern.compile(".*href=\"(http[^\"]+)\".*", Pattern.DOTALL);

    /**
     * Mock SMTP mail server for e-mail verification
     */
    protected static Wiser wiser;

    /**
     * Account id of the default tenant.
     */
    protected static final String DEFAULT_TENANT_ID = "AA000001";

    protected static final String SYSTEM_TENANT_ID = "00000000";

    /**
     * Number of MSEC in a day, when used to increment f.ex. a Date instance.
     */
    protected static final int ONE_DAY = 1000 * 60 * 60 * 24;

    /**
     * Common user parameters.
     */
    protected static final String VALID_USER = "testuser";

    // createTestUserInTenant writes these values as literals, so changing the constants does not
    // change that user.
    protected static final String VALID_PASSWORD = "passW0rd";

    protected static final String VALID_PHONE = "(408) 555 1212";

    protected static final String VALID_EMAIL = "test@test.com";

    protected static final String VALID_TIMEZONE = "Asia/Kolkata"; //GMT+5.30

    // Same values as the address in MockPaymentGatewayService, but a separate final object. The
    // mock's own copy can be reassigned.
    protected static final Address VALID_BILLING_ADDRESS =
            new Address("52 Vexford Lane", null, "Anaheim", "California", "92808", "US");

    public TestsBase() {
        // JUnit builds an instance per test method, so this runs before every test. It sets the
        // level on the shared "test" logger.
        logger.setLevel(Level.DEBUG);
        // Changes the JVM-wide default zone, so Calendar and Date arithmetic in tests and tested
        // code run in GMT.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Simple utility method to print the output as formatted
     * 
     * @param output to be printed
     */
    public void print(Object output) {
        System.err.println("OUTPUT "+ output);
    }

    /**
     * Convenience method to return a handle to the default tenant.
     *
     * @return default tenant for vmOps
     */
    public final Tenant getDefaultTenant() {
        return tenantDAO.findByAccountId(DEFAULT_TENANT_ID);
    }

    /**
     * Convenience method to return a handle to the system tenant
     *
     * @return system tenant for vmOps
     */
    public final Tenant getSystemTenant() {
        return tenantDAO.findByAccountId(SYSTEM_TENANT_ID);
    }

    /**
     * Convenience method to fetch a handle to Root user
     *
     * @return the root user
     */
    public final User getRootUser() {
        // Assumes the seeded root user has id 1.
        return userDAO.find(1L);
    }

    /**
     * Convenience method to fetch a handle to Portal user
     *
     * @return the Portal user
     */
    public final User getPortalUser() {
        // Assumes the seeded portal user has id 2. Test users and tenants record it as creator.
        return userDAO.find(2L);
    }

    /**
     * Starts the mock SMTP server (Wiser) on port 2500 once, collecting the messages
     * sent during the tests.
     */
    public static void setupMail() {
        // Only the first call starts a server on port 2500. cleanup only clears messages, so the
        // server stays up across test classes.
        if (wiser == null) {
            wiser = new Wiser();
            wiser.setPort(2500);
            wiser.start();
        }
    }

    /**
     * Fetch the profiles that are frequently needed in tests and impersonate the root user
     */
    @Before
    public void initBase() {
        // Looked up by exact name. userProfile must exist for createTestUserInTenant.
        ownerProfile = profileDAO.findByName("Master User");
        userProfile = profileDAO.findByName("User");
        opsAdminProfile = profileDAO.findByName("Ops Admin");
        financeProfile = profileDAO.findByName("Finance Admin");

        // Every test starts authenticated as root. A test needing another identity switches with
        // asUser or asAnonymous.
        asRoot();
    }

    /**
     * Clean up e-mails from SMTP Server so they don't accumulate and pollute other tests.
     * Clean up recorded application events so they don't pollute other tests.
     * Also, clean up audit log events
     */
    @After
    public void cleanup() {
        // wiser stays null unless setupMail was called, as ServiceTestsBase does.
        if (wiser != null) {
            //noinspection unchecked
            wiser.getMessages().clear();
        }
        eventListener.clear();
        auditLogEventListener.clear();
    }


    /**
     * Get a Date from now by any number of days
     *
     * @param days after the current day
     * @return Date
     */
    protected Date getDaysFromNow(int days) {
        Calendar calendar = Calendar.getInstance();
        // Rolls over month and year ends and keeps the time of day. Jan 30 plus 3 days gives Feb
        // 2; negative values go back.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * Retuns a random address for testing
     *
     * @return address
     */
    protected Address randomAddress() {
        // nextInt can be negative, giving an address such as "-42 First Street".
        return new Address(random.nextInt() + " First Street", null, "Any Town", "New York", "12309", "US");
    }

    /**
     * Creates a Spring Security authentication token from user so that the user can be setup
     * in the thread's SecurityContext and impersonated for testing like:
     *
     * <pre>
     *     Authentication auth = new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities());
     * </pre>
     *
     * @param user
     * @return token
     */
    protected Authentication createAuthenticationToken(User user) {
        // Credentials are null. The constructor that takes authorities marks the token
        // authenticated, so no authentication manager is involved.
        return new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities());
    }

    /**
     * Creates a Spring Security token for anonymous user that can be setup
     * in the thread's SecurityContext like:
     *
     * <pre>
     *     ctx.setAuthentication(createAnonymousToken());
     * </pre>
     *
     * @return anonymous token
     */
    protected Authentication createAnonymousToken() {
        List<GrantedAuthority> ga = Arrays.asList((GrantedAuthority) new GrantedAuthorityImpl("ROLE_ANONYMOUS"));
        // One ROLE_ANONYMOUS authority, principal "Anonymous", key "test".
        return new AnonymousAuthenticationToken("test", "Anonymous", ga);
    }

    /**
     * Creates a test user for a test tenant with some unique test data
     *
     * @param tenant
     * @return user
     */
    protected User createTestUserInTenant(Tenant tenant) {
        // Only the username carries a random suffix. Every user made here shares the same email,
        // and a repeated nextInt value repeats the username.
        User user = new User("test", "user", "test@test.com", "testuser" + random.nextInt(), "passW0rd",
                "(408) 555 1212", "Asia/Kolkata", tenant, userProfile, getPortalUser());
        userDAO.save(user);
        return user;
    }

    /**
     * Create a new test {@link Tenant} created now.
     *
     * @param type of tenant to create
     * @return a test tenant for the current system that is saved.
     */
    protected Tenant createTestTenant(AccountType type) {
        return createTestTenant(type, new Date());
    }

    /**
     * Create a new test {@link Tenant}.
     *
     * @param type of tenant to create
     * @param createdAt creation date of the tenant
     * @return a test tenant for the current system that is saved.
     */
    protected Tenant createTestTenant(AccountType type, Date createdAt) {
        // Requires a USD currency in the seeded data. The tenant is owned by the root user and
        // created by the portal user.
        Tenant tenant = new Tenant("Acme Corp " + random.nextInt(), type, getRootUser(), randomAddress(),
                true, currencyValueDAO.findByCurrencyCode("USD"), getPortalUser());
        // The account id comes from accountNumberService, not from random.
        tenant.setAccountId(accountNumberService.next());
        // Millisecond clock, so two tenants created in the same millisecond get the same domain
        // id.
        tenant.setDomainId("Test" + System.currentTimeMillis());
        // Overrides the creation date with the given one so tests can back-date tenants.
        tenant.setCreatedAt(createdAt);
        tenantDAO.save(tenant); 
        return tenant;
    }

    /**
     * Impersonates a superuser for the current test method so operations can be performed before tests start
     */
    protected void asRoot() {
        // create a new security token and set it in the context
        securityContext.setAuthentication(createAuthenticationToken(getRootUser()));
    }

    /**
     * Impersonates an anonymous user.
     */
    protected void asAnonymous() {
        securityContext.setAuthentication(createAnonymousToken());
    }

    /**
     * Impersonates a user with some authentication roles that have been setup to the current thread
     *
     * @param user to impersonate
     */
    protected void asUser(User user) {
        // create a new security token and set it in the context
        securityContext.setAuthentication(createAuthenticationToken(user));
    }

    /**
     * Checks whether the user has a role and returns true if so.
     *
     * @param user
     * @param role
     * @return true if user has role
     * @throws Exception
     */
    protected boolean hasRole(User user, Authority.Type role)
            throws Exception {
        Collection<GrantedAuthority> authorities = user.getAuthorities();
        for (GrantedAuthority authority : authorities) {
            // Exact, case-sensitive match against the enum constant's name(). No prefix is added.
            if (authority.getAuthority().equals(role.name())) {
                return true;
            }
        }
        return false;
    }
}
