package com.vmops.platform.service;

/**
 * Management of the cloud platform on behalf of the portal. Its nested enums are the states and filters the
 * CloudStack client takes as query parameters.
 */
public interface CloudManagementService {

    /**
     * State of a cloud user.
     */
    enum UserState {
        /**
         * The constant names are the values sent, so renaming or re-casing one changes what the
         * client sends.
         */
        enabled, disabled, locked
    }

    /**
     * State of a cloud account.
     */
    enum AccountState {
        enabled, disabled, locked
    }

    /**
     * Which templates or ISOs a listing returns.
     */
    enum VMTemplateFilter {
        featured, self, selfexecutable, executable, community
    }

    /**
     * State of a virtual machine, by CloudStack's names.
     */
    enum VMState {
        /**
         * Capitalised, unlike the other enums, to match CloudStack's state names.
         */
        Running, Stopped
    }
}
