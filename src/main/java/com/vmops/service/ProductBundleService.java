package com.vmops.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import com.vmops.model.Catalog;
import com.vmops.model.CatalogProductBundle;
import com.vmops.model.ChargeRecurrenceFrequency;
import com.vmops.model.ChargeRevision;
import com.vmops.model.CurrencyValue;
import com.vmops.model.Entitlement;
import com.vmops.model.Product;
import com.vmops.model.ProductBundle;
import com.vmops.model.ProductCharge;
import com.vmops.model.RateCard;
import com.vmops.model.RateCardCharge;
import com.vmops.model.RateCardComponent;
import com.vmops.model.Subscription;
import com.vmops.model.Tenant;
import com.vmops.model.User;

/**
 * Product bundles: their catalog links, rate cards and prices (default and per catalog), and the entitlements
 * (units of products included in a bundle) with their effective and pro-rated values.
 */
public interface ProductBundleService {

    /**
     * @param vmOnly true: VM bundles only, false: the others, null: all
     * @param page 1-based page, null for all
     * @param date only bundles linked to the catalog by then; null: no date filter
     */
    List<ProductBundle> listProductBundlesByCatalog(Catalog catalog, Boolean vmOnly, Integer page, Integer perPage,
            Date date);

    /**
     * Takes int page and perPage, so unlike listProductBundlesByCatalog it cannot be given null to
     * fetch all pages.
     */
    List<ProductBundle> listVMBundleDetailsByCatalog(Catalog catalog, Boolean vmOnly, int page, int perPage);

    /**
     * @return the bundles in their sort order
     */
    List<ProductBundle> listProductBundles(int page, int perPage);

    /**
     * Gives the bundles the sort order of their position in the array.
     */
    void updateProductBundleSortOrder(String[] bundleIds);

    ProductBundle locateProductBundleById(String id);

    boolean removeProductBundleById(String id);

    ProductBundle locateProductBundleByName(String name);

    ProductBundle findProductBundleByCode(String code);

    ProductBundle locateProductBundleByCode(String code);

    /**
     * Takes a Long id, while the locate lookups take the id as a String.
     */
    ProductBundle getProductBundleById(Long id);

    RateCard save(RateCard rateCard);

    RateCard getRateCardById(Long id);

    /**
     * Creates the bundle with a first rate card and links it to the catalogs.
     */
    ProductBundle createBundle(List<Catalog> catalogs, ProductBundle bundle);

    ProductBundle createBundle(ProductBundle bundle);

    ProductBundle updateProductBundle(ProductBundle bundle);

    int getBundlesCount();

    int getBundlesCount(String name);

    List<Entitlement> getEffectiveEntitlements(ProductBundle bundle, Date date);

    List<Entitlement> getEffectiveEntitlements(ProductBundle bundle, Date date, int page, int perPage);

    /**
     * Give it the same date as getEffectiveEntitlements so that the count matches the paged list.
     */
    long getEntitlementsCount(ProductBundle bundle, Date date);

    /**
     * @param date null: now
     * @return the entitlement of the product in force in the bundle at the date, the latest started one first;
     *         null if none
     */
    Entitlement getEffectiveEntitlementForProduct(ProductBundle bundle, Product product, Date date);

    /**
     * @return the units of the product the subscription includes at the date, pro-rated over the billing period
     *         when the subscription's anniversary falls inside it; -1 is unlimited, 0 none
     */
    Double getEffectiveEntitlementByProduct(Tenant tenant, Product product, Subscription subscription, Date date);

    /**
     * @return the sum over the tenant's active subscriptions; -1 when any is unlimited
     */
    Double getEffectiveEntitlementByProduct(Tenant tenant, Product product, Date date);

    Double getEffectiveEntitlementByProduct(User user, Product product, Date date);

    List<Entitlement> listEffectiveEntitlementsByProductId(Long productId, Date date);

    List<Entitlement> listEntitlements(ProductBundle bundle);

    Entitlement locateEntitlement(String id);

    Entitlement createEntitlement(Entitlement entitlement);

    /**
     * Sets the units; an entitlement already in force is ended and followed by a new one.
     */
    Entitlement saveEntitlement(String id, int includedUnits);

    /**
     * Ends an entitlement in force, deletes one not yet started.
     *
     * @return its product
     */
    Product deleteEntitlement(String id);

    ChargeRecurrenceFrequency getAnnualChargeRecurrenceFrequency();

    ChargeRecurrenceFrequency getChargeRecurrencyFrequencyByName(String name);

    List<ChargeRecurrenceFrequency> getChargeRecurrenceFrequencyList();

    /**
     * @param catalog null: the default price
     * @return the catalog price in force, else the default one
     */
    ProductCharge findProductCharge(Catalog catalog, Product product, CurrencyValue currency, Date date);

    /**
     * @param catalog null: the default price and every catalog price in force
     */
    List<ProductCharge> findAllProductCharges(Catalog catalog, Product product, CurrencyValue currency, Date date);

    CatalogProductBundle getCatalogProductBundle(Catalog catalog, ProductBundle bundle);

    List<CatalogProductBundle> getCatalogProductBundlesWithStartDatePassed(Catalog catalog, Date date);

    List<CatalogProductBundle> getCatalogBundlesForAGivenDate(Catalog catalog, Date date);

    void updateCatalogProductBundle(CatalogProductBundle catalogProductBundle);

    void createCatalogChargeRevision(Catalog catalog, long revisionId, Date startDate);

    /**
     * Boxed Long, unlike the primitive long of getBundleLatestChargeRevision. Unboxing a null
     * result throws NullPointerException.
     */
    Long getCatalogLatestChargeRevision(Catalog catalog);

    ChargeRevision getLatestCatalogChargeRevisionObject(Catalog catalog);

    ChargeRevision updateChargeRevision(ChargeRevision chargeRevision);

    long getBundleLatestChargeRevision();

    void removePlannedCharges();

    /**
     * Keyed by bundle, then by component. This is the same map shape that
     * editPlannedProductBundleCharges and planProductBundleCharges take.
     */
    Map<ProductBundle, Map<RateCardComponent, List<RateCardCharge>>> getPlannedChargesForAllBundles(Date date);

    /**
     * @param catalog null: default prices only
     * @return per rate card component of the bundle, the catalog price in force, else the default one
     */
    List<RateCardCharge> findProductBundleCharge(Catalog catalog, ProductBundle bundle, CurrencyValue currency,
            Date date);

    List<RateCardCharge> getCurrentAndFutureCatalogProductBundleCharges(Catalog catalog, ProductBundle bundle,
            Date date);

    List<RateCardCharge> getCatalogProductBundlePlannedCharges(Catalog catalog, ProductBundle bundle);

    List<RateCardCharge> getCatalogProductBundleCurrentCharges(Catalog catalog, ProductBundle bundle);

    /**
     * Same per-component map as one bundle's entry in getPlannedChargesForAllBundles.
     */
    Map<RateCardComponent, List<RateCardCharge>> getDefualtPlannedBundleCharges(ProductBundle bundle, Date date);

    Map<RateCardComponent, List<RateCardCharge>> getDefualtBundleCharges(ProductBundle bundle, Date date);

    /**
     * Saves the edited planned prices; new ones start at the date.
     */
    void editPlannedProductBundleCharges(Map<ProductBundle, Map<RateCardComponent, List<RateCardCharge>>> current,
            Map<ProductBundle, Map<RateCardComponent, List<RateCardCharge>>> planned, Date startDate);

    /**
     * Ends the current prices at the planned date and starts the planned ones then.
     */
    void planProductBundleCharges(Map<ProductBundle, Map<RateCardComponent, List<RateCardCharge>>> current,
            Map<ProductBundle, Map<RateCardComponent, List<RateCardCharge>>> planned, Date plannedDate);

    RateCardCharge findChargesForRateCardComponent(RateCardComponent component, Catalog catalog,
            CurrencyValue currency, Date date);

    /**
     * Takes the per-component map shape that getDefualtBundleCharges returns.
     */
    void addBundleRateCardComponentsCharge(ProductBundle bundle,
            Map<RateCardComponent, List<RateCardCharge>> charges);

    Map<RateCardComponent, List<RateCardCharge>> getProductBundleCatalogOverRiddenChargesByRCC(Catalog catalog,
            ProductBundle bundle, Date date);

    List<RateCardCharge> getBundleChargesForTheCurrenciesSuppliedOnAGivenDate(Catalog catalog, ProductBundle bundle,
            List<CurrencyValue> currencies, Date date);
}
