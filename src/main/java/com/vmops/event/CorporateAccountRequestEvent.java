/*
 * Immutable payload for a corporate account request, holding the tenant, a portal user
 * (com.vmops.model.User, not the CloudStack one), a phone number and comments, all fixed by the
 * constructor.
 */
package com.vmops.event;

import com.vmops.model.Tenant;
import com.vmops.model.User;

/**
 * Payload: a corporate account is requested for a tenant.
 */
public class CorporateAccountRequestEvent {

    private final Tenant tenant;

    private final User user;

    private final String phone;

    private final String comments;

    public CorporateAccountRequestEvent(Tenant tenant, User user, String phone, String comments) {
        this.tenant = tenant;
        this.user = user;
        this.phone = phone;
        this.comments = comments;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public User getUser() {
        return user;
    }

    public String getPhone() {
        return phone;
    }

    public String getComments() {
        return comments;
    }

    @Override
    public String toString() {
        // Prints only the tenant, so the user, phone and comments do not appear in log output.
        return "CorporateAccountRequestEvent[" + tenant + "]";
    }
}
