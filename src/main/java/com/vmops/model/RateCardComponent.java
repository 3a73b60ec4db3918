/*
 * Maps one row of rate_card_components to a JPA entity whose identity is its generated id; the
 * rate card link, description and recurring flag are plain mutable fields.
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

/**
 * One priced line of a rate card (for example the recurring fee or a one-time setup fee of a bundle).
 * Equality is by id, so that a component can key a map whatever session loaded it.
 */
@Entity
@Table(name = "rate_card_components")
public class RateCardComponent implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Fetched lazily, so the rate card may be read from the database only when first used.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "rate_card_id")
    private RateCard rateCard;

    @Column(name = "description")
    private String description;

    /**
     * The column is not nullable, and the primitive defaults to false, so a new component counts
     * as one-time until set otherwise.
     */
    @Column(name = "is_recurring", nullable = false)
    private boolean recurring;

    @Override
    public Long getId() {
        return id;
    }

    public RateCard getRateCard() {
        return rateCard;
    }

    public void setRateCard(RateCard rateCard) {
        this.rateCard = rateCard;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public void setRecurring(boolean recurring) {
        this.recurring = recurring;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RateCardComponent)) {
            return false;
        }
        Long otherId = ((RateCardComponent) obj).getId();
        // Two unsaved components (null id) are equal only when they are the same object, which the
        // identity check above catches.
        return getId() != null && getId().equals(otherId);
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash before an id is assigned, so the hash changes once the
        // row is saved; put a new component into a hash set or map only after it has an id.
        return getId() == null ? System.identityHashCode(this) : getId().hashCode();
    }

    @Override
    public String toString() {
        return "RateCardComponent[id=" + id + ", description=" + description + "]";
    }
}
