package com.vmops.platform.model;

/**
 * A named value carried by a usage record (the account uuid, the VM's offering, the volume's tags...).
 */
public class UsageAttribute {

    private final String name;

    private final String value;

    /**
     * Immutable. UsageData replaces an attribute by name instead of changing it.
     */
    public UsageAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
