/*
 * Maps a row of charge_recurrence_frequencies: a name, a display name, a month count and a
 * description, each with a getter and setter. There is no constructor but the implicit no-argument
 * one. Equality and hashing use all four non-id fields.
 */
package com.vmops.model;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * How often a recurring charge falls due, in months (0 for a one-time charge).
 */
@Entity
@Table(name = "charge_recurrence_frequencies")
public class ChargeRecurrenceFrequency implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "name")
    private String name;

    @Column(name = "display_name")
    private String displayName;

    /**
     * Boxed, so a null here is kept apart from 0.
     */
    @Column(name = "frequency_in_months")
    private Long frequencyInMonths;

    @Column(name = "description")
    private String description;

    @Override
    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Long getFrequencyInMonths() {
        return frequencyInMonths;
    }

    public void setFrequencyInMonths(Long frequencyInMonths) {
        this.frequencyInMonths = frequencyInMonths;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Every field except the id must match, so two rows differing only in description are not
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChargeRecurrenceFrequency)) {
            return false;
        }
        ChargeRecurrenceFrequency other = (ChargeRecurrenceFrequency) obj;
        return Objects.equals(name, other.getName()) && Objects.equals(displayName, other.getDisplayName())
                && Objects.equals(frequencyInMonths, other.getFrequencyInMonths())
                && Objects.equals(description, other.getDescription());
    }

    /**
     * Hashes the same four fields that equals compares.
     */
    @Override
    public int hashCode() {
        return Objects.hash(name, displayName, frequencyInMonths, description);
    }

    /**
     * Prints only the id and the name.
     */
    @Override
    public String toString() {
        return "ChargeRecurrenceFrequency[id=" + id + ", name=" + name + "]";
    }
}
