package com.vmops.event;

/**
 * Payload of the event published when a user is created; the event source is the user.
 */
public class UserCreation {

    /**
     * Only the username is carried; the user itself is the event source.
     */
    private final String username;

    public UserCreation(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public String toString() {
        return "UserCreation[" + username + "]";
    }
}
