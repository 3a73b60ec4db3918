/*
 * Implements product, product type, catalog and price (ProductCharge) operations as HQL queries
 * run through ServiceUtils against the DAOs, stamping the acting user from ActorService on writes.
 * Products are soft-deleted: a removed date hides them from the active-product queries, which
 * share one where-clause and one sort order. A price lookup at a date prefers the catalog's own
 * price and otherwise falls back to the catalog-less default for the same product and currency.
 * ChargeRevision rows (null catalog for defaults) mark when price sets start; revisions starting
 * in the future are planned, and removePlannedCharges drops the planned default state.
 */
package com.vmops.service.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.vmops.internal.service.ActorService;
import com.vmops.model.Catalog;
import com.vmops.model.CatalogProductBundle;
import com.vmops.model.Channel;
import com.vmops.model.ChargeRevision;
import com.vmops.model.CurrencyValue;
import com.vmops.model.MediationStrategyParams;
import com.vmops.model.Product;
import com.vmops.model.ProductCharge;
import com.vmops.model.ProductItem;
import com.vmops.model.ProductType;
import com.vmops.model.RateCardCharge;
import com.vmops.model.SupportedCurrency;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.CatalogDAO;
import com.vmops.persistence.CatalogProductBundleDAO;
import com.vmops.persistence.ChannelDAO;
import com.vmops.persistence.ChargeRevisionDAO;
import com.vmops.persistence.CurrencyValueDAO;
import com.vmops.persistence.ProductChargeDAO;
import com.vmops.persistence.ProductDAO;
import com.vmops.persistence.ProductItemDAO;
import com.vmops.persistence.ProductTypeDAO;
import com.vmops.persistence.RateCardChargeDAO;
import com.vmops.persistence.SearchParams;
import com.vmops.service.ProductService;
import com.vmops.utils.DateUtils;

/**
 * {@link ProductService} on the product, catalog and price tables. A price is in force at a date when it started
 * at or before it (no start: always) and has not ended by then. Default prices have no catalog; a catalog price
 * overrides the default one of the same product and currency.
 */
@Service
@Transactional
public class ProductServiceImpl implements ProductService {

    private static final Logger logger = Logger.getLogger(ProductServiceImpl.class);

    /**
     * HQL fragment for the half-open window [startDate, endDate): callers must alias the charge as
     * c and bind :date. A price ending at the instant its successor starts is never in force
     * together with it, because endDate must be strictly after the date.
     */
    static final String IN_FORCE = " (c.startDate is null or c.startDate <= :date)"
            + " and (c.endDate is null or c.endDate > :date)";

    /**
     * Ends in a where-clause so callers can append " and ..." conditions, or prefix "select
     * count(p) " to count instead of list.
     */
    private static final String ACTIVE_PRODUCTS = "from Product p where p.removed is null";

    /**
     * Ties in sortOrder fall back to id, so the order stays stable across calls.
     */
    private static final String PRODUCT_ORDER = " order by p.sortOrder, p.id";

    @Autowired
    private ProductDAO productDAO;

    @Autowired
    private ProductTypeDAO productTypeDAO;

    @Autowired
    private ProductItemDAO productItemDAO;

    @Autowired
    private ProductChargeDAO productChargeDAO;

    @Autowired
    private RateCardChargeDAO rateCardChargeDAO;

    @Autowired
    private CatalogDAO catalogDAO;

    @Autowired
    private CatalogProductBundleDAO catalogProductBundleDAO;

    @Autowired
    private ChannelDAO channelDAO;

    @Autowired
    private ChargeRevisionDAO chargeRevisionDAO;

    @Autowired
    private CurrencyValueDAO currencyValueDAO;

    @Autowired
    private ActorService actorService;

    @Override
    public List<Product> listProducts() {
        return ServiceUtils.query(productDAO, ACTIVE_PRODUCTS + PRODUCT_ORDER);
    }

    @Override
    public List<Product> listProducts(int page, int perPage) {
        return ServiceUtils.query(productDAO, ACTIVE_PRODUCTS + PRODUCT_ORDER, SearchParams.forPage(page, perPage));
    }

    @Override
    public Product locateProductById(String id) {
        // A null key skips the DAO and yields null.
        Long key = ServiceUtils.toLong(id);
        Product product = key == null ? null : productDAO.find(key);
        // Removed products are reported as absent, so callers such as updateProductsSortOrder and
        // removeProductById treat them like unknown ids.
        return product == null || product.getRemoved() != null ? null : product;
    }

    @Override
    public Product locateProductByCode(String code) {
        // Codes are not forced unique here; when several active products share a code, the one
        // first in sortOrder, id order is returned.
        return ServiceUtils.first(ServiceUtils.query(productDAO, ACTIVE_PRODUCTS + " and p.code = :code"
                + PRODUCT_ORDER, "code", code));
    }

    @Override
    public Product locateProductByItem(ProductType productType, String item) {
        // Among active products of the type linked to the item, the lowest product id wins.
        return ServiceUtils.first(ServiceUtils.query(productDAO, "select i.product from ProductItem i"
                + " where i.itemId = :item and i.product.productType = :type and i.product.removed is null"
                + " order by i.product.id", "item", item, "type", productType));
    }

    @Override
    public Product locateTemplateGroupByItem(String item) {
        // Falls back to the group product whose item id is the literal "-1" when no group product
        // is linked to the given item.
        Product product = findGroupProductByItem(item);
        return product != null ? product : findGroupProductByItem("-1");
    }

    private Product findGroupProductByItem(String item) {
        // Both template-based and ISO-based product types count as groups.
        List<ProductType.BaseType> groupTypes = new ArrayList<ProductType.BaseType>();
        groupTypes.add(ProductType.BaseType.TEMPLATE_BASED);
        groupTypes.add(ProductType.BaseType.ISO_BASED);
        // Ordered by id descending, so the most recently created matching group wins.
        return ServiceUtils.first(ServiceUtils.query(productDAO, "select i.product from ProductItem i"
                + " where i.itemId = :item and i.product.productType.baseType in (:types)"
                + " and i.product.removed is null order by i.product.id desc", "item", item, "types", groupTypes));
    }

    @Override
    public Product save(Product product) {
        // Creator and updater are filled only when blank, so an existing creator is kept on later
        // saves.
        fillActors(product);
        return productDAO.save(product);
    }

    @Override
    public RateCardCharge save(RateCardCharge charge) {
        // Creator and updater default to the current actor. A missing start defaults to now, so
        // under IN_FORCE the charge applies immediately.
        User actor = actorService.getActor();
        if (charge.getCreatedBy() == null) {
            charge.setCreatedBy(actor);
        }
        if (charge.getUpdatedBy() == null) {
            charge.setUpdatedBy(actor);
        }
        if (charge.getStartDate() == null) {
            charge.setStartDate(new Date());
        }
        return rateCardChargeDAO.save(charge);
    }

    @Override
    public ProductCharge save(ProductCharge charge) {
        // Same defaults as the RateCardCharge save; setChargesForTheProductCreated relies on this
        // for every charge it stores.
        User actor = actorService.getActor();
        if (charge.getCreatedBy() == null) {
            charge.setCreatedBy(actor);
        }
        if (charge.getUpdatedBy() == null) {
            charge.setUpdatedBy(actor);
        }
        if (charge.getStartDate() == null) {
            charge.setStartDate(new Date());
        }
        return productChargeDAO.save(charge);
    }

    @Override
    public Product updateProduct(Product product) {
        // Unlike save(Product), updatedBy and updatedAt are overwritten on every call.
        product.setUpdatedBy(actorService.getActor());
        product.setUpdatedAt(new Date());
        return productDAO.save(product);
    }

    @Override
    public void createProduct(Product product) {
        fillActors(product);
        // The max covers removed products too, since the query has no removed filter. An empty
        // table gives null and sortOrder 1; a max of 7 gives 8.
        Number max = ServiceUtils.number(ServiceUtils.query(productDAO, "select max(p.sortOrder) from Product p"));
        product.setSortOrder(max == null ? 1 : max.longValue() + 1);
        productDAO.save(product);
    }

    private void fillActors(Product product) {
        User actor = actorService.getActor();
        if (product.getCreatedBy() == null) {
            product.setCreatedBy(actor);
        }
        if (product.getUpdatedBy() == null) {
            product.setUpdatedBy(actor);
        }
    }

    @Override
    public void updateProductsSortOrder(String[] productIds) {
        // The array position becomes the sortOrder, starting at 1. Ids that do not resolve or
        // belong to removed products are skipped but still use up their position: ["5", "x", "9"]
        // sets product 5 to 1 and product 9 to 3.
        for (int i = 0; i < productIds.length; i++) {
            Product product = locateProductById(productIds[i]);
            if (product != null) {
                product.setSortOrder(i + 1);
                productDAO.save(product);
            }
        }
    }

    @Override
    public boolean removeProductById(String id) {
        Product product = locateProductById(id);
        if (product == null) {
            return false;
        }
        // Soft delete: the row stays and only gains a removed date and remover, which the
        // active-product queries filter out. An unknown or already removed id returns false.
        product.setRemoved(new Date());
        product.setRemovedBy(actorService.getActor());
        productDAO.save(product);
        return true;
    }

    @Override
    public int getProductsCount() {
        return ServiceUtils.number(ServiceUtils.query(productDAO, "select count(p) " + ACTIVE_PRODUCTS)).intValue();
    }

    @Override
    public int getProductsCount(String namePattern) {
        // The pattern is wrapped in % for a substring match: "vm" matches a product named "Large
        // vm".
        return ServiceUtils.number(ServiceUtils.query(productDAO, "select count(p) " + ACTIVE_PRODUCTS
                + " and p.name like :name", "name", "%" + namePattern + "%")).intValue();
    }

    @Override
    public List<Product> listProductsByProductType(ProductType productType) {
        return ServiceUtils.query(productDAO, ACTIVE_PRODUCTS + " and p.productType = :type" + PRODUCT_ORDER,
                "type", productType);
    }

    @Override
    public List<Product> listProductsByProductTypeAnnonymously(ProductType productType) {
        // Runs the same query as the authenticated variant; no separate handling is done here.
        return listProductsByProductType(productType);
    }

    @Override
    public List<Product> getHypervisorProducts() {
        return ServiceUtils.query(productDAO, ACTIVE_PRODUCTS + " and p.productType.baseType = :base"
                + PRODUCT_ORDER, "base", ProductType.BaseType.HYPERVISOR_BASED);
    }

    @Override
    public List<Product> findProductByComponent(ProductType productType,
            MediationStrategyParams.TargetDescriminatorIdentifier identifier, String value) {
        // Products are reached through their mediation strategy params matching type, identifier
        // and value; removed products are excluded.
        return ServiceUtils.query(productDAO, "select m.product from MediationStrategyParams m"
                + " where m.product.productType = :type and m.targetDescriminatorIdentifier = :identifier"
                + " and m.discriminatorValue = :value and m.product.removed is null order by m.product.sortOrder, m.product.id",
                "type", productType, "identifier", identifier, "value", value);
    }

    @Override
    public List<Product> getTemplateISOGroupProducts(Tenant tenant, User user, String productTypeName) {
        // Products are selected only by the name of their product type, in the usual product
        // order.
        return ServiceUtils.query(productDAO, ACTIVE_PRODUCTS + " and p.productType.name = :name" + PRODUCT_ORDER,
                "name", productTypeName);
    }

    @Override
    public boolean allowAddingUserDefinedTemplateGroups() {
        return false;
    }

    @Override
    public boolean allowAddingUserDefinedISOGroups() {
        return false;
    }

    @Override
    public boolean isCodeUnique(String code) {
        // Removed products are included, so a code used by a removed product still counts as
        // taken.
        return ServiceUtils.query(productDAO, "from Product p where p.code = :code", "code", code).isEmpty();
    }

    @Override
    public ProductItem locateProductItemById(Long id) {
        return productItemDAO.find(id);
    }

    @Override
    public ProductType locateProductTypeById(String id) {
        Long key = ServiceUtils.toLong(id);
        return key == null ? null : productTypeDAO.find(key);
    }

    @Override
    public ProductType locateProductTypeByName(String name) {
        // When several types share the name, the lowest id wins.
        return ServiceUtils.first(ServiceUtils.query(productTypeDAO,
                "from ProductType t where t.name = :name order by t.id", "name", name));
    }

    @Override
    public ProductType locateProductTypeByBaseType(ProductType.BaseType baseType) {
        return ServiceUtils.first(ServiceUtils.query(productTypeDAO,
                "from ProductType t where t.baseType = :base order by t.id", "base", baseType));
    }

    @Override
    public List<ProductType> listAllProductTypes() {
        return productTypeDAO.findAll(new SearchParams());
    }

    @Override
    public List<ProductType> listProductTypes(boolean dynamic) {
        return ServiceUtils.query(productTypeDAO, "from ProductType t where t.dynamic = :dynamic order by t.id",
                "dynamic", dynamic);
    }

    @Override
    public List<Catalog> listCatalogs(User user) {
        return listCatalogs(user, 0, 0);
    }

    @Override
    public List<Catalog> listCatalogs(User user, int page, int perPage) {
        SearchParams params = SearchParams.forPage(page, perPage);
        // A user with a source channel sees only that channel's catalogs; a null user, or one
        // without a channel, sees all catalogs.
        if (user != null && user.getSourceChannel() != null) {
            return ServiceUtils.query(catalogDAO, "from Catalog c where c.channel = :channel order by c.id", params,
                    "channel", user.getSourceChannel());
        }
        return ServiceUtils.query(catalogDAO, "from Catalog c order by c.id", params);
    }

    @Override
    public Catalog locateCatalogById(String id) {
        Long key = ServiceUtils.toLong(id);
        return key == null ? null : catalogDAO.find(key);
    }

    @Override
    public boolean removeCatalogById(String id) {
        Catalog catalog = locateCatalogById(id);
        if (catalog == null) {
            return false;
        }
        // Catalogs are hard-deleted, unlike products.
        catalogDAO.delete(catalog);
        return true;
    }

    @Override
    public void addChannelToCatalog(String channelParam, Catalog catalog) {
        // The channel is found by its param; both sides of the channel–catalog link are set and
        // then both entities are saved.
        Channel channel = ServiceUtils.first(ServiceUtils.query(channelDAO, "from Channel c where c.param = :param",
                "param", channelParam));
        channel.setCatalog(catalog);
        catalog.setChannel(channel);
        channelDAO.save(channel);
        catalogDAO.save(catalog);
    }

    @Override
    public Catalog clone(Catalog target, Catalog source) {
        User actor = actorService.getActor();
        // Bundle links are copied with their start dates, with the current actor as creator, and
        // each copy is saved at once. Currencies are only added to the target's collection before
        // the catalog save. Prices are not copied.
        for (CatalogProductBundle link : source.getCatalogProductBundles()) {
            CatalogProductBundle copy = new CatalogProductBundle(target, link.getProductBundle(), actor);
            copy.setStartDate(link.getStartDate());
            catalogProductBundleDAO.save(copy);
            target.getCatalogProductBundles().add(copy);
        }
        for (SupportedCurrency currency : source.getSupportedCurrencies()) {
            target.getSupportedCurrencies().add(new SupportedCurrency(target, currency.getCurrencyValue(), actor));
        }
        return catalogDAO.save(target);
    }

    @Override
    public void updateCatalog(Catalog catalog) {
        catalog.setUpdatedBy(actorService.getActor());
        catalog.setUpdatedAt(new Date());
        catalogDAO.save(catalog);
    }

    @Override
    public void refreshCatalog(Catalog catalog) {
        catalogDAO.refresh(catalog);
    }

    @Override
    public List<ProductCharge> getProductChannelCharges(Product product, int page, int perPage) {
        // Every catalog-specific price of the product in force now, grouped by catalog id.
        return ServiceUtils.query(productChargeDAO, "from ProductCharge c where c.product = :product"
                + " and c.catalog is not null and" + IN_FORCE + " order by c.catalog.id, c.id",
                SearchParams.forPage(page, perPage), "product", product, "date", new Date());
    }

    @Override
    public ProductCharge getProductChannelCharges(Product product, Channel channel, CurrencyValue currency,
            Date date) {
        // A channel without a catalog has no channel price: null is returned with no fallback to
        // the default price.
        if (channel.getCatalog() == null) {
            return null;
        }
        return findCatalogCharge(channel.getCatalog(), product, currency, date);
    }

    @Override
    public ProductCharge getProductChannelChargesAnnonymously(Product product, Channel channel,
            CurrencyValue currency, Date date) {
        return getProductChannelCharges(product, channel, currency, date);
    }

    /**
     * @return the price of the catalog itself (no fallback to the default) in force at the date, or null
     */
    ProductCharge findCatalogCharge(Catalog catalog, Product product, CurrencyValue currency, Date date) {
        // Newest start first, then highest id, so when two prices of the catalog are in force
        // together the latest-started one wins.
        return ServiceUtils.first(ServiceUtils.query(productChargeDAO, "from ProductCharge c where c.catalog = :catalog"
                + " and c.product = :product and c.currencyValue = :currency and" + IN_FORCE
                + " order by c.startDate desc, c.id desc", "catalog", catalog, "product", product, "currency",
                currency, "date", date));
    }

    /**
     * @return the default price (no catalog) in force at the date, or null
     */
    ProductCharge findDefaultCharge(Product product, CurrencyValue currency, Date date) {
        // Same tie-break as findCatalogCharge, restricted to catalog-less prices.
        return ServiceUtils.first(ServiceUtils.query(productChargeDAO, "from ProductCharge c where c.catalog is null"
                + " and c.product = :product and c.currencyValue = :currency and" + IN_FORCE
                + " order by c.startDate desc, c.id desc", "product", product, "currency", currency, "date", date));
    }

    @Override
    public List<ProductCharge> getProductCharges(Product product, Date date) {
        // Both default and catalog prices in force at the date are returned together.
        return ServiceUtils.query(productChargeDAO, "from ProductCharge c where c.product = :product and" + IN_FORCE
                + " order by c.id", "product", product, "date", date);
    }

    @Override
    public void updateProductCharge(ProductCharge productCharge) {
        productCharge.setUpdatedBy(actorService.getActor());
        productChargeDAO.save(productCharge);
    }

    @Override
    public Map<Product, List<ProductCharge>> getDefaultPlannedCharges() {
        // Shows default prices as they will stand at the next planned default revision, or as they
        // stand now when none is planned.
        Date planned = hasPlanndedProductRevisions();
        return getChargesForAllProducts(planned == null ? new Date() : planned);
    }

    @Override
    public Map<Product, List<ProductCharge>> getChargesForAllProducts(Date date) {
        // Default prices of active products, ordered by product and then currency id, so byProduct
        // yields products in display order.
        return byProduct(ServiceUtils.query(productChargeDAO, "from ProductCharge c where c.catalog is null"
                + " and c.product.removed is null and" + IN_FORCE
                + " order by c.product.sortOrder, c.product.id, c.currencyValue.id", "date", date));
    }

    private Map<Product, List<ProductCharge>> byProduct(List<ProductCharge> charges) {
        // LinkedHashMap keeps the query order, so iteration follows product sortOrder and each
        // list stays in currency-id order.
        Map<Product, List<ProductCharge>> map = new LinkedHashMap<Product, List<ProductCharge>>();
        for (ProductCharge charge : charges) {
            List<ProductCharge> list = map.get(charge.getProduct());
            if (list == null) {
                list = new ArrayList<ProductCharge>();
                map.put(charge.getProduct(), list);
            }
            list.add(charge);
        }
        return map;
    }

    @Override
    public List<ProductCharge> getCurrentAndFutureCatalogProductCharges(Catalog catalog, Product product, Date date) {
        // Only the end date is checked, so prices starting after the date are included along with
        // the current ones.
        return ServiceUtils.query(productChargeDAO, "from ProductCharge c where c.catalog = :catalog"
                + " and c.product = :product and (c.endDate is null or c.endDate > :date)"
                + " order by c.startDate, c.currencyValue.id", "catalog", catalog, "product", product, "date", date);
    }

    @Override
    public List<ProductCharge> getCatalogPlannedChargesForAllProducts(Catalog catalog) {
        // Uses the catalog's next planned revision date, or now when none is planned.
        Date planned = plannedRevisionDate(catalog);
        return catalogCharges(catalog, planned == null ? new Date() : planned);
    }

    @Override
    public List<ProductCharge> getCatalogCurrentChargesForAllProducts(Catalog catalog) {
        return catalogCharges(catalog, new Date());
    }

    private List<ProductCharge> catalogCharges(Catalog catalog, Date date) {
        return ServiceUtils.query(productChargeDAO, "from ProductCharge c where c.catalog = :catalog"
                + " and c.product.removed is null and" + IN_FORCE
                + " order by c.product.sortOrder, c.product.id, c.currencyValue.id", "catalog", catalog, "date", date);
    }

    @Override
    public List<ProductCharge> getChargesForAllProductsForTheCurrenciesSuppliedOnAGivenDate(Catalog catalog,
            List<Product> products, List<CurrencyValue> currencies, Date date) {
        // For each product and currency pair, the catalog price is preferred and the default price
        // is used otherwise; pairs with neither are left out. With 2 products and 3 currencies,
        // one catalog price and four defaults give 5 charges. A null catalog gives defaults only.
        List<ProductCharge> charges = new ArrayList<ProductCharge>();
        for (Product product : products) {
            for (CurrencyValue currency : currencies) {
                ProductCharge charge = catalog == null ? null : findCatalogCharge(catalog, product, currency, date);
                if (charge == null) {
                    charge = findDefaultCharge(product, currency, date);
                }
                if (charge != null) {
                    charges.add(charge);
                }
            }
        }
        return charges;
    }

    @Override
    public List<Date> getAllProductChargeDates(Product product) {
        // Dates come from the default prices in the first currency returned by
        // findAllActiveCurrencies; with no active currency, get(0) throws
        // IndexOutOfBoundsException.
        CurrencyValue currency = currencyValueDAO.findAllActiveCurrencies().get(0);
        List<Date> dates = new ArrayList<Date>();
        for (ProductCharge charge : ServiceUtils.query(productChargeDAO, "from ProductCharge c where c.catalog is null"
                + " and c.product = :product and c.currencyValue = :currency order by c.startDate", "product",
                product, "currency", currency)) {
            // Prices starting at the same instant add one date; rows arrive ordered by start date,
            // so the list stays ascending.
            if (!dates.contains(charge.getStartDate())) {
                dates.add(charge.getStartDate());
            }
        }
        return dates;
    }

    @Override
    public boolean hasHistoricalCharges(Product product) {
        // Only prices whose end date has passed count as historical; a null end date never
        // satisfies <=.
        return !ServiceUtils.query(productChargeDAO, "from ProductCharge c where c.product = :product"
                + " and c.endDate <= :date", "product", product, "date", new Date()).isEmpty();
    }

    @Override
    public void removePlannedCharges() {
        // One timestamp serves all three steps. Prices starting later are deleted, prices set to
        // end later are reopened so they stay in force, and future default revisions are deleted.
        // The first two steps cover catalog prices as well as defaults.
        Date now = new Date();
        for (ProductCharge charge : ServiceUtils.query(productChargeDAO,
                "from ProductCharge c where c.startDate > :date", "date", now)) {
            productChargeDAO.delete(charge);
        }
        for (ProductCharge charge : ServiceUtils.query(productChargeDAO,
                "from ProductCharge c where c.endDate > :date", "date", now)) {
            charge.setEndDate(null);
        }
        for (ChargeRevision revision : ServiceUtils.query(chargeRevisionDAO,
                "from ChargeRevision r where r.catalog is null and r.startDate > :date", "date", now)) {
            chargeRevisionDAO.delete(revision);
        }
    }

    @Override
    public void planChargesDate(Date date) {
        // Only one future default revision is kept: an existing one is deleted and flushed before
        // the new row is saved.
        ChargeRevision planned = ServiceUtils.first(ServiceUtils.query(chargeRevisionDAO,
                "from ChargeRevision r where r.catalog is null and r.startDate > :date", "date", new Date()));
        if (planned != null) {
            chargeRevisionDAO.delete(planned);
            chargeRevisionDAO.flush();
        }
        // The new revision id is the latest started default revision id plus 1, or 1 when none has
        // started: a latest id of 4 gives 5.
        Long latest = getProductLatestChargeRevision();
        chargeRevisionDAO.save(new ChargeRevision(null, latest == null ? 1L : latest + 1, date));
    }

    @Override
    public List<ChargeRevision> getProductChargeRevisionsHistory(Catalog catalog, int page, int perPage) {
        // Started revisions come newest first. The newest one is the set in force and is dropped,
        // so the history lists only superseded revisions.
        List<ChargeRevision> revisions = pastRevisions(catalog);
        if (!revisions.isEmpty()) {
            revisions.remove(0);
        }
        // Pages are 1-based, and page 0 acts as page 1. Page 2 with perPage 10 takes indexes 10 to
        // 19, capped at the list size. A perPage of 0 or less returns the whole list from index 0.
        int from = Math.max(page - 1, 0) * Math.max(perPage, 0);
        int to = perPage > 0 ? Math.min(from + perPage, revisions.size()) : revisions.size();
        return from >= revisions.size() ? new ArrayList<ChargeRevision>()
                : new ArrayList<ChargeRevision>(revisions.subList(from, to));
    }

    /**
     * @return the revisions of the catalog (null: default) that have started, newest first
     */
    private List<ChargeRevision> pastRevisions(Catalog catalog) {
        // The catalog parameter is bound only when the where-clause uses it, so the null case runs
        // with just :date.
        String where = catalog == null ? "r.catalog is null" : "r.catalog = :catalog";
        String hql = "from ChargeRevision r where " + where + " and r.startDate <= :date"
                + " order by r.startDate desc, r.revisionId desc";
        return catalog == null ? ServiceUtils.query(chargeRevisionDAO, hql, "date", new Date())
                : ServiceUtils.query(chargeRevisionDAO, hql, "catalog", catalog, "date", new Date());
    }

    @Override
    public Long getProductLatestChargeRevision() {
        // The newest started default revision is the one currently in force.
        ChargeRevision current = ServiceUtils.first(pastRevisions(null));
        return current == null ? null : current.getRevisionId();
    }

    @Override
    public Date hasPlanndedProductRevisions() {
        return plannedRevisionDate(null);
    }

    /**
     * @return the start of the catalog's (null: default) revision that begins after today's start, or null
     */
    private Date plannedRevisionDate(Catalog catalog) {
        String where = catalog == null ? "r.catalog is null" : "r.catalog = :catalog";
        String hql = "from ChargeRevision r where " + where + " and r.startDate > :date order by r.startDate";
        // Compares with the start of today rather than now, so a revision starting later today
        // counts as planned even though pastRevisions, which uses now, does not yet list it.
        Date today = DateUtils.truncate(new Date());
        ChargeRevision planned = ServiceUtils.first(catalog == null
                ? ServiceUtils.query(chargeRevisionDAO, hql, "date", today)
                : ServiceUtils.query(chargeRevisionDAO, hql, "catalog", catalog, "date", today));
        return planned == null ? null : planned.getStartDate();
    }

    @Override
    public List<ChargeRevision> getAllChargeRevisions(Catalog catalog) {
        // Past, current and planned revisions alike, oldest start first.
        return ServiceUtils.query(chargeRevisionDAO, "from ChargeRevision r where r.catalog = :catalog"
                + " order by r.startDate", "catalog", catalog);
    }

    @Override
    public List<Date> getHistoryDates(Catalog catalog) {
        List<Date> dates = new ArrayList<Date>();
        // Newest first, and unlike getProductChargeRevisionsHistory the revision in force is kept.
        for (ChargeRevision revision : pastRevisions(catalog)) {
            dates.add(revision.getStartDate());
        }
        return dates;
    }

    @Override
    public void setChargesForTheProductCreated(Product product, List<ProductCharge> productCharges,
            Map<Catalog, List<ProductCharge>> catalogProductCharges) {
        // All charges share one start instant. Default charges have their catalog forced to null
        // and catalog charges take their map key. Each goes through save(ProductCharge), which
        // fills the creator and updater.
        Date now = new Date();
        for (ProductCharge charge : productCharges) {
            charge.setProduct(product);
            charge.setCatalog(null);
            charge.setStartDate(now);
            save(charge);
        }
        for (Map.Entry<Catalog, List<ProductCharge>> entry : catalogProductCharges.entrySet()) {
            for (ProductCharge charge : entry.getValue()) {
                charge.setProduct(product);
                charge.setCatalog(entry.getKey());
                charge.setStartDate(now);
                save(charge);
            }
        }
        logger.debug("Charges set for new product " + product);
    }
}
