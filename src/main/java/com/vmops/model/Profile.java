/*
 * Persists a named profile in profiles with an operations flag and its list of authorities, which
 * it hands out as Spring Security GrantedAuthority objects. Authorities are added through
 * addAuthority, which keeps both sides of the relation in step.
 */
package com.vmops.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.validator.constraints.NotEmpty;
import org.springframework.security.core.GrantedAuthority;

/**
 * A named set of authorities given to users; operations profiles are for the portal's own staff.
 */
@Entity
@Table(name = "profiles")
public class Profile implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Checked non-empty by Bean Validation when validation runs, and non-null in the column.
     */
    @NotEmpty
    @Column(name = "name", nullable = false)
    private String name;

    @Column(name = "operations_profile")
    private boolean operationsProfile;

    /**
     * Cascade ALL: saving, merging or removing the profile does the same to every authority in
     * this list.
     */
    @OneToMany(mappedBy = "profile", cascade = CascadeType.ALL)
    private List<Authority> authorities = new ArrayList<Authority>();

    public Profile() {
    }

    public Profile(String name, boolean operationsProfile) {
        this.name = name;
        this.operationsProfile = operationsProfile;
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isOperationsProfile() {
        return operationsProfile;
    }

    public Collection<GrantedAuthority> getAuthorities() {
        // Returns a copy, so adding to or removing from it leaves the profile unchanged.
        return new ArrayList<GrantedAuthority>(authorities);
    }

    /**
     * Adds the authority to this profile; it is saved with the profile.
     */
    public void addAuthority(Authority authority) {
        // Sets the back reference first: the mapping is owned by the authority's profile field, so
        // without it the authority would be saved without its link to this profile.
        authority.setProfile(this);
        authorities.add(authority);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Profile)) {
            return false;
        }
        Profile other = (Profile) obj;
        return Objects.equals(getName(), other.getName()) && isOperationsProfile() == other.isOperationsProfile();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getName(), isOperationsProfile());
    }

    @Override
    public String toString() {
        return "Profile[" + name + "]";
    }
}
