package com.vmops.security;

import org.springframework.security.acls.domain.BasePermission;
import org.springframework.security.acls.model.Permission;

/**
 * The ACL permissions of the portal: Spring Security's base permissions and user management.
 */
public class PortalPermission extends BasePermission {

    private static final long serialVersionUID = 1L;

    /**
     * Managing the users of a tenant.
     */
    public static final Permission USERMGMT = new PortalPermission(1 << 5, 'U');

    /**
     * Each mask should be a single bit clear of Spring's base permission masks 1 to 16. USERMGMT
     * uses 1 << 5 = 32.
     */
    protected PortalPermission(int mask, char code) {
        super(mask, code);
    }
}
