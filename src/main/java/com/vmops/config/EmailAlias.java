package com.vmops.config;

/**
 * The addresses the portal sends e-mail from.
 */
public enum EmailAlias {
    /**
     * The address is read from its setting on each call, so it is null when the setting is not
     * stored.
     */
    OUTBOUND(Configuration.Names.email_alias_outbound), HELP_DESK(Configuration.Names.email_alias_help_desk);

    private final Configuration.Names name;

    EmailAlias(Configuration.Names name) {
        this.name = name;
    }

    /**
     * @return the setting holding the address
     */
    public Configuration.Names getName() {
        return name;
    }
}
