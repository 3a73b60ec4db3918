/*
 * Pairs a catalog with a currency value as a row, recording who added it and when; equality rests
 * on the catalog and currency pair, not on the id.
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
 * A currency in which a catalog sells.
 */
@Entity
@Table(name = "supported_currencies")
public class SupportedCurrency implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Catalog and currency are not nullable in the table, and nothing in this class checks them.
     */
    @ManyToOne
    @JoinColumn(name = "catalog_id", nullable = false)
    private Catalog catalog;

    @ManyToOne
    @JoinColumn(name = "currency_id", nullable = false)
    private CurrencyValue currencyValue;

    /**
     * Eager by the JPA default for many-to-one, like the other associations here.
     */
    @ManyToOne
    @JoinColumn(name = "created_by")
    private User createdBy;

    /**
     * Set to the construction time and replaced by the stored value when a row is loaded.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_at")
    private Date createdAt = new Date();

    public SupportedCurrency() {
    }

    public SupportedCurrency(Catalog catalog, CurrencyValue currencyValue, User createdBy) {
        this.catalog = catalog;
        this.currencyValue = currencyValue;
        this.createdBy = createdBy;
    }

    @Override
    public Long getId() {
        return id;
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public void setCatalog(Catalog catalog) {
        this.catalog = catalog;
    }

    public CurrencyValue getCurrencyValue() {
        return currencyValue;
    }

    /**
     * setCatalog and setCurrencyValue change fields used by equals, and the currency value also
     * feeds hashCode, so update them outside hash-based collections.
     */
    public void setCurrencyValue(CurrencyValue currencyValue) {
        this.currencyValue = currencyValue;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SupportedCurrency)) {
            return false;
        }
        SupportedCurrency other = (SupportedCurrency) obj;
        // Objects.equals lets either side be null, so two entries with null catalogs and the same
        // currency value are equal.
        return Objects.equals(catalog, other.getCatalog()) && Objects.equals(currencyValue, other.getCurrencyValue());
    }

    @Override
    public int hashCode() {
        // Uses only the currency value, so equal pairs share a hash, while one currency offered in
        // many catalogs lands in the same bucket.
        return Objects.hashCode(currencyValue);
    }

    @Override
    public String toString() {
        return "SupportedCurrency[" + id + ", " + currencyValue + "]";
    }
}
