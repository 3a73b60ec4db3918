/*
 * Mutable bean for the account that CloudService.createUser returns; every field is a String and
 * reads null until its setter runs.
 */
package com.vmops.adapter.cloudstack.model;

/**
 * A CloudStack account, as returned when a cloud user is created.
 */
public class Account {

    private String id;

    private String name;

    /**
     * Held as text, although createUser takes the account type as a Long.
     */
    private String accountType;

    private String domainId;

    private String vmLimit;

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

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    /**
     * Because the accessors are spelled VMLimit, JavaBeans introspection names this property
     * "VMLimit", not "vmLimit".
     */
    public String getVMLimit() {
        return vmLimit;
    }

    public void setVMLimit(String vmLimit) {
        this.vmLimit = vmLimit;
    }
}
