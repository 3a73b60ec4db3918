package com.vmops.persistence;

import java.util.Date;

import com.vmops.model.Tenant;
import com.vmops.model.TenantPromotion;

/**
 * Data access to {@link TenantPromotion}.
 */
public interface TenantPromotionDAO extends GenericDAO<TenantPromotion> {

    /**
     * @return the latest promotion of the tenant in force at that date, or null
     */
    TenantPromotion findActiveAsOf(Tenant tenant, Date date);
}
