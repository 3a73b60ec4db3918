/*
 * Maps a row of campaign_promotions, holding codes, a customer type, a duration, an account limit,
 * a percentage, the enabled and trial flags, a date range, and the users and times of creation and
 * last update. Every column has a getter and a setter except the id, which the database assigns.
 * Equality and hashing use only code, title and createBy.
 */
package com.vmops.model;

import java.math.BigDecimal;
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
 * A marketing campaign: a promotion code that gives new accounts a discount or a trial.
 */
@Entity
@Table(name = "campaign_promotions")
public class CampaignPromotion implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    /**
     * This field is separate from promoCode below; each maps to its own column.
     */
    @Column(name = "code")
    private String code;

    @Column(name = "title")
    private String title;

    @Column(name = "promo_code")
    private String promoCode;

    @Column(name = "customer_type")
    private String customerType;

    /**
     * Boxed, so a null here means the column is empty rather than zero.
     */
    @Column(name = "duration_days")
    private Integer durationDays;

    /**
     * Boxed like durationDays: null is kept apart from 0.
     */
    @Column(name = "max_accounts")
    private Integer maxAccounts;

    /**
     * No precision or scale is declared, so the column's own definition decides how many digits
     * are kept.
     */
    @Column(name = "percent_off")
    private BigDecimal percentOff;

    /**
     * Primitive, so a new promotion starts as false until setEnabled(true) is called.
     */
    @Column(name = "enabled")
    private boolean enabled;

    /**
     * Primitive as well: false by default.
     */
    @Column(name = "trial")
    private boolean trial;

    /**
     * Together with endDate, this forms the promotion's date range. Either date may be null.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "start_date")
    private Date startDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "end_date")
    private Date endDate;

    /**
     * ManyToOne defaults to eager fetching, so the creating user is loaded with the promotion. The
     * same holds for updateBy.
     */
    @ManyToOne
    @JoinColumn(name = "create_by")
    private User createBy;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "create_date")
    private Date createDate;

    @ManyToOne
    @JoinColumn(name = "update_by")
    private User updateBy;

    /**
     * Nothing in this class fills the update fields; callers set them through the setters.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "update_date")
    private Date updateDate;

    @Override
    public Long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getCustomerType() {
        return customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public Integer getDurationDays() {
        return durationDays;
    }

    public void setDurationDays(Integer durationDays) {
        this.durationDays = durationDays;
    }

    public Integer getMaxAccounts() {
        return maxAccounts;
    }

    public void setMaxAccounts(Integer maxAccounts) {
        this.maxAccounts = maxAccounts;
    }

    public BigDecimal getPercentOff() {
        return percentOff;
    }

    public void setPercentOff(BigDecimal percentOff) {
        this.percentOff = percentOff;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isTrial() {
        return trial;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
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

    public User getCreateBy() {
        return createBy;
    }

    public void setCreateBy(User createBy) {
        this.createBy = createBy;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public User getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(User updateBy) {
        this.updateBy = updateBy;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Two promotions with the same code, title and creator are equal, whatever their ids, dates,
     * flags or amounts.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CampaignPromotion)) {
            return false;
        }
        CampaignPromotion other = (CampaignPromotion) obj;
        return Objects.equals(code, other.getCode()) && Objects.equals(title, other.getTitle())
                && Objects.equals(createBy, other.getCreateBy());
    }

    /**
     * Hashes the same three fields as equals, so the two stay consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(code, title, createBy);
    }

    /**
     * Prints the id, which is null before the entity is first saved.
     */
    @Override
    public String toString() {
        return "CampaignPromotion[id=" + id + ", code=" + code + "]";
    }
}
