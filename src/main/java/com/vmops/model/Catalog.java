/*
 * Maps a row of catalogs: a name, a description, a channel, the creation and update metadata, and
 * two child collections of supported currencies and catalog product bundles. Both collections
 * cascade every persistence operation from the catalog. getSupportedCurrencyValuesByOrder builds a
 * new list of the currencies' CurrencyValues sorted by rank, then by id. Equality uses the name,
 * the description and both user fields, while the hash uses only the name and the description.
 */
package com.vmops.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A price list of product bundles, in the currencies it supports, sold through a channel.
 */
@Entity
@Table(name = "catalogs")
public class Catalog implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Loaded lazily, so reading it outside an open session may fail.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "channel_id")
    private Channel channel;

    @Column(name = "name", nullable = false)
    private String name;

    @Column(name = "description")
    private String description;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_at")
    private Date createdAt;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "updated_at")
    private Date updatedAt;

    @ManyToOne
    @JoinColumn(name = "created_by")
    private User createdBy;

    @ManyToOne
    @JoinColumn(name = "updated_by")
    private User updatedBy;

    /**
     * mappedBy means each SupportedCurrency's own catalog field holds the foreign key. Adding an
     * item here without setting that field writes no link. With CascadeType.ALL, persisting or
     * removing the catalog does the same to its currencies.
     */
    @OneToMany(mappedBy = "catalog", cascade = CascadeType.ALL)
    private List<SupportedCurrency> supportedCurrencies = new ArrayList<SupportedCurrency>();

    /**
     * Both cascade and mappedBy work as for supportedCurrencies. Because this is a Set, duplicates
     * are decided by CatalogProductBundle.equals, which compares catalog and productBundle.
     */
    @OneToMany(mappedBy = "catalog", cascade = CascadeType.ALL)
    private Set<CatalogProductBundle> catalogProductBundles = new HashSet<CatalogProductBundle>();

    public Catalog() {
    }

    /**
     * The constructor leaves updatedBy and channel unset and starts both collections empty.
     */
    public Catalog(String name, String description, Date createdAt, Date updatedAt, User createdBy) {
        this.name = name;
        this.description = description;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.createdBy = createdBy;
    }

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public User getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(User updatedBy) {
        this.updatedBy = updatedBy;
    }

    public List<SupportedCurrency> getSupportedCurrencies() {
        return supportedCurrencies;
    }

    /**
     * The setter replaces the whole list reference instead of editing the current one.
     */
    public void setSupportedCurrencies(List<SupportedCurrency> supportedCurrencies) {
        this.supportedCurrencies = supportedCurrencies;
    }

    public Set<CatalogProductBundle> getCatalogProductBundles() {
        return catalogProductBundles;
    }

    public void setCatalogProductBundles(Set<CatalogProductBundle> catalogProductBundles) {
        this.catalogProductBundles = catalogProductBundles;
    }

    /**
     * @return the supported currencies ordered by their rank, then id
     */
    public List<CurrencyValue> getSupportedCurrencyValuesByOrder() {
        // A new list is built, so sorting never reorders supportedCurrencies itself. An empty
        // catalog gives an empty list.
        List<CurrencyValue> values = new ArrayList<CurrencyValue>();
        for (SupportedCurrency supported : supportedCurrencies) {
            values.add(supported.getCurrencyValue());
        }
        Collections.sort(values, new Comparator<CurrencyValue>() {
            @Override
            public int compare(CurrencyValue a, CurrencyValue b) {
                // A null rank becomes Integer.MAX_VALUE, so unranked currencies sort last. For
                // example, ranks 2, null and 1 come out as 1, 2, null.
                int ra = a.getRank() == null ? Integer.MAX_VALUE : a.getRank();
                int rb = b.getRank() == null ? Integer.MAX_VALUE : b.getRank();
                // Ranks are compared explicitly instead of subtracted, because subtraction could
                // overflow with MAX_VALUE. On equal ranks the ids decide, so both ids must be
                // non-null at that point.
                return ra != rb ? (ra < rb ? -1 : 1) : a.getId().compareTo(b.getId());
            }
        });
        return values;
    }

    /**
     * Two catalogs with the same name, description, creator and updater are equal, whatever their
     * ids, dates, channel or collections.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Catalog)) {
            return false;
        }
        Catalog other = (Catalog) obj;
        return Objects.equals(name, other.getName()) && Objects.equals(description, other.getDescription())
                && Objects.equals(createdBy, other.getCreatedBy()) && Objects.equals(updatedBy, other.getUpdatedBy());
    }

    /**
     * Only the name and description are hashed. Both are part of equals, so equal catalogs always
     * hash the same.
     */
    @Override
    public int hashCode() {
        return Objects.hash(name, description);
    }

    /**
     * Prints only the id and name, so the lazily loaded channel and the child collections are
     * never touched.
     */
    @Override
    public String toString() {
        return "Catalog[" + id + ", " + name + "]";
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }
}
