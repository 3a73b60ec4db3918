/*
 * Holds a per-tenant cap for one resource type as an entity whose equality uses its values rather
 * than its id, so tenant, type and max must all match.
 */
package com.vmops.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.apache.commons.lang.ObjectUtils;

/**
 * The maximum number of resources of one type (e.g. "User") a tenant may have.
 */
@Entity
@Table(name = "resource_limit")
public class ResourceLimit implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tenant_id")
    private Tenant tenant;

    @Column(name = "type", nullable = false)
    private String type;

    @Column(name = "max_value", nullable = false)
    private int max;

    /**
     * No-argument constructor for JPA; it is protected so that callers use the full constructor.
     */
    protected ResourceLimit() {
    }

    public ResourceLimit(Tenant tenant, String type, int max) {
        this.tenant = tenant;
        this.type = type;
        this.max = max;
    }

    @Override
    public Long getId() {
        return id;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public String getType() {
        return type;
    }

    public int getMax() {
        return max;
    }

    /**
     * Changes a field used by both equals and hashCode, so remove a limit from any hash set before
     * calling this and re-add it afterwards.
     */
    public void setMax(int max) {
        this.max = max;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResourceLimit)) {
            return false;
        }
        ResourceLimit other = (ResourceLimit) obj;
        // ObjectUtils.equals treats two nulls as equal, so limits with no tenant and the same type
        // and max are equal.
        return getMax() == other.getMax() && ObjectUtils.equals(getType(), other.getType())
                && ObjectUtils.equals(getTenant(), other.getTenant());
    }

    @Override
    public int hashCode() {
        // Leaves the tenant out, which stays consistent with equals; a null type hashes to 0, so
        // type null with max 5 gives 5.
        return ObjectUtils.hashCode(getType()) * 31 + getMax();
    }

    @Override
    public String toString() {
        return "ResourceLimit[type=" + type + ", max=" + max + "]";
    }
}
