/*
 * Maps a row of channels: a name, a ChannelType, a catalog and a param string. The param is a
 * random UUID made when the object is created and is never rewritten after insert. Equality and
 * hashing use only the name and the type.
 */
package com.vmops.model;

import java.util.Objects;
import java.util.UUID;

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

/**
 * A sales channel (partner, reseller...) through which tenants sign up; it sells from one catalog.
 */
@Entity
@Table(name = "channels")
public class Channel implements EntityBase {

    private static final long serialVersionUID = 1L;

    /**
     * Kind of channel.
     */
    public enum ChannelType {
        PARTNER, RESELLER, CHANNEL
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "name", nullable = false)
    private String name;

    /**
     * The column holds the constant's name (PARTNER, RESELLER or CHANNEL), so renaming a constant
     * stops it matching rows already saved.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "type", nullable = false)
    private ChannelType type;

    /**
     * A new random UUID is made for every instance. Loading a row replaces it with the stored
     * value. Since there is no setter and updatable=false, the value first inserted stays in the
     * column.
     */
    @Column(name = "param", nullable = false, updatable = false)
    private String param = UUID.randomUUID().toString();

    /**
     * ManyToOne defaults to eager fetching, so the catalog is loaded with the channel.
     */
    @ManyToOne
    @JoinColumn(name = "catalog_id")
    private Catalog catalog;

    public Channel() {
    }

    public Channel(String name, ChannelType type) {
        this.name = name;
        this.type = type;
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

    public ChannelType getType() {
        return type;
    }

    public void setType(ChannelType type) {
        this.type = type;
    }

    public String getParam() {
        return param;
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public void setCatalog(Catalog catalog) {
        this.catalog = catalog;
    }

    /**
     * Two channels with the same name and type are equal even if their ids, params or catalogs
     * differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Channel)) {
            return false;
        }
        Channel other = (Channel) obj;
        return Objects.equals(name, other.getName()) && type == other.getType();
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }

    /**
     * Prints the id, name and type, but not the catalog or the param.
     */
    @Override
    public String toString() {
        return "Channel[" + id + ", " + name + ", " + type + "]";
    }
}
