/*
 * Persists one promotion sign-up in promotion_signups: contact details, a preferred currency, and
 * lazy links to the promotion token used, the campaign promotion and the user who created it.
 * Equality rests on the contact details and the token, never the id, so a signup can be placed in
 * hash sets before it is saved.
 */
package com.vmops.model;

import java.util.Currency;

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
 * A prospect who signed up for a campaign promotion with a promotion token.
 */
@Entity
@Table(name = "promotion_signups")
public class PromotionSignup implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "name")
    private String name;

    @Column(name = "company")
    private String company;

    @Column(name = "email")
    private String email;

    @Column(name = "phone")
    private String phone;

    /**
     * A length of 3 fits a three-letter ISO 4217 currency code.
     */
    @Column(name = "currency", length = 3)
    private Currency currency;

    /**
     * Lazy, like the campaign promotion and creator links below, so reading them may need an open
     * persistence context.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "promotion_token_id")
    private PromotionToken promotionToken;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "campaign_promotion_id")
    private CampaignPromotion campaignPromotion;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "create_by")
    private User createBy;

    /**
     * Protected, for the persistence provider; application code uses the three-argument
     * constructor.
     */
    protected PromotionSignup() {
    }

    /**
     * The name has no setter, so it is fixed here; phone, currency and links start null.
     */
    public PromotionSignup(String name, String company, String email) {
        this.name = name;
        this.company = company;
        this.email = email;
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public PromotionToken getPromotionToken() {
        return promotionToken;
    }

    public void setPromotionToken(PromotionToken promotionToken) {
        this.promotionToken = promotionToken;
    }

    public CampaignPromotion getCampaignPromotion() {
        return campaignPromotion;
    }

    public void setCampaignPromotion(CampaignPromotion campaignPromotion) {
        this.campaignPromotion = campaignPromotion;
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
        if (!(obj instanceof PromotionSignup)) {
            return false;
        }
        PromotionSignup other = (PromotionSignup) obj;
        // Currency, campaign promotion and creator are ignored. Comparing tokens calls
        // PromotionToken.equals, which reads each token's code and campaign promotion and so may
        // load lazy links.
        return ObjectUtils.equals(getName(), other.getName()) && ObjectUtils.equals(getCompany(), other.getCompany())
                && ObjectUtils.equals(getEmail(), other.getEmail()) && ObjectUtils.equals(getPhone(), other.getPhone())
                && ObjectUtils.equals(getPromotionToken(), other.getPromotionToken());
    }

    @Override
    public int hashCode() {
        // Combines only name and email, both also compared by equals; ObjectUtils.hashCode gives 0
        // for null, so a signup with a null name and "a" as email hashes to 0 * 31 +
        // "a".hashCode() = 97.
        return ObjectUtils.hashCode(getName()) * 31 + ObjectUtils.hashCode(getEmail());
    }

    @Override
    public String toString() {
        // Leaves out phone and currency.
        return "PromotionSignup[name=" + name + ", company=" + company + ", email=" + email + "]";
    }
}
