/*
 * Finds the user on whose behalf the current thread acts. A delegate set for the exact
 * Authentication now in the context comes first, then an authenticated User principal, then the
 * portal user loaded by id. setDelegateActor must run under the same Authentication object that
 * later getActor calls see.
 */
package com.vmops.internal.service.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

import com.vmops.internal.service.ActorService;
import com.vmops.model.User;
import com.vmops.persistence.UserDAO;

/**
 * Reads the actor from Spring Security's context of the current thread.
 */
@Service
public class ActorServiceImpl implements ActorService {

    /**
     * Id of the portal user, who acts when nobody is authenticated.
     */
    private static final Long PORTAL_USER_ID = 2L;

    @Autowired
    private UserDAO userDAO;

    /**
     * Instance state, not per thread: every thread using this bean sees the last delegate set, but
     * it only takes effect while that thread's context holds this very Authentication.
     */
    private Authentication delegatingAuthentication;

    private User delegateActor;

    @Override
    public User getActor() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // Compared with ==, so only the object stored by setDelegateActor matches. A null context
        // never matches, even if setDelegateActor ran with none.
        if (authentication != null && authentication == delegatingAuthentication) {
            return delegateActor;
        }
        if (authentication != null && authentication.getPrincipal() instanceof User) {
            return (User) authentication.getPrincipal();
        }
        // Also reached when someone is authenticated but the principal is not a User, for example
        // a plain string name.
        return userDAO.find(PORTAL_USER_ID);
    }

    @Override
    public void setDelegateActor(User user) {
        delegatingAuthentication = SecurityContextHolder.getContext().getAuthentication();
        delegateActor = user;
    }
}
