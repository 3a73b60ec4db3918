/*
 * Tests the home-page data HomeService builds, for a user whose profile authorities change between
 * calls and for an existing user. The tests build a user in the default tenant and give it a saved
 * profile with a random name. They then check that getHomeObject returns non-null instance
 * collections and that the user's authorities match the profile. Any exception from the service
 * fails the test. getUserHomeObjectList must return at least one entry for a plain user.
 */
package service;

import com.vmops.model.Authority;
import com.vmops.model.HomeObject;
import com.vmops.model.Profile;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.UserDAO;
import com.vmops.service.HomeService;
import com.vmops.service.UserService;

import common.ServiceTestsBase;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class HomeServiceTest extends ServiceTestsBase {

    @Autowired
    HomeService service;

    @Autowired
    UserDAO userDao;

    @Autowired
    UserService userService;

    @Test
    public void testgetHomeObject() {

        // A random suffix keeps the user name and email distinct between runs. The user object
        // itself is never saved here.
        String test = "test" + random.nextInt();
        User user = new User("Test", "User", test + "@test.com", test, "passW0rd", "(408) 555 1212",
                "Asia/Kolkata", getDefaultTenant(), userProfile,
                getRootUser());
        // The profile gets ROLE_USER and is saved, then set on the user in place of the
        // userProfile passed to the constructor.
        Profile profile = new Profile("Test " + random.nextInt(), true);
        Authority authority1 = new Authority(Authority.Type.ROLE_USER, profile);
        profile.addAuthority(authority1);
        this.profileDAO.save(profile);
        user.setProfile(profile);
        
        HomeObject homeObject = null;
        try{
            homeObject = service.getHomeObject(getDefaultTenant(), user, new Date());
            Assert.assertNotNull(homeObject);
            Assert.assertNotNull(homeObject.getRunningInstances());
            Assert.assertNotNull(homeObject.getStoppedInstances());
            Assert.assertNotNull(homeObject.getInstances());
            // A new Authority is built for this check, so contains depends on Authority equality
            // by type and profile rather than on identity.
            Assert.assertTrue(user.getAuthorities().contains(
                new Authority(Authority.Type.ROLE_USER, user.getProfile())));
        } catch (Exception e){
          Assert.fail();
        }
        
        // ROLE_ACCOUNT_ADMIN is added to the same profile, which then holds both roles, and the
        // profile is saved again before the second call.
        Authority authority = new Authority(Authority.Type.ROLE_ACCOUNT_ADMIN, profile);
        profile.addAuthority(authority);
        this.profileDAO.save(profile);
        user.setProfile(profile);
        
        try{
            homeObject = service.getHomeObject(getDefaultTenant(), user, new Date());
            Assert.assertNotNull(homeObject);
            Assert.assertNotNull(homeObject);
            Assert.assertNotNull(homeObject.getRunningInstances());
            Assert.assertNotNull(homeObject.getStoppedInstances());
            Assert.assertNotNull(homeObject.getInstances());
            Assert.assertTrue(user.getAuthorities().contains(
                new Authority(Authority.Type.ROLE_ACCOUNT_ADMIN, user.getProfile())));
        } catch (Exception e){
            Assert.fail();
        }
    }

    @Test
    public void testgetUserHomeObjectList() {

        String test = "test" + random.nextInt();
        User user = new User("Test", "User", test + "@test.com", test, "passW0rd", "(408) 555 1212",
                "Asia/Kolkata", getDefaultTenant(), userProfile,
                getRootUser());
        Profile profile = new Profile("User " + random.nextInt(), true);
        Assert.assertNotNull(profile);
        Authority authority1 = new Authority(Authority.Type.ROLE_USER, profile);
        profile.addAuthority(authority1);
        this.profileDAO.save(profile);
        user.setProfile(profile);
        // Each entry in the list is a map of strings; the test only demands at least one entry.
        List<HashMap<String, String>> list = service.getUserHomeObjectList(getDefaultTenant(), user);
        Assert.assertNotNull(list);
        Assert.assertTrue(list.size() > 0);
        
    }
    
    @Test
    public void testGetHomeObjectForExistingUser(){
        // User 3 must exist in the test data and its profile must carry ROLE_ACCOUNT_ADMIN. The
        // user's own tenant is passed to the service.
        User user = userDao.find(3L);
        Tenant tenant = user.getTenant();
        HomeObject homeObject = null;
        try{
            homeObject = service.getHomeObject(tenant, user, new Date());
            Assert.assertNotNull(homeObject);
            Assert.assertNotNull(homeObject);
            Assert.assertNotNull(homeObject.getRunningInstances());
            Assert.assertNotNull(homeObject.getStoppedInstances());
            Assert.assertNotNull(homeObject.getInstances());
            Assert.assertTrue(user.getAuthorities().contains(
                new Authority(Authority.Type.ROLE_ACCOUNT_ADMIN, user.getProfile())));
        } catch (Exception e){
          Assert.fail();
        }
    }

}
