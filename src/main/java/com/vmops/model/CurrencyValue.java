/*
 * Maps one row of currency_values, which describes a currency by its ISO code together with
 * display names, signs, a flag, a fractional unit and a rank. getCurrency turns the stored code
 * into a java.util.Currency on each call; no Currency object is stored. Two values are equal when
 * their codes are equal, whatever the other columns hold, so the code serves as the business key.
 */
package com.vmops.model;

import java.util.Currency;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A currency the portal knows (ISO code, names, signs); active ones can be used for prices and tenants.
 */
@Entity
@Table(name = "currency_values")
public class CurrencyValue implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * The column is non-null. getCurrency only succeeds when the code is one java.util.Currency
     * recognises.
     */
    @Column(name = "currency_code", nullable = false)
    private String currencyCode;

    @Column(name = "currency_name")
    private String currencyName;

    @Column(name = "long_currency_name")
    private String longCurrencyName;

    @Column(name = "sign")
    private String sign;

    @Column(name = "alt_sign")
    private String altSign;

    @Column(name = "flag")
    private String flag;

    @Column(name = "fractional_unit")
    private String fractionalUnit;

    /**
     * This is a primitive boolean, as is active. A null in either column cannot be held by the
     * field.
     */
    @Column(name = "fractional_unit_active")
    private boolean fractionalUnitActive;

    /**
     * Integer rather than int, so numberToBasic and rank can both be null when their columns are
     * empty.
     */
    @Column(name = "number_to_basic")
    private Integer numberToBasic;

    @Column(name = "currency_rank")
    private Integer rank;

    @Column(name = "active")
    private boolean active;

    @Override
    public Long getId() {
        return id;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * @return the ISO currency of the code
     */
    public Currency getCurrency() {
        // Currency.getInstance throws IllegalArgumentException for a code that is not a supported
        // ISO 4217 code and NullPointerException for null. It returns a shared instance, so "EUR"
        // gives the same Currency object every time.
        return Currency.getInstance(currencyCode);
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getLongCurrencyName() {
        return longCurrencyName;
    }

    public void setLongCurrencyName(String longCurrencyName) {
        this.longCurrencyName = longCurrencyName;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getAltSign() {
        return altSign;
    }

    public void setAltSign(String altSign) {
        this.altSign = altSign;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getFractionalUnit() {
        return fractionalUnit;
    }

    public void setFractionalUnit(String fractionalUnit) {
        this.fractionalUnit = fractionalUnit;
    }

    public boolean isFractionalUnitActive() {
        return fractionalUnitActive;
    }

    public void setFractionalUnitActive(boolean fractionalUnitActive) {
        this.fractionalUnitActive = fractionalUnitActive;
    }

    public Integer getNumberToBasic() {
        return numberToBasic;
    }

    public void setNumberToBasic(Integer numberToBasic) {
        this.numberToBasic = numberToBasic;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CurrencyValue)) {
            return false;
        }
        // Codes are compared case-sensitively, so "usd" and "USD" count as different currencies
        // here.
        return Objects.equals(currencyCode, ((CurrencyValue) obj).getCurrencyCode());
    }

    @Override
    public int hashCode() {
        // Hashes the same code as equals compares, and gives 0 when the code is null.
        return Objects.hashCode(currencyCode);
    }

    @Override
    public String toString() {
        return "CurrencyValue[" + id + ", " + currencyCode + "]";
    }
}
