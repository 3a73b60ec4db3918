/*
 * Mutable bean naming the domain and account a limit applies to, the resource type and the
 * maximum.
 */
package com.vmops.adapter.cloudstack.model;

/**
 * A CloudStack resource limit: the maximum of one resource type for a domain or account.
 */
public class ResourceLimit {

    private String account;

    private String domainId;

    private String resourceType;

    /**
     * The maximum is stored as a String, so it must be parsed before any numeric comparison; it is
     * null until setMax runs.
     */
    private String max;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }
}
