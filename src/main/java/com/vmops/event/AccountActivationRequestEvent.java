package com.vmops.event;

import java.io.Serializable;

import com.vmops.model.Tenant;

/**
 * Payload of a {@link PortalEvent}: a new tenant of a manual-activation account type waits for an operator to
 * activate it.
 */
public class AccountActivationRequestEvent implements Serializable {

    /**
     * Changing this makes events serialised before the change unreadable.
     */
    private static final long serialVersionUID = 1L;

    private final Tenant tenant;

    public AccountActivationRequestEvent(Tenant tenant) {
        this.tenant = tenant;
    }

    public Tenant getTenant() {
        return tenant;
    }

    @Override
    public String toString() {
        // Prints the tenant only.
        return "AccountActivationRequestEvent[" + tenant + "]";
    }
}
