/*
 * Models a zone service notice as an entity. A general constructor stamps the author, type, text,
 * zone and recording time, and a second one builds a maintenance notice with a planned start and
 * end. Equality ignores the id and the description and compares type, subject, zone and the
 * recording instant in milliseconds.
 */
package com.vmops.model;

import java.util.Date;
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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A notice about the health of the service in a zone: a disruption, an issue, a resolution or a planned
 * maintenance window.
 */
@Entity
@Table(name = "service_notifications")
public class ServiceNotification implements EntityBase {

    private static final long serialVersionUID = 1L;

    /**
     * Kind of notice.
     */
    public enum Type {
        /**
         * Stored by name (EnumType.STRING), so renaming a constant breaks existing rows while
         * reordering the constants does not.
         */
        MAINTENANCE, RESOLUTION, DISRUPTION, ISSUE
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Eager by the JPA default for many-to-one; null when the constructor is given no author.
     */
    @ManyToOne
    @JoinColumn(name = "user_id")
    private User user;

    @Enumerated(EnumType.STRING)
    @Column(name = "notification_type", nullable = false)
    private Type notificationType;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "recorded_on", nullable = false)
    private Date recordedOn;

    /**
     * Planned start and end are set only by the maintenance constructor and stay null for the
     * other types.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "planned_start")
    private Date plannedStart;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "planned_end")
    private Date plannedEnd;

    @Column(name = "subject")
    private String subject;

    /**
     * Column length 4096 caps the stored description.
     */
    @Column(name = "description", length = 4096)
    private String description;

    @Column(name = "zone")
    private String zone;

    public ServiceNotification() {
    }

    /**
     * A planned maintenance window.
     */
    public ServiceNotification(User by, Date plannedStart, Date plannedEnd, String subject, String description,
            String zone) {
        // Delegates first, so the type is fixed to MAINTENANCE and recordedOn is stamped before
        // the window is stored.
        this(by, Type.MAINTENANCE, subject, description, zone);
        this.plannedStart = plannedStart;
        this.plannedEnd = plannedEnd;
    }

    public ServiceNotification(User by, Type type, String subject, String description, String zone) {
        this.user = by;
        this.notificationType = type;
        this.subject = subject;
        this.description = description;
        this.zone = zone;
        // recordedOn is not nullable in the table, so this constructor always stamps the current
        // time; the no-argument constructor leaves it null.
        this.recordedOn = new Date();
    }

    @Override
    public Long getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public Date getRecordedOn() {
        return recordedOn;
    }

    public void setRecordedOn(Date recordedOn) {
        this.recordedOn = recordedOn;
    }

    public Type getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(Type notificationType) {
        this.notificationType = notificationType;
    }

    public Date getPlannedStart() {
        return plannedStart;
    }

    public Date getPlannedEnd() {
        return plannedEnd;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getZone() {
        return zone;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ServiceNotification)) {
            return false;
        }
        ServiceNotification other = (ServiceNotification) obj;
        // Enum constants compare by identity, so == is enough for the type.
        return notificationType == other.getNotificationType() && Objects.equals(subject, other.getSubject())
                && Objects.equals(zone, other.getZone())
                && time(recordedOn) == time(other.getRecordedOn());
    }

    /**
     * Comparing milliseconds rather than calling Date.equals lets a java.util.Date match a
     * java.sql.Timestamp of the same instant in both directions; a null date counts as 0.
     */
    private static long time(Date date) {
        return date == null ? 0 : date.getTime();
    }

    @Override
    public int hashCode() {
        // Omits recordedOn, which equals also compares; equal notices still share a hash because
        // their type, subject and zone must match.
        return Objects.hash(notificationType, subject, zone);
    }

    @Override
    public String toString() {
        return "ServiceNotification[id=" + id + ", type=" + notificationType + ", subject=" + subject + "]";
    }
}
