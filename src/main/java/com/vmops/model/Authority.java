/*
 * Maps a row of the authorities table that links one role from the Type enum to a Profile, and
 * serves it to Spring Security as a GrantedAuthority. The authority string is the constant's name.
 * Equality uses the type and the profile, while hashing uses the type alone.
 */
package com.vmops.model;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.springframework.security.core.GrantedAuthority;

/**
 * A role granted by a profile; its authority string is the name of its type.
 */
@Entity
@Table(name = "authorities")
public class Authority implements EntityBase, GrantedAuthority {

    private static final long serialVersionUID = 1L;

    /**
     * The roles of the portal.
     */
    public enum Type {
        ROLE_USER,
        ROLE_USER_CRUD,
        ROLE_ACCOUNT_ADMIN,
        ROLE_ACCOUNT_CRUD,
        ROLE_ACCOUNT_MGMT,
        ROLE_ACCOUNT_BILLING_ADMIN,
        ROLE_FINANCE_CRUD,
        ROLE_PRODUCT_CRUD,
        ROLE_REPORT_CRUD,
        ROLE_CONFIGURATION_CRUD,
        ROLE_OPS_COMMUNICATION,
        ROLE_TICKET_MANAGEMENT
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * The column holds the constant's name, such as ROLE_USER, so renaming a constant stops it
     * matching rows already saved.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "authority", nullable = false)
    private Type type;

    @ManyToOne
    @JoinColumn(name = "profile_id")
    private Profile profile;

    public Authority() {
    }

    public Authority(Type type) {
        this.type = type;
    }

    public Authority(Type type, Profile profile) {
        this.type = type;
        this.profile = profile;
    }

    @Override
    public Long getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public Profile getProfile() {
        return profile;
    }

    /**
     * This setter is package-private, so only classes in com.vmops.model can move an authority to
     * another profile.
     */
    void setProfile(Profile profile) {
        this.profile = profile;
    }

    /**
     * Returns the enum name, for example ROLE_ACCOUNT_ADMIN. If type is null, this throws a
     * NullPointerException.
     */
    @Override
    public String getAuthority() {
        return type.name();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Authority)) {
            return false;
        }
        Authority other = (Authority) obj;
        return getType() == other.getType() && Objects.equals(getProfile(), other.getProfile());
    }

    /**
     * Only the type is hashed. Equal authorities always share a type, so this agrees with equals,
     * and the same role in different profiles gives the same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(getType());
    }

    @Override
    public String toString() {
        return getAuthority();
    }
}
