/*
 * Maps one row of the events table: a message tied to either a Tenant or a User through a
 * two-column polymorphic link, with its generation time, texts and four enum classifications
 * stored by name. Values are set one by one through setters after construction. The exceptions are
 * the id, which the database assigns on insert, and the uuid, which is fixed when the object is
 * created. Equality and hashing use the content fields, not the id or uuid, so an event compares
 * the same before and after it is saved.
 */
package com.vmops.model;

import java.util.Date;
import java.util.Objects;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Any;
import org.hibernate.annotations.AnyMetaDef;
import org.hibernate.annotations.MetaValue;

/**
 * A notification about an account holder (a tenant or a user), raised by the portal or the cloud platform.
 */
@Entity
@Table(name = "events")
public class Event implements EntityBase {

    private static final long serialVersionUID = 1L;

    /**
     * Where the event comes from.
     */
    public enum Source {
        PORTAL, CLOUD_STACK
    }

    /**
     * Whom the event concerns.
     */
    public enum Scope {
        ACCOUNT
    }

    /**
     * What the event is about.
     */
    public enum Category {
        ACCOUNT, SERVICES
    }

    /**
     * How serious the event is.
     */
    public enum Severity {
        INFORMATION
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    /**
     * A random 36-character UUID is drawn for every new instance. updatable = false keeps later
     * updates from rewriting it, and an instance loaded from the database gets the stored value in
     * place of the fresh one.
     */
    @Column(name = "uuid", updatable = false)
    private String uuid = UUID.randomUUID().toString();

    /**
     * account_holder_type holds "Tenant" or "User" and account_holder_id holds the id of that row,
     * so the holder is found by the pair. Only these two classes have a meta value, so another
     * EntityBase implementation has nothing to write into the type column. The holder is loaded
     * together with the event.
     */
    @Any(metaColumn = @Column(name = "account_holder_type"), fetch = FetchType.EAGER)
    @AnyMetaDef(idType = "long", metaType = "string", metaValues = {
            @MetaValue(value = "Tenant", targetEntity = Tenant.class),
            @MetaValue(value = "User", targetEntity = User.class) })
    @JoinColumn(name = "account_holder_id")
    private EntityBase accountHolder;

    @Column(name = "source_event_id")
    private String sourceEventId;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "generated_at")
    private Date generatedAt;

    @Column(name = "message", length = 4096)
    private String message;

    @Column(name = "description", length = 4096)
    private String description;

    /**
     * Stored as the constant name, e.g. "CLOUD_STACK", so renaming a constant leaves existing rows
     * that no longer match the stored text, while reordering constants does not matter.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "source")
    private Source source;

    @Enumerated(EnumType.STRING)
    @Column(name = "scope")
    private Scope scope;

    @Enumerated(EnumType.STRING)
    @Column(name = "category")
    private Category category;

    @Enumerated(EnumType.STRING)
    @Column(name = "severity")
    private Severity severity;

    /**
     * Primitive, so a new event starts with false.
     */
    @Column(name = "use_message_key")
    private boolean useMessageKey;

    @Override
    public Long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public EntityBase getAccountHolder() {
        return accountHolder;
    }

    public void setAccountHolder(EntityBase accountHolder) {
        this.accountHolder = accountHolder;
    }

    public String getSourceEventId() {
        return sourceEventId;
    }

    public void setSourceEventId(String sourceEventId) {
        this.sourceEventId = sourceEventId;
    }

    public Date getGeneratedAt() {
        return generatedAt;
    }

    public void setGeneratedAt(Date generatedAt) {
        this.generatedAt = generatedAt;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public Scope getScope() {
        return scope;
    }

    public void setScope(Scope scope) {
        this.scope = scope;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Severity getSeverity() {
        return severity;
    }

    public void setSeverity(Severity severity) {
        this.severity = severity;
    }

    public boolean getUseMessageKey() {
        return useMessageKey;
    }

    public void setUseMessageKey(boolean useMessageKey) {
        this.useMessageKey = useMessageKey;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Event)) {
            return false;
        }
        Event other = (Event) obj;
        // Compares holder, time, message, the four enums and the flag. The id, uuid, sourceEventId
        // and description are left out, so two saved rows with these same values are equal. The
        // other event's values are read through its getters.
        return Objects.equals(accountHolder, other.getAccountHolder())
                && Objects.equals(generatedAt, other.getGeneratedAt()) && Objects.equals(message, other.getMessage())
                && source == other.getSource() && scope == other.getScope() && category == other.getCategory()
                && severity == other.getSeverity() && useMessageKey == other.getUseMessageKey();
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, with the time as its millisecond value and
        // null kept as null. Changing any of them while the event sits in a hash-based collection
        // leaves it under the old hash.
        return Objects.hash(accountHolder, generatedAt == null ? null : generatedAt.getTime(), message, source, scope,
                category, severity, useMessageKey);
    }

    @Override
    public String toString() {
        return "Event[id=" + id + ", message=" + message + "]";
    }
}
