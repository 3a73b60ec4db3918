/*
 * Checks which user the actor service reports for different authentications set on the security
 * context. The root user and the user with id 2 map to themselves, while an anonymous token and no
 * authentication both map to the portal user.
 */
package service;

import com.vmops.internal.service.ActorService;
import com.vmops.model.User;

import common.ServiceTestsBase;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class ActorServiceTest extends ServiceTestsBase {

  @Autowired
  ActorService actorService;

  @Test
  public void testActorServiceRoot() {
    User user = getRootUser();
    securityContext.setAuthentication(createAuthenticationToken(user));
    Assert.assertEquals(user, actorService.getActor());
  }

  @Test
  public void testActorService() {
    User user = userDAO.find(2L);
    securityContext.setAuthentication(createAuthenticationToken(user));
    Assert.assertEquals(user, actorService.getActor());
  }

  @Test
  public void testActorServiceAnonymous() {
    User user = getPortalUser();
    securityContext.setAuthentication(createAnonymousToken());
    Assert.assertEquals(user, actorService.getActor());
  }

  @Test
  public void testActorServiceNull() {
    // Authentication is cleared before the call, so the actor is resolved with no token at all.
    securityContext.setAuthentication(null);
    User user = getPortalUser();
    Assert.assertEquals(user, actorService.getActor());
  }
  


}
