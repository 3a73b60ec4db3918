package com.vmops.persistence;

import java.util.Date;
import java.util.List;

import com.vmops.model.Entitlement;
import com.vmops.model.Product;
import com.vmops.model.ProductBundle;

/**
 * Data access to the entitlements of product bundles. An entitlement is effective on a date when it has
 * started by then and has not ended before that day.
 */
public interface EntitlementDAO extends GenericDAO<Entitlement> {

    /**
     * Returns all of the bundle's entitlements, whether effective or not.
     */
    List<Entitlement> findAllByBundle(ProductBundle productBundle);

    /**
     * Covers the product in any bundle, limited to entitlements effective on the date.
     */
    List<Entitlement> findByProductIdForEffectiveDate(Long productId, Date date);

    /**
     * Only entitlements that have started by the date and not ended before that day.
     */
    List<Entitlement> findByBundleForEffectiveDate(ProductBundle productBundle, Date date);

    /**
     * Same effective-date filter, paged and ordered by the params.
     */
    List<Entitlement> findByBundleForEffectiveDate(ProductBundle productBundle, Date date, SearchParams params);

    /**
     * @return the effective entitlement of the product in the bundle that started last, or null
     */
    Entitlement findByProductAndBundleForEffectiveDate(Product product, ProductBundle productBundle, Date date);
}
