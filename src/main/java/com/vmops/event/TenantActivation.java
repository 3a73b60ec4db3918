package com.vmops.event;

import java.io.Serializable;

/**
 * Payload of a {@link PortalEvent}: A tenant has been activated.
 */
public class TenantActivation implements Serializable {

    /**
     * Changing this makes events serialised before the change unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Only the account id is carried; listeners must look the tenant up themselves.
     */
    private final String accountId;

    public TenantActivation(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }

    @Override
    public String toString() {
        return "TenantActivation[" + accountId + "]";
    }
}
