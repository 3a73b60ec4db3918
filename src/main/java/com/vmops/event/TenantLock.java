package com.vmops.event;

import java.io.Serializable;

/**
 * Payload of a {@link PortalEvent}: A tenant has been locked.
 */
public class TenantLock implements Serializable {

    /**
     * Changing this makes events serialised before the change unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Only the account id is carried, not the tenant.
     */
    private final String accountId;

    public TenantLock(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }

    @Override
    public String toString() {
        return "TenantLock[" + accountId + "]";
    }
}
