package com.vmops.security;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * A security context that hands every call on to the current thread's context in {@link SecurityContextHolder}.
 */
public class SecurityContextProxy implements SecurityContext {

    private static final long serialVersionUID = 1L;

    @Override
    public Authentication getAuthentication() {
        // Looks the holder up on every call, so one shared instance always acts on the calling
        // thread's context and never on a captured one.
        return SecurityContextHolder.getContext().getAuthentication();
    }

    @Override
    public void setAuthentication(Authentication authentication) {
        // Changes only the calling thread's context.
        SecurityContextHolder.getContext().setAuthentication(authentication);
    }
}
