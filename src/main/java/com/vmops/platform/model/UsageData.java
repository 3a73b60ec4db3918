package com.vmops.platform.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One usage record of the cloud platform, attributed to a portal tenant and user.
 */
public class UsageData {

    private final UsageType type;

    private final String referenceId;

    private final Long tenantId;

    private final Long userId;

    /**
     * Keyed by name, so adding a name twice keeps only the last value.
     */
    private final Map<String, UsageAttribute> attributes = new HashMap<String, UsageAttribute>();

    /**
     * type is null for an unlisted usage code. tenantId and userId are null when no portal user
     * holds the record's account.
     */
    public UsageData(UsageType type, String referenceId, Long tenantId, Long userId) {
        this.type = type;
        this.referenceId = referenceId;
        this.tenantId = tenantId;
        this.userId = userId;
    }

    public UsageType getType() {
        return type;
    }

    /**
     * @return the id of the cloud_usage row this record was read from
     */
    public String getReferenceId() {
        return referenceId;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public Long getUserId() {
        return userId;
    }

    /**
     * @return the attribute of that name, or null if the record has none
     */
    public UsageAttribute getAttribute(String name) {
        return attributes.get(name);
    }

    /**
     * A null value is stored as an attribute whose value is null. getAttribute then returns that
     * attribute, not null.
     */
    public void addAttribute(String name, String value) {
        attributes.put(name, new UsageAttribute(name, value));
    }
}
