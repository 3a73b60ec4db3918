package com.vmops.platform.model;

/**
 * Kind of a usage record, with the usage_type code the cloud platform stores in cloud_usage.
 */
public enum UsageType {
    /**
     * Codes 11 and 12 are not listed, so records with those codes get a null type.
     */
    RUNNING_VM(1), ALLOCATED_VM(2), IP_ADDRESS(3), NETWORK_BYTES_SENT(4), NETWORK_BYTES_RECEIVED(5), VOLUME(6),
    TEMPLATE(7), ISO(8), SNAPSHOT(9), SECURITY_GROUP(10), NETWORK_OFFERING(13), VPN_USERS(14);

    private final int code;

    UsageType(int code) {
        this.code = code;
    }

    /**
     * @return the type of a cloud_usage.usage_type code, or null for a code not listed here
     */
    public static UsageType fromCode(int code) {
        // Unknown codes yield null rather than an exception; callers must handle a null type.
        for (UsageType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
