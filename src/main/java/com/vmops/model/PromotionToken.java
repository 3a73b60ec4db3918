/*
 * Persists a promotion code in promotion_tokens, linked lazily to its campaign promotion and
 * creator. Equality requires the same code and campaign promotion; the hash uses the code alone.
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

import org.apache.commons.lang.ObjectUtils;

/**
 * A code of a campaign promotion that a prospect signs up with.
 */
@Entity
@Table(name = "promotion_tokens")
public class PromotionToken implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "campaign_promotion_id")
    private CampaignPromotion campaignPromotion;

    /**
     * Required in the column; the constructor does not check for null.
     */
    @Column(name = "code", nullable = false)
    private String code;

    /**
     * Not set by the constructor, so it starts null.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "create_by")
    private User createBy;

    public PromotionToken() {
    }

    public PromotionToken(CampaignPromotion campaignPromotion, String code) {
        this.campaignPromotion = campaignPromotion;
        this.code = code;
    }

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public User getCreateBy() {
        return createBy;
    }

    public void setCreateBy(User createBy) {
        this.createBy = createBy;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PromotionToken)) {
            return false;
        }
        PromotionToken other = (PromotionToken) obj;
        // Reads the lazy campaign promotion of both tokens, which may trigger loading; equality
        // then follows CampaignPromotion.equals.
        return ObjectUtils.equals(getCode(), other.getCode())
                && ObjectUtils.equals(getCampaignPromotion(), other.getCampaignPromotion());
    }

    @Override
    public int hashCode() {
        // Code only, so the same code used in two campaigns gives unequal tokens with one hash,
        // while equal tokens always hash alike.
        return ObjectUtils.hashCode(getCode());
    }

    @Override
    public String toString() {
        // Shows only the code, without touching the campaign promotion.
        return "PromotionToken[code=" + code + "]";
    }
}
