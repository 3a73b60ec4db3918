/*
 * Maps one row of the audit_logs table: a creation time, a state string, an action string, the
 * acting user and a reference to the audited object. The audited object can be a Tenant or a User,
 * and the reference is held through two columns: a type name and an id. Equality and hashing use
 * only the time, the state, the action and the user, so the database id and the audited object
 * play no part.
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
 * One recorded change of an audited object (a tenant or a user): its state after the change, the action and the
 * user who made it.
 */
@Entity
@Table(name = "audit_logs")
public class AuditLog implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    /**
     * With updatable=false the column is written on insert only, so later changes to this field
     * are never saved for a row that already exists.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "creation_date", updatable = false)
    private Date creationDate;

    @Column(name = "current_state")
    private String currentState;

    @Column(name = "action")
    private String action;

    @ManyToOne
    @JoinColumn(name = "user_id")
    private User user;

    /**
     * Hibernate stores the reference polymorphically: auditable_type holds the meta value
     * ("Tenant" or "User") and auditable_id holds that entity's long id. Loading resolves the
     * matching entity class and fetches it eagerly; a type value with no listed mapping cannot be
     * resolved.
     */
    @Any(metaColumn = @Column(name = "auditable_type"), fetch = FetchType.EAGER)
    @AnyMetaDef(idType = "long", metaType = "string", metaValues = {
            @MetaValue(value = "Tenant", targetEntity = Tenant.class),
            @MetaValue(value = "User", targetEntity = User.class) })
    @JoinColumn(name = "auditable_id")
    private EntityBase auditable;

    public AuditLog() {
    }

    /**
     * Only this constructor sets the creation date, the user and the audited object, because none
     * of them has a setter.
     */
    public AuditLog(Date creationDate, String currentState, String action, User user, EntityBase auditable) {
        this.creationDate = creationDate;
        this.currentState = currentState;
        this.action = action;
        this.user = user;
        this.auditable = auditable;
    }

    @Override
    public Long getId() {
        return id;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public String getCurrentState() {
        return currentState;
    }

    public void setCurrentState(String currentState) {
        this.currentState = currentState;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public User getUser() {
        return user;
    }

    public EntityBase getAuditable() {
        return auditable;
    }

    /**
     * Two logs with the same time, state, action and user are equal even if they audit different
     * objects or have different ids.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AuditLog)) {
            return false;
        }
        AuditLog other = (AuditLog) obj;
        return Objects.equals(creationDate, other.getCreationDate())
                && Objects.equals(currentState, other.getCurrentState())
                && Objects.equals(action, other.getAction()) && Objects.equals(user, other.getUser());
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, with the date reduced to its
        // millisecond value; a null date adds null.
        return Objects.hash(creationDate == null ? null : creationDate.getTime(), currentState, action, user);
    }

    @Override
    public String toString() {
        return "AuditLog[id=" + id + ", action=" + action + "]";
    }
}
