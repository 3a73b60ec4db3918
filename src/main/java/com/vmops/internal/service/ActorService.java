package com.vmops.internal.service;

import com.vmops.model.User;

/**
 * Tells who is acting: the authenticated user, or the portal user when nobody is authenticated.
 */
public interface ActorService {

    /**
     * Never null, since an unauthenticated caller gets the portal user.
     */
    User getActor();

    /**
     * Lets the current authentication act as the given user.
     */
    void setDelegateActor(User user);
}
