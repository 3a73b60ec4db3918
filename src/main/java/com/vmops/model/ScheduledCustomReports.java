/*
 * Stores which named report goes to which user, compared by report name and user rather than by
 * id.
 */
package com.vmops.model;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A report a user has asked to receive by e-mail on a schedule.
 */
@Entity
@Table(name = "scheduled_custom_reports")
public class ScheduledCustomReports implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "report_name")
    private String reportName;

    /**
     * Eager by the JPA default for many-to-one, so loading the row also loads its user.
     */
    @ManyToOne
    @JoinColumn(name = "user_id")
    private User user;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScheduledCustomReports)) {
            return false;
        }
        ScheduledCustomReports other = (ScheduledCustomReports) obj;
        return Objects.equals(reportName, other.reportName) && Objects.equals(user, other.user);
    }

    @Override
    public int hashCode() {
        // Uses only the report name, one of the fields equals compares, so equal objects share a
        // hash; entries with the same name for different users land in the same bucket.
        return Objects.hashCode(reportName);
    }
}
