/*
 * Maps a row of charge_revisions: an optional catalog, a revision number and a start date. The
 * catalog and start date are set only through the constructor, while the revision number has a
 * setter. getStartDate returns a new Date, and equals and hashCode call it instead of reading the
 * field.
 */
package com.vmops.model;

import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A numbered revision of the charges of a catalog (or of the default product charges when the catalog is null),
 * in force from its start date.
 */
@Entity
@Table(name = "charge_revisions")
public class ChargeRevision implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    /**
     * No nullable=false is declared, so a null catalog is allowed and is saved as an empty
     * catalog_id.
     */
    @ManyToOne
    @JoinColumn(name = "catalog_id")
    private Catalog catalog;

    @Column(name = "revision_id")
    private Long revisionId;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "start_date")
    private Date startDate;

    public ChargeRevision() {
    }

    /**
     * This is the only way to set the catalog and the start date; neither has a setter.
     */
    public ChargeRevision(Catalog catalog, Long revisionId, Date startDate) {
        this.catalog = catalog;
        this.revisionId = revisionId;
        this.startDate = startDate;
    }

    @Override
    public Long getId() {
        return id;
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public Long getRevisionId() {
        return revisionId;
    }

    public void setRevisionId(Long revisionId) {
        this.revisionId = revisionId;
    }

    /**
     * @return the start date as a plain java.util.Date (never the java.sql.Timestamp read from the database)
     */
    public Date getStartDate() {
        // A new Date is made from the millisecond value, so changing the returned object never
        // changes this entity. A null start date returns null.
        return startDate == null ? null : new Date(startDate.getTime());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChargeRevision)) {
            return false;
        }
        ChargeRevision other = (ChargeRevision) obj;
        // Uses getStartDate rather than the field, so both sides compare as plain Dates built from
        // their millisecond values.
        return Objects.equals(catalog, other.getCatalog()) && Objects.equals(revisionId, other.getRevisionId())
                && Objects.equals(getStartDate(), other.getStartDate());
    }

    @Override
    public int hashCode() {
        // Hashes the getStartDate copy for the same reason, keeping the hash consistent with
        // equals.
        return Objects.hash(catalog, revisionId, getStartDate());
    }

    /**
     * Reads the startDate field directly, so its format follows whatever Date subclass the field
     * holds.
     */
    @Override
    public String toString() {
        return "ChargeRevision[id=" + id + ", revisionId=" + revisionId + ", startDate=" + startDate + "]";
    }
}
