/*
 * Maps a row of the countries table. The class has getters but no setters, so its values come only
 * from the database. Two countries are equal exactly when their two-letter codes match, whatever
 * their id, name or dialling code.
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
 * A country with its two-letter ISO code and its international dialling (ISD) code.
 */
@Entity
@Table(name = "countries")
public class Country implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "name", nullable = false)
    private String name;

    @Column(name = "country_code2", nullable = false)
    private String countryCode2;

    @Column(name = "isd_code")
    private String isdCode;

    @Override
    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCountryCode2() {
        return countryCode2;
    }

    public String getIsdCode() {
        return isdCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Country)) {
            return false;
        }
        // A null code on both sides counts as equal.
        return Objects.equals(getCountryCode2(), ((Country) obj).getCountryCode2());
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null code, which matches the null case in equals.
        return Objects.hashCode(getCountryCode2());
    }

    @Override
    public String toString() {
        return "Country[" + countryCode2 + ", " + name + "]";
    }
}
