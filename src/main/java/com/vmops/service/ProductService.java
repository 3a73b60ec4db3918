package com.vmops.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import com.vmops.model.Catalog;
import com.vmops.model.Channel;
import com.vmops.model.ChargeRevision;
import com.vmops.model.CurrencyValue;
import com.vmops.model.MediationStrategyParams;
import com.vmops.model.Product;
import com.vmops.model.ProductCharge;
import com.vmops.model.ProductItem;
import com.vmops.model.ProductType;
import com.vmops.model.RateCardCharge;
import com.vmops.model.Tenant;
import com.vmops.model.User;

/**
 * The product catalog: products, their types and items, catalogs, and the product prices (default prices and
 * catalog overrides, current, planned and past, grouped in charge revisions).
 */
public interface ProductService {

    /**
     * Every product in one list; the overload below takes a 1-based page.
     */
    List<Product> listProducts();

    /**
     * @param page 1-based page
     */
    List<Product> listProducts(int page, int perPage);

    /**
     * @return the product, or null when the id is unknown, not a number or the product is removed
     */
    Product locateProductById(String id);

    Product locateProductByCode(String code);

    Product locateProductByItem(ProductType productType, String item);

    /**
     * @return the template or ISO group product holding the item, else the one holding the wildcard item "-1"
     */
    Product locateTemplateGroupByItem(String item);

    /**
     * The three save overloads differ only by argument type, so save(null) does not compile
     * without a cast.
     */
    Product save(Product product);

    RateCardCharge save(RateCardCharge rateCardCharge);

    ProductCharge save(ProductCharge productCharge);

    Product updateProduct(Product product);

    void createProduct(Product product);

    /**
     * Gives the products the sort order of their position in the array.
     */
    void updateProductsSortOrder(String[] productIds);

    boolean removeProductById(String id);

    int getProductsCount();

    int getProductsCount(String namePattern);

    List<Product> listProductsByProductType(ProductType productType);

    List<Product> listProductsByProductTypeAnnonymously(ProductType productType);

    List<Product> getHypervisorProducts();

    List<Product> findProductByComponent(ProductType productType,
            MediationStrategyParams.TargetDescriminatorIdentifier identifier, String value);

    List<Product> getTemplateISOGroupProducts(Tenant tenant, User user, String productTypeName);

    boolean allowAddingUserDefinedTemplateGroups();

    boolean allowAddingUserDefinedISOGroups();

    boolean isCodeUnique(String code);

    /**
     * Takes a Long id, while the other locate lookups take a String.
     */
    ProductItem locateProductItemById(Long id);

    ProductType locateProductTypeById(String id);

    ProductType locateProductTypeByName(String name);

    ProductType locateProductTypeByBaseType(ProductType.BaseType baseType);

    List<ProductType> listAllProductTypes();

    List<ProductType> listProductTypes(boolean dynamic);

    /**
     * @return the catalogs of the user's source channel; all catalogs for a user without one
     */
    List<Catalog> listCatalogs(User user);

    List<Catalog> listCatalogs(User user, int page, int perPage);

    Catalog locateCatalogById(String id);

    boolean removeCatalogById(String id);

    void addChannelToCatalog(String channelParam, Catalog catalog);

    /**
     * Copies the bundles and supported currencies of the source catalog into the target.
     */
    Catalog clone(Catalog target, Catalog source);

    void updateCatalog(Catalog catalog);

    void refreshCatalog(Catalog catalog);

    /**
     * @return the current catalog prices of the product, one page of them
     */
    List<ProductCharge> getProductChannelCharges(Product product, int page, int perPage);

    /**
     * @return the price of the product in the channel's catalog at the date, or null
     */
    ProductCharge getProductChannelCharges(Product product, Channel channel, CurrencyValue currency, Date date);

    ProductCharge getProductChannelChargesAnnonymously(Product product, Channel channel, CurrencyValue currency,
            Date date);

    List<ProductCharge> getProductCharges(Product product, Date date);

    void updateProductCharge(ProductCharge productCharge);

    /**
     * @return the default prices in force at the planned date (now when nothing is planned), by product
     */
    Map<Product, List<ProductCharge>> getDefaultPlannedCharges();

    /**
     * Keyed by product, the same shape that getDefaultPlannedCharges returns.
     */
    Map<Product, List<ProductCharge>> getChargesForAllProducts(Date date);

    List<ProductCharge> getCurrentAndFutureCatalogProductCharges(Catalog catalog, Product product, Date date);

    List<ProductCharge> getCatalogPlannedChargesForAllProducts(Catalog catalog);

    List<ProductCharge> getCatalogCurrentChargesForAllProducts(Catalog catalog);

    List<ProductCharge> getChargesForAllProductsForTheCurrenciesSuppliedOnAGivenDate(Catalog catalog,
            List<Product> products, List<CurrencyValue> currencies, Date date);

    List<Date> getAllProductChargeDates(Product product);

    boolean hasHistoricalCharges(Product product);

    void removePlannedCharges();

    /**
     * Opens a planned default charge revision starting at the date.
     */
    void planChargesDate(Date date);

    /**
     * @return the past revisions of the catalog (null: the default prices), newest first, without the current one
     */
    List<ChargeRevision> getProductChargeRevisionsHistory(Catalog catalog, int page, int perPage);

    /**
     * Boxed Long, unlike the primitive long of ProductBundleService.getBundleLatestChargeRevision.
     * Unboxing a null result throws NullPointerException.
     */
    Long getProductLatestChargeRevision();

    /**
     * @return the start of the planned default revision, or null
     */
    Date hasPlanndedProductRevisions();

    List<ChargeRevision> getAllChargeRevisions(Catalog catalog);

    List<Date> getHistoryDates(Catalog catalog);

    /**
     * Binds the new product's default charges and catalog charges to it and saves them.
     */
    void setChargesForTheProductCreated(Product product, List<ProductCharge> productCharges,
            Map<Catalog, List<ProductCharge>> catalogProductCharges);
}
