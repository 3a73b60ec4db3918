package com.vmops.adapter.cloudstack.client.impl.responses;

import com.vmops.adapter.cloudstack.model.UserKeys;

/**
 * Response of CloudStack's registerUserKeys command: the user's new keys.
 */
public class RegisterResponse {

    /**
     * Null until setUserKeys is called.
     */
    private UserKeys userKeys;

    public UserKeys getUserKeys() {
        return userKeys;
    }

    public void setUserKeys(UserKeys userKeys) {
        this.userKeys = userKeys;
    }
}
