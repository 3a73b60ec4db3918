/*
 * Links a tenant to a promotion token for a period, as one persisted row. All four values are
 * fixed by the constructor and exposed only through getters, so a promotion cannot be edited in
 * place. Equality is by tenant, token and start date; the end date and row id play no part.
 */
package com.vmops.model;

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
 * A promotion a tenant enjoys through a promotion token, from its start date to its end date (none: open-ended).
 */
@Entity
@Table(name = "tenant_promotions")
public class TenantPromotion implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "tenant_id", nullable = false)
    private Tenant tenant;

    @ManyToOne
    @JoinColumn(name = "promotion_token_id", nullable = false)
    private PromotionToken promotionToken;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "start_date", nullable = false)
    private Date startDate;

    /**
     * Nullable column. A null end date is kept as is, and equals ignores this field.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "end_date")
    private Date endDate;

    public TenantPromotion() {
    }

    public TenantPromotion(Tenant tenant, PromotionToken promotionToken, Date startDate, Date endDate) {
        this.tenant = tenant;
        this.promotionToken = promotionToken;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public Long getId() {
        return id;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public PromotionToken getPromotionToken() {
        return promotionToken;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TenantPromotion)) {
            return false;
        }
        TenantPromotion other = (TenantPromotion) obj;
        // Tenants compare through Tenant.equals and tokens through PromotionToken.equals. The same
        // token granted twice to one tenant with different start dates gives two unequal
        // promotions.
        return Objects.equals(tenant, other.getTenant()) && Objects.equals(promotionToken, other.getPromotionToken())
                && Objects.equals(startDate, other.getStartDate());
    }

    @Override
    public int hashCode() {
        // Leaves out startDate, which equals checks, so equal promotions always hash alike. The
        // two grants in the example above share a hash code.
        return Objects.hash(tenant, promotionToken);
    }

    @Override
    public String toString() {
        return "TenantPromotion[id=" + id + ", token=" + promotionToken + "]";
    }
}
