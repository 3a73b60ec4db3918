package common;

import com.vmops.model.EntityBase;
import com.vmops.model.User;
import com.vmops.persistence.AccountTypeDAO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.Assert;

import org.junit.BeforeClass;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.acls.domain.GrantedAuthoritySid;
import org.springframework.security.acls.domain.ObjectIdentityImpl;
import org.springframework.security.acls.domain.PrincipalSid;
import org.springframework.security.acls.model.Acl;
import org.springframework.security.acls.model.AclService;
import org.springframework.security.acls.model.NotFoundException;
import org.springframework.security.acls.model.Permission;
import org.springframework.security.acls.model.Sid;
import org.springframework.test.context.ContextConfiguration;

/**
 * BASE CLASS FOR TESTS TESTING SERVICES.
 * <p/>
 * EXTENDS TEST BASE AND SIMPLIFIES IT TO:
 * <p/>
 * <UL>
 * <LI> EXTEND {@link org.springframework.test.context.junit4.AbstractTransactionalJUnit4SpringContextTests}
 * <LI> USES THE SECURITY CONTEXT OF THE TEST BASE (@Resource "securityContextProxy") THAT IS USED BY VARIOUS UTILITY METHODS TO
 * TRIGGER AUTHENTICATION AS VARIOUS ENTITIES (SEE {@link #asRoot()}, {@link #asAnonymous()} , {@link #asUser(User)}) ETC.
 * <LI> ALL TRANSACTION BOUNDARIES ARE MANAGED BY THE TEST BASE CLASS AND ARE AUTOMATICALLY ROLLED BACK AFTER EACH TEST METHOD.
 */

@ContextConfiguration(inheritLocations = true, locations = {
        "classpath:/applicationContext-testmail.xml",
        "classpath:/applicationContext-cloud.xml",
        "classpath:/applicationContext-cloudstackapi.xml",
        "classpath:/applicationContext-cloudxml.xml",
        "classpath:/applicationContext-mock.xml",
        "classpath:/applicationContext-velocity.xml"
})
public abstract class ServiceTestsBase extends TestsBase {

    /**
     * ACL service provides tools for testing acls
     */
    @Autowired
    private AclService aclService;


    /**
     * Accounttypes are often needed.
     */
    @Autowired
    public AccountTypeDAO accountTypeDAO;

    /**
     *
     * Initialize mail once for test cases.
     * There is no need to tear it down.
     */
    @BeforeClass
    public static void initMail() {
        // setupMail starts Wiser only while the static instance is null, so each test class
        // calling this shares one server per JVM.
        TestsBase.setupMail();
    }

    /**
     * ASSERTS THAT A GIVEN OBJECT IDENTITY HAS A PERMISSION GRANTED TO A USER/PRINCIPAL.
     *
     * @param permissible                            THE ENTITY FOR WHICH THE ASSERT APPLIES
     * @param sids                           IS EXPECTED TO HAVE PERMISSION FOR
     * @param perms                          THE PERMISSIONS TO CHECK FOR
     */
    protected void assertGranted(EntityBase permissible, List<Sid> sids, Permission... perms) {
        // This call is outside the try. If the entity has no ACL, NotFoundException propagates
        // instead of becoming an assertion failure.
        Acl acl = aclService.readAclById(new ObjectIdentityImpl(permissible));

        for (Permission perm : perms) {
            try {
                // sids.get(0) appears only in messages, but an empty list throws
                // IndexOutOfBoundsException before any check runs.
                logger.debug("Testing Permission " + perm.getPattern() + " granted for " + sids.get(0));
                // Each permission is checked on its own so the failure message names the missing
                // one. All sids are considered, not just the first.
                Assert.assertTrue(
                        "Permission " + perm.getPattern() + " not granted for " + sids.get(0),
                        acl.isGranted(Arrays.asList(perm), sids, true));
            } catch (NotFoundException ex) {
                // isGranted throws NotFoundException when no entry matches. Here that counts as a
                // failure, while assertNotGranted treats it as a pass.
                Assert.fail("Permission " + perm.getPattern() + " not granted for " + sids.get(0));
            }
        }
    }

    /**
     * ASSERTS THAT A GIVEN OBJECT IDENTITY DOES NOT HAVE A PERMISSION GRANTED TO A USER/PRINCIPAL.
     *
     * @param permissible            THE ENTITY FOR WHICH THE ASSERT APPLIES
     * @param sids           IS EXPECTED NOT TO HAVE PERMISSION FOR
     * @param perms          THE PERMISSIONS TO CHECK FOR
     */
    protected void assertNotGranted(EntityBase permissible, List<Sid> sids, Permission... perms) {
        Acl acl = aclService.readAclById(new ObjectIdentityImpl(permissible));

        for (Permission perm : perms) {
            try {
                logger.debug("Testing Permission " + perm.getPattern() + " not granted for " + sids.get(0));
                Assert.assertFalse(
                        "Permission " + perm.getPattern() + " granted for " + sids.get(0),
                        acl.isGranted(Arrays.asList(perm), sids, true));
            } catch (NotFoundException ex) {
                // NO MATCHING ACL ENTRY MEANS THE PERMISSION IS NOT GRANTED
            }
        }
    }

    /**
     * CONVENIENCE METHOD TO CONVERT A USER INTO A PRINCIPAL SID FOR A GIVEN A NAME.
     *
     * @param principal
     * @return SID FOR THE USER
     */
    protected List<Sid> getSids(User principal) {
        // Matches ACL entries granted to this username only, not those granted to the user's
        // roles.
        return Arrays.asList((Sid) new PrincipalSid(principal.getUsername()));
    }

    /**
     * CONVENIENCE METHOD FOR AN ARRAY OF GranteAuthoritySid FROM ARRAY OF ROLES
     *
     * @param roles THE USER'S ROLES
     * @return LIST OF GrantedAuthoritySid
     */
    protected List<Sid> getSids(String... roles) {
        // One GrantedAuthoritySid per role, in the given order. Passing no roles gives an empty
        // list, which the assert methods cannot use.
        List<Sid> sids = new ArrayList<Sid>();
        for (String role : roles) {
            sids.add(new GrantedAuthoritySid(role));
        }
        return sids;
    }
}
