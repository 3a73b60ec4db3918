/*
 * JPA entity for a postal address made of free-text fields, of which only country carries a
 * validation constraint. Street, state and postal code can only be set through the constructor,
 * while city and country also have setters. Equality is by value over all six text fields and
 * ignores the database id.
 */
package com.vmops.model;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * A postal address of a tenant or a user.
 */
@Entity
@Table(name = "addresses")
public class Address implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "street1")
    private String street1;

    @Column(name = "street2")
    private String street2;

    @Column(name = "city")
    private String city;

    @Column(name = "state")
    private String state;

    @Column(name = "postal_code")
    private String postalCode;

    /**
     * Rejected by Bean Validation when null or empty. This check only runs where validation is
     * triggered, and nothing in this class triggers it.
     */
    @NotEmpty
    @Column(name = "country")
    private String country;

    public Address() {
    }

    /**
     * Stores every argument as given, with no trimming or null checks.
     */
    public Address(String street1, String street2, String city, String state, String postalCode, String country) {
        this.street1 = street1;
        this.street2 = street2;
        this.city = city;
        this.state = state;
        this.postalCode = postalCode;
        this.country = country;
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getStreet1() {
        return street1;
    }

    public String getStreet2() {
        return street2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Address)) {
            return false;
        }
        Address other = (Address) obj;
        // Compares through getters rather than fields and accepts subclasses through instanceof,
        // so a lazily loaded proxy still compares by its values. Two new addresses with equal text
        // are equal even though neither has an id.
        return Objects.equals(getStreet1(), other.getStreet1()) && Objects.equals(getStreet2(), other.getStreet2())
                && Objects.equals(getCity(), other.getCity()) && Objects.equals(getState(), other.getState())
                && Objects.equals(getPostalCode(), other.getPostalCode())
                && Objects.equals(getCountry(), other.getCountry());
    }

    @Override
    public int hashCode() {
        // Uses four of the six fields that equals compares. Equal addresses therefore always hash
        // alike, while addresses that differ only in street2 or state collide without being equal.
        return Objects.hash(getStreet1(), getCity(), getPostalCode(), getCountry());
    }

    @Override
    public String toString() {
        return "Address[" + street1 + ", " + city + ", " + country + "]";
    }
}
