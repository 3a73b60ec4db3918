/*
 * Persists one price row in rate_card_charges for a rate card component in a currency, optionally
 * for a catalog, with start and end dates, a description and audit users and timestamps. Equality
 * covers the component, currency, catalog, start instant, price by numeric value, description and
 * both users, and leaves out the id, end date and timestamps, so setting an end date on a charge
 * already held in a hash set keeps it findable. The hash mixes a subset of those fields.
 */
package com.vmops.model;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.apache.commons.lang.ObjectUtils;

/**
 * The price of one rate card component in one currency from a start date; with a catalog it overrides the
 * default (catalog-less) price for that catalog. An end date closes it when a newer price takes over.
 */
@Entity
@Table(name = "rate_card_charges")
public class RateCardCharge implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * All links are lazy; equals and hashCode read several of them, which may need an open
     * persistence context.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "rate_card_component_id")
    private RateCardComponent rateCardComponent;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "currency_id")
    private CurrencyValue currencyValue;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "catalog_id")
    private Catalog catalog;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "start_date")
    private Date startDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "end_date")
    private Date endDate;

    /**
     * Up to 19 digits, four after the decimal point, so at most 15 before it.
     */
    @Column(name = "price", precision = 19, scale = 4)
    private BigDecimal price;

    @Column(name = "description")
    private String description;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "created_by")
    private User createdBy;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "updated_by")
    private User updatedBy;

    /**
     * Both timestamps default to construction time; a loaded charge takes the stored values.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_at")
    private Date createdAt = new Date();

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "updated_at")
    private Date updatedAt = new Date();

    public RateCardCharge() {
    }

    /**
     * Leaves the end date unset; it stays null until setEndDate is called.
     */
    public RateCardCharge(RateCardComponent rateCardComponent, CurrencyValue currencyValue, Catalog catalog,
            Date startDate, BigDecimal price, String description, User createdBy, User updatedBy) {
        this.rateCardComponent = rateCardComponent;
        this.currencyValue = currencyValue;
        this.catalog = catalog;
        this.startDate = startDate;
        this.price = price;
        this.description = description;
        this.createdBy = createdBy;
        this.updatedBy = updatedBy;
    }

    @Override
    public Long getId() {
        return id;
    }

    public RateCardComponent getRateCardComponent() {
        return rateCardComponent;
    }

    public void setRateCardComponent(RateCardComponent rateCardComponent) {
        this.rateCardComponent = rateCardComponent;
    }

    public CurrencyValue getCurrencyValue() {
        return currencyValue;
    }

    public void setCurrencyValue(CurrencyValue currencyValue) {
        this.currencyValue = currencyValue;
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public void setCatalog(Catalog catalog) {
        this.catalog = catalog;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RateCardCharge)) {
            return false;
        }
        RateCardCharge other = (RateCardCharge) obj;
        // Price uses compareTo rather than BigDecimal.equals, so 10.5 and 10.5000 match although
        // their scales differ; two null prices match, and one null price does not.
        return ObjectUtils.equals(getRateCardComponent(), other.getRateCardComponent())
                && ObjectUtils.equals(getCurrencyValue(), other.getCurrencyValue())
                && ObjectUtils.equals(getCatalog(), other.getCatalog())
                && sameTime(getStartDate(), other.getStartDate())
                && (getPrice() == null ? other.getPrice() == null
                        : other.getPrice() != null && getPrice().compareTo(other.getPrice()) == 0)
                && ObjectUtils.equals(getDescription(), other.getDescription())
                && ObjectUtils.equals(getCreatedBy(), other.getCreatedBy())
                && ObjectUtils.equals(getUpdatedBy(), other.getUpdatedBy());
    }

    private static boolean sameTime(Date a, Date b) {
        // Compares epoch milliseconds, so Date and Timestamp values at the same instant match;
        // null matches only null.
        return a == null ? b == null : b != null && a.getTime() == b.getTime();
    }

    @Override
    public int hashCode() {
        // Leaves out the price, whose BigDecimal.hashCode depends on scale and would give 10.5 and
        // 10.5000 different hashes though equals treats them as equal; catalog and users are left
        // out too, which keeps equal charges hashing alike because those fields only narrow
        // equality.
        int result = ObjectUtils.hashCode(getRateCardComponent());
        result = 31 * result + ObjectUtils.hashCode(getCurrencyValue());
        // Whole seconds: starts of 61,200 ms and 61,900 ms both contribute 61, yet equals keeps
        // them apart on the exact millisecond.
        result = 31 * result + (getStartDate() == null ? 0 : (int) (getStartDate().getTime() / 1000));
        result = 31 * result + ObjectUtils.hashCode(getDescription());
        return result;
    }

    @Override
    public String toString() {
        // Shows id, dates and price but no links, so printing a charge does not load its lazy
        // associations.
        return "RateCardCharge[id=" + id + ", startDate=" + startDate + ", endDate=" + endDate + ", price=" + price
                + "]";
    }
}
