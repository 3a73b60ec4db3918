/*
 * Tests ProfileDAO. The DAOTestBase overrides build profiles with random names and record each
 * name in the shared closure map, which validate compares against. The extra tests cover name
 * validation, lookup of a preloaded Root profile, authority persistence and the split between
 * operations and tenant profiles.
 */
package persistence;

import com.vmops.model.Authority;
import com.vmops.model.Profile;
import com.vmops.persistence.ProfileDAO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.GrantedAuthority;

public class ProfileDAOTest extends DAOTestBase<Profile> {

    @Autowired
    private ProfileDAO dao;

    public ProfileDAOTest() {
    }

    @PostConstruct
    public void init() {
        // Runs after injection, so the base class receives the autowired ProfileDAO.
        this.setDao(dao);
    }

    @Override
    protected Profile createEntity() throws Exception {
        // Stores the generated name, e.g. "Test 17", in closure under "name"; validate reads that
        // key back.
        Profile profile = new Profile("Test " + random.nextInt(), true);
        closure.put("name", profile.getName());
        return profile;
    }

    @Override
    protected Profile copyEntity(Profile profile) throws Exception {
        // Copies the name and the operations flag only; authorities are not carried over.
        return new Profile(profile.getName(), profile.isOperationsProfile());
    }

    @Override
    protected void updateEntity(Profile profile) throws Exception {
    }

    @Override
    protected void validate(Profile profile) throws Exception {
        Assert.assertEquals(closure.get("name"), profile.getName());
    }

    @Override
    protected void validateUpdate(Profile profile) throws Exception {
    }

    @Test
    public void testName() throws Exception {
        String valid[] = {"Test"};

        // Each row pairs a name with the constraint key that verifyInvalid should report; null and
        // empty both map to NotEmpty.
        String invalid[][] = {
            {null, "NotEmpty"},
            {"", "NotEmpty"},
        };

        String testField = "name";
        for (String[] testcase: invalid) {
            Profile profile = new Profile(testcase[0], true);
            verifyInvalid(testField, testcase[0], testcase[1], profile);
        }

        for (String testcase: valid) {
            Profile profile = new Profile(testcase, true);
            verifyValid(profile, testcase);
        }
    }

    @Test
    public void testFindByName() {
        // Relies on data already in the database: a profile named Root with exactly 12
        // authorities.
        Profile profile = dao.findByName("Root");
        Assert.assertEquals("Root", profile.getName());
        Collection<GrantedAuthority> authorities = profile.getAuthorities();
        Assert.assertEquals(12, authorities.size());
    }

    @Test
    public void testProfileAuthority() {
        Profile profile = new Profile("Test Profile", false);

        Authority t_crud = new Authority(Authority.Type.ROLE_ACCOUNT_CRUD);
        profile.addAuthority(t_crud);
        
        // The name "Test Profile" is fixed, so findByName must resolve it to the profile saved
        // here.
        dao.save(profile);

        Profile found = dao.findByName("Test Profile");
        Assert.assertEquals(profile, found);
        Assert.assertEquals(1, found.getAuthorities().size());

        boolean found_t_crud = false;
        // Matches with equals against the Authority built above, so the round trip must preserve
        // the authority's type.
        for (GrantedAuthority authority: found.getAuthorities()) {
            if (t_crud.equals(authority)) {
                found_t_crud = true;
            }
        }
        Assert.assertTrue(found_t_crud);
    }

    @Test
    public void testListProfiles() {
        // findAll(null) serves as the reference list; splitting it by isOperationsProfile gives
        // the expected result of each listProfiles call.
        List<Profile> profiles = dao.findAll(null);
        List<Profile> ops = new ArrayList<Profile>();
        List<Profile> tnt = new ArrayList<Profile>();
        for (Profile profile: profiles) {
            if (profile.isOperationsProfile()) {
                ops.add(profile);
            } else {
                tnt.add(profile);
            }
        }

        List<Profile> foundOps = dao.listProfiles(true);
        // Size plus containment in both directions makes each found list the same set as its
        // partition; e.g. with 3 operations profiles among 7, listProfiles(true) must return
        // exactly those 3.
        Assert.assertEquals(ops.size(), foundOps.size());
        Assert.assertTrue(foundOps.containsAll(ops));
        Assert.assertTrue(ops.containsAll(foundOps));

        List<Profile> foundTnt = dao.listProfiles(false);
        Assert.assertEquals(tnt.size(), foundTnt.size());
        Assert.assertTrue(foundTnt.containsAll(tnt));
        Assert.assertTrue(tnt.containsAll(foundTnt));
    }
}
