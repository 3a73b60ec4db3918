/*
 * Mutable bean for a CloudStack user as CloudService.listUsers returns it; each field is a String
 * and stays null until set. It ties the user to its account and domain, and its state is plain
 * text rather than the CloudManagementService.UserState enum that listUsers filters on.
 */
package com.vmops.adapter.cloudstack.model;

/**
 * A CloudStack user (not the portal user com.vmops.model.User).
 */
public class User {

    private String id;

    private String username;

    private String account;

    private String domainId;

    private String firstname;

    private String lastname;

    private String email;

    private String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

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

    /**
     * The accessors use a lower-case n, so the bean properties are "firstname" and "lastname", not
     * firstName or lastName.
     */
    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
