/*
 * Maps one row of the cloud_accounts table through JPA. Each row ties a cloud platform account,
 * its API key pair and its platform domain and user ids to a portal holder. The holder is a
 * polymorphic reference: the target_type column picks the entity class and target_id holds its
 * key. Removal is recorded as a timestamp and the removing user, and the row stays in place.
 * Equality rests on the account id, name and both keys and not on the generated id, so an unsaved
 * account can equal a stored one.
 */
package com.vmops.model;

import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Any;
import org.hibernate.annotations.AnyMetaDef;
import org.hibernate.annotations.MetaValue;

/**
 * An account on the cloud platform (CloudStack) with its API keys, held by a portal object (type 4: a User).
 */
@Entity
@Table(name = "cloud_accounts")
public class CloudAccount implements EntityBase {

    private static final long serialVersionUID = 1L;

    /**
     * The database's identity column fills this on insert, so it is null for an account that has
     * not been persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "cloud_stack_account_id")
    private String cloudStackAccountId;

    @Column(name = "account_name")
    private String accountName;

    @Column(name = "api_key")
    private String apiKey;

    @Column(name = "secret_key")
    private String secretKey;

    @Column(name = "cloud_stack_domain_id")
    private String cloudStackDomainId;

    @Column(name = "cloud_stack_user_id")
    private String cloudStackUserId;

    /**
     * The holder is read eagerly with the account. The integer in target_type selects the holder's
     * class, and 4, mapped to User, is the only value defined here.
     */
    @Any(metaColumn = @Column(name = "target_type"), fetch = FetchType.EAGER)
    @AnyMetaDef(idType = "long", metaType = "integer", metaValues = {
            @MetaValue(value = "4", targetEntity = User.class) })
    @JoinColumn(name = "target_id")
    private EntityBase accountHolder;

    /**
     * This is null while the account is in use. A timestamp here marks the account removed without
     * deleting the row.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "removed")
    private Date removed;

    @ManyToOne
    @JoinColumn(name = "removed_by")
    private User removedBy;

    public CloudAccount() {
    }

    /**
     * The holder, domain id and user id stay null until their setters are called.
     */
    public CloudAccount(String cloudStackAccountId, String accountName, String apiKey, String secretKey) {
        this.cloudStackAccountId = cloudStackAccountId;
        this.accountName = accountName;
        this.apiKey = apiKey;
        this.secretKey = secretKey;
    }

    /**
     * Delegates the four key fields to the other constructor, then attaches the holder.
     */
    public CloudAccount(String cloudStackAccountId, String accountName, String apiKey, String secretKey,
            EntityBase accountHolder) {
        this(cloudStackAccountId, accountName, apiKey, secretKey);
        this.accountHolder = accountHolder;
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getCloudStackAccountId() {
        return cloudStackAccountId;
    }

    public void setCloudStackAccountId(String cloudStackAccountId) {
        this.cloudStackAccountId = cloudStackAccountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getCloudStackDomainId() {
        return cloudStackDomainId;
    }

    public void setCloudStackDomainId(String cloudStackDomainId) {
        this.cloudStackDomainId = cloudStackDomainId;
    }

    public String getCloudStackUserId() {
        return cloudStackUserId;
    }

    public void setCloudStackUserId(String cloudStackUserId) {
        this.cloudStackUserId = cloudStackUserId;
    }

    public EntityBase getAccountHolder() {
        return accountHolder;
    }

    public void setAccountHolder(EntityBase accountHolder) {
        this.accountHolder = accountHolder;
    }

    public Date getRemoved() {
        return removed;
    }

    public void setRemoved(Date removed) {
        this.removed = removed;
    }

    public User getRemovedBy() {
        return removedBy;
    }

    public void setRemovedBy(User removedBy) {
        this.removedBy = removedBy;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CloudAccount)) {
            return false;
        }
        CloudAccount other = (CloudAccount) obj;
        // Compares the four identifying strings with null-safe checks. The holder, domain id, user
        // id, removal fields and generated id take no part.
        return Objects.equals(cloudStackAccountId, other.getCloudStackAccountId())
                && Objects.equals(accountName, other.getAccountName()) && Objects.equals(apiKey, other.getApiKey())
                && Objects.equals(secretKey, other.getSecretKey());
    }

    @Override
    public int hashCode() {
        // Hashes only two of the four fields that equals compares, so equal accounts always get
        // equal hashes. Two accounts that differ only in their keys share a hash but are not
        // equal.
        return Objects.hash(cloudStackAccountId, accountName);
    }

    @Override
    public String toString() {
        // Prints the generated id, which is null before persisting, and leaves both keys out of
        // the text.
        return "CloudAccount[" + id + ", " + cloudStackAccountId + ", " + accountName + "]";
    }
}
