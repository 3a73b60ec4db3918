/*
 * Mutable bean for a virtual machine as CloudService.listVirtualMachines returns it; all fields
 * are Strings that stay null until set. It keeps the domain id and a separate domain value side by
 * side, and its state is plain text rather than the CloudManagementService.VMState the listing
 * filters on.
 */
package com.vmops.adapter.cloudstack.model;

/**
 * A CloudStack virtual machine.
 */
public class VM {

    private String id;

    private String name;

    private String displayName;

    private String domainId;

    private String domain;

    private String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
