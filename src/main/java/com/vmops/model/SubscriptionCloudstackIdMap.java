/*
 * Records one CloudStack object tied to a subscription: the service offering, the job id and the
 * resource id, which can be given at construction or set later, plus an active flag. It is the
 * owning side of Subscription's mapping list, and Subscription.getVmId reads the resource ids from
 * it in id order. Equality compares the subscription and the four descriptive fields, leaving out
 * the id and the active flag.
 */
package com.vmops.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.apache.commons.lang.ObjectUtils;

/**
 * Links a subscription to the CloudStack object that serves it: the deploy job and then the resource (a VM).
 */
@Entity
@Table(name = "subscription_cloudstack_id_maps")
public class SubscriptionCloudstackIdMap implements EntityBase {

    private static final long serialVersionUID = 1L;

    /**
     * Kind of CloudStack object mapped.
     */
    public enum CloudstackObjectType {
        /**
         * Stored by name; VM is the only kind declared.
         */
        VM
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Holds the foreign key that links the row to its subscription; this side, not the
     * subscription's list, decides what is stored.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "subscription_id")
    private Subscription subscription;

    @Enumerated(EnumType.STRING)
    @Column(name = "object_type")
    private CloudstackObjectType objectType;

    @Column(name = "service_offering_id")
    private String serviceOfferingId;

    @Column(name = "cloudstack_job_id")
    private String cloudstackJobId;

    @Column(name = "cloudstack_resource_id")
    private String cloudstackResourceId;

    /**
     * New mappings start active; the constructor does not touch this flag, and the column is not
     * nullable.
     */
    @Column(name = "active", nullable = false)
    private boolean active = true;

    public SubscriptionCloudstackIdMap() {
    }

    public SubscriptionCloudstackIdMap(Subscription subscription, CloudstackObjectType objectType,
            String serviceOfferingId, String cloudstackJobId, String cloudstackResourceId) {
        this.subscription = subscription;
        this.objectType = objectType;
        this.serviceOfferingId = serviceOfferingId;
        this.cloudstackJobId = cloudstackJobId;
        this.cloudstackResourceId = cloudstackResourceId;
    }

    @Override
    public Long getId() {
        return id;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public CloudstackObjectType getObjectType() {
        return objectType;
    }

    public String getServiceOfferingId() {
        return serviceOfferingId;
    }

    public String getCloudstackJobId() {
        return cloudstackJobId;
    }

    public String getCloudstackResourceId() {
        return cloudstackResourceId;
    }

    /**
     * Changes a field used by both equals and hashCode, so remove the mapping from any hash set
     * before calling this and re-add it afterwards.
     */
    public void setCloudstackResourceId(String cloudstackResourceId) {
        this.cloudstackResourceId = cloudstackResourceId;
    }

    /**
     * Affects equals but not hashCode, so the hash stays valid.
     */
    public void setServiceOfferingId(String serviceOfferingId) {
        this.serviceOfferingId = serviceOfferingId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SubscriptionCloudstackIdMap)) {
            return false;
        }
        SubscriptionCloudstackIdMap other = (SubscriptionCloudstackIdMap) obj;
        // Subscription equality is by id, so mappings of unsaved subscriptions match only when
        // they hold the same Subscription object; ObjectUtils.equals treats two nulls as equal.
        return ObjectUtils.equals(getSubscription(), other.getSubscription())
                && ObjectUtils.equals(getObjectType(), other.getObjectType())
                && ObjectUtils.equals(getServiceOfferingId(), other.getServiceOfferingId())
                && ObjectUtils.equals(getCloudstackJobId(), other.getCloudstackJobId())
                && ObjectUtils.equals(getCloudstackResourceId(), other.getCloudstackResourceId());
    }

    @Override
    public int hashCode() {
        // Combines three of the five equals fields with the 31 multiplier; ObjectUtils.hashCode
        // gives 0 for null, so with job and resource both null the result is 961 times the
        // subscription's hash.
        int result = ObjectUtils.hashCode(getSubscription());
        result = 31 * result + ObjectUtils.hashCode(getCloudstackJobId());
        result = 31 * result + ObjectUtils.hashCode(getCloudstackResourceId());
        return result;
    }

    @Override
    public String toString() {
        return "SubscriptionCloudstackIdMap[id=" + id + ", job=" + cloudstackJobId + ", resource="
                + cloudstackResourceId + ", active=" + active + "]";
    }
}
