/*
 * Maps a row of campaign_promotion_discount_amounts that links a CampaignPromotion and a
 * CurrencyValue to a discount amount. Equality compares the discount by numeric value, ignoring
 * scale. The hash is built so that values equal under that rule also hash the same.
 */
package com.vmops.model;

import java.math.BigDecimal;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * The discount a campaign promotion gives in one currency.
 */
@Entity
@Table(name = "campaign_promotion_discount_amounts")
public class CampaignPromotionDiscountAmount implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "campaign_promotion_id")
    private CampaignPromotion campaignPromotion;

    @ManyToOne
    @JoinColumn(name = "currency_value_id")
    private CurrencyValue currencyValue;

    /**
     * The discount is stored with up to 19 digits, 4 after the decimal point.
     */
    @Column(name = "discount", precision = 19, scale = 4)
    private BigDecimal discount;

    @Override
    public Long getId() {
        return id;
    }

    public CampaignPromotion getCampaignPromotion() {
        return campaignPromotion;
    }

    public void setCampaignPromotion(CampaignPromotion campaignPromotion) {
        this.campaignPromotion = campaignPromotion;
    }

    public CurrencyValue getCurrencyValue() {
        return currencyValue;
    }

    public void setCurrencyValue(CurrencyValue currencyValue) {
        this.currencyValue = currencyValue;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CampaignPromotionDiscountAmount)) {
            return false;
        }
        CampaignPromotionDiscountAmount other = (CampaignPromotionDiscountAmount) obj;
        BigDecimal otherDiscount = other.getDiscount();
        // compareTo is used instead of BigDecimal.equals so that scale is ignored: 10.5 and 10.50
        // are equal here. Two null discounts count as equal, while a null and a non-null do not.
        boolean sameDiscount = discount == null ? otherDiscount == null
                : otherDiscount != null && discount.compareTo(otherDiscount) == 0;
        return sameDiscount && Objects.equals(campaignPromotion, other.getCampaignPromotion())
                && Objects.equals(currencyValue, other.getCurrencyValue());
    }

    @Override
    public int hashCode() {
        // The discount goes in as a double so the hash follows compareTo. For example, 10.5 and
        // 10.50 both become 10.5 and hash the same, which BigDecimal.hashCode would not do.
        return Objects.hash(discount == null ? null : discount.doubleValue(), campaignPromotion, currencyValue);
    }

    @Override
    public String toString() {
        return "CampaignPromotionDiscountAmount[id=" + id + ", discount=" + discount + "]";
    }
}
