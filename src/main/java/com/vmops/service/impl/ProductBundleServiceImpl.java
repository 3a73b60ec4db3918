/*
 * Manages product bundles with their rate cards, rate card components, component charges, product
 * charges, entitlements, catalog links and charge revisions, with Spring's class-level
 * @Transactional covering the calls. Price lookups try a row tied to the given catalog first and
 * fall back to the row with no catalog, taking the latest start among rows in force. An
 * entitlement that has already started is changed by closing it and opening a new row at the same
 * instant, while one that has not started yet is edited or deleted in place. Bundle charges are
 * planned by ending the current rows at a date and starting the planned rows at that same date.
 * Audit users come from ActorService and audit times from the current clock.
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
import com.vmops.model.ChargeRecurrenceFrequency;
import com.vmops.model.ChargeRevision;
import com.vmops.model.CurrencyValue;
import com.vmops.model.Entitlement;
import com.vmops.model.Product;
import com.vmops.model.ProductBundle;
import com.vmops.model.ProductCharge;
import com.vmops.model.ProductType;
import com.vmops.model.RateCard;
import com.vmops.model.RateCardCharge;
import com.vmops.model.RateCardComponent;
import com.vmops.model.Subscription;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.CatalogProductBundleDAO;
import com.vmops.persistence.ChargeRecurrenceFrequencyDAO;
import com.vmops.persistence.ChargeRevisionDAO;
import com.vmops.persistence.EntitlementDAO;
import com.vmops.persistence.ProductBundleDAO;
import com.vmops.persistence.ProductChargeDAO;
import com.vmops.persistence.RateCardChargeDAO;
import com.vmops.persistence.RateCardComponentDAO;
import com.vmops.persistence.RateCardDAO;
import com.vmops.persistence.SearchParams;
import com.vmops.persistence.SubscriptionDAO;
import com.vmops.service.ProductBundleService;
import com.vmops.usage.model.BillingPeriodDates;
import com.vmops.usage.model.BillingPeriodDetail;
import com.vmops.utils.DateUtils;

/**
 * {@link ProductBundleService} on the bundle, rate card, price and entitlement tables. Prices and entitlements are
 * in force from their start (none: always) until their end; an entitlement's end counts for its whole day.
 */
@Service
@Transactional
public class ProductBundleServiceImpl implements ProductBundleService {

    /**
     * Used only by the debug line written after charges are added to a bundle.
     */
    private static final Logger logger = Logger.getLogger(ProductBundleServiceImpl.class);

    /**
     * Selects the charges whose component belongs to a rate card of the bound bundle. Callers
     * append further conditions starting with " and", and it is reused for deletion, catalog and
     * default price queries.
     */
    private static final String BUNDLE_CHARGES = "from RateCardCharge c where c.rateCardComponent.rateCard.productBundle"
            + " = :bundle";

    /**
     * Needs both a date and a day parameter and the alias e. The start is compared with the exact
     * date, while the end is compared with the value DateUtils.truncate gives for that date. The
     * leading space lets it follow "and" directly.
     */
    private static final String ENTITLEMENT_IN_FORCE = " (e.startDate is null or e.startDate <= :date)"
            + " and (e.endDate is null or e.endDate >= :day)";

    /**
     * Sorts charges by component, then currency, then start date, so the grouping helpers build
     * each component's list in that order. It begins with "order by", so it must be the last piece
     * of a query.
     */
    private static final String CHARGE_ORDER = " order by c.rateCardComponent.id, c.currencyValue.id, c.startDate";

    @Autowired
    private ProductBundleDAO productBundleDAO;

    @Autowired
    private RateCardDAO rateCardDAO;

    @Autowired
    private RateCardComponentDAO rateCardComponentDAO;

    @Autowired
    private RateCardChargeDAO rateCardChargeDAO;

    @Autowired
    private ProductChargeDAO productChargeDAO;

    @Autowired
    private CatalogProductBundleDAO catalogProductBundleDAO;

    @Autowired
    private EntitlementDAO entitlementDAO;

    @Autowired
    private ChargeRevisionDAO chargeRevisionDAO;

    @Autowired
    private ChargeRecurrenceFrequencyDAO chargeRecurrenceFrequencyDAO;

    @Autowired
    private SubscriptionDAO subscriptionDAO;

    @Autowired
    private ActorService actorService;

    // ---------------------------------------------------------------- bundles

    @Override
    public List<ProductBundle> listProductBundlesByCatalog(Catalog catalog, Boolean vmOnly, Integer page,
            Integer perPage, Date date) {
        // Arguments are collected as alternating name and value pairs for ServiceUtils.query. The
        // left join keeps bundles that have no product type.
        StringBuilder hql = new StringBuilder("select b from CatalogProductBundle l join l.productBundle b"
                + " left join b.productType t where l.catalog = :catalog");
        List<Object> args = new ArrayList<Object>();
        args.add("catalog");
        args.add(catalog);
        // A null date skips the start-date check, so links that start in the future are included
        // too.
        if (date != null) {
            hql.append(" and l.startDate <= :date");
            args.add("date");
            args.add(date);
        }
        if (vmOnly != null) {
            // For vmOnly false, the null test keeps bundles with no type or no base type, since a
            // comparison with null matches nothing. A null vmOnly applies neither filter.
            hql.append(vmOnly ? " and t.baseType = :vm" : " and (t.baseType is null or t.baseType <> :vm)");
            args.add("vm");
            args.add(ProductType.BaseType.HYPERVISOR_BASED);
        }
        // Bundle id breaks ties between equal sort orders, so page contents stay stable.
        hql.append(" order by b.sortOrder, b.id");
        return ServiceUtils.query(productBundleDAO, hql.toString(), SearchParams.forPage(page, perPage),
                args.toArray());
    }

    @Override
    public List<ProductBundle> listVMBundleDetailsByCatalog(Catalog catalog, Boolean vmOnly, int page, int perPage) {
        // Passes no date, so catalog links are listed regardless of their start date.
        return listProductBundlesByCatalog(catalog, vmOnly, page, perPage, null);
    }

    @Override
    public List<ProductBundle> listProductBundles(int page, int perPage) {
        return ServiceUtils.query(productBundleDAO, "from ProductBundle b order by b.sortOrder, b.id",
                SearchParams.forPage(page, perPage));
    }

    @Override
    public void updateProductBundleSortOrder(String[] bundleIds) {
        // Array position becomes a 1-based sort order. An id that does not resolve is skipped but
        // still uses its position, so ["7","x","9"] gives bundle 7 order 1 and bundle 9 order 3. A
        // repeated id keeps its last position.
        for (int i = 0; i < bundleIds.length; i++) {
            ProductBundle bundle = locateProductBundleById(bundleIds[i]);
            if (bundle != null) {
                bundle.setSortOrder(i + 1);
                productBundleDAO.save(bundle);
            }
        }
    }

    @Override
    public ProductBundle locateProductBundleById(String id) {
        // When ServiceUtils.toLong yields null, no lookup is made and null is returned.
        Long key = ServiceUtils.toLong(id);
        return key == null ? null : productBundleDAO.find(key);
    }

    @Override
    public boolean removeProductBundleById(String id) {
        ProductBundle bundle = locateProductBundleById(id);
        if (bundle == null) {
            return false;
        }
        // Deletes run from the rows that refer to others toward the ones they refer to: catalog
        // links and entitlements, then charges (which point at components), components (which
        // point at rate cards), rate cards, and finally the bundle. Each link is also taken out of
        // its catalog's collection, so the loaded catalog does not keep holding it.
        for (CatalogProductBundle link : ServiceUtils.query(catalogProductBundleDAO,
                "from CatalogProductBundle l where l.productBundle = :bundle", "bundle", bundle)) {
            link.getCatalog().getCatalogProductBundles().remove(link);
            catalogProductBundleDAO.delete(link);
        }
        for (Entitlement entitlement : listEntitlements(bundle)) {
            entitlementDAO.delete(entitlement);
        }
        for (RateCardCharge charge : ServiceUtils.query(rateCardChargeDAO, BUNDLE_CHARGES, "bundle", bundle)) {
            rateCardChargeDAO.delete(charge);
        }
        for (RateCardComponent component : components(bundle)) {
            rateCardComponentDAO.delete(component);
        }
        for (RateCard rateCard : rateCardDAO.findByProductBundle(bundle)) {
            rateCardDAO.delete(rateCard);
        }
        productBundleDAO.delete(bundle);
        return true;
    }

    @Override
    public ProductBundle locateProductBundleByName(String name) {
        // When several bundles share a name, the one with the highest id sorts first.
        return ServiceUtils.first(ServiceUtils.query(productBundleDAO,
                "from ProductBundle b where b.name = :name order by b.id desc", "name", name));
    }

    @Override
    public ProductBundle findProductBundleByCode(String code) {
        return locateProductBundleByCode(code);
    }

    @Override
    public ProductBundle locateProductBundleByCode(String code) {
        // As with names, the highest id sorts first when codes repeat.
        return ServiceUtils.first(ServiceUtils.query(productBundleDAO,
                "from ProductBundle b where b.code = :code order by b.id desc", "code", code));
    }

    @Override
    public ProductBundle getProductBundleById(Long id) {
        return productBundleDAO.find(id);
    }

    @Override
    public RateCard save(RateCard rateCard) {
        // Fills the creator and updater only when they are unset. An updater that is already set
        // is kept, unlike updateProductBundle, which always overwrites it.
        User actor = actorService.getActor();
        if (rateCard.getCreatedBy() == null) {
            rateCard.setCreatedBy(actor);
        }
        if (rateCard.getUpdatedBy() == null) {
            rateCard.setUpdatedBy(actor);
        }
        return rateCardDAO.save(rateCard);
    }

    @Override
    public RateCard getRateCardById(Long id) {
        return rateCardDAO.find(id);
    }

    @Override
    public ProductBundle createBundle(List<Catalog> catalogs, ProductBundle bundle) {
        // The bundle is saved first, which also gives it the next sort order, so the initial rate
        // card can refer to it. The rate card uses the annual recurrence frequency and starts now.
        createBundle(bundle);
        User actor = actorService.getActor();
        RateCard rateCard = new RateCard(bundle, "Initial version", getAnnualChargeRecurrenceFrequency(),
                new Date(), actor, actor);
        save(rateCard);
        bundle.setRateCard(rateCard);
        for (Catalog catalog : catalogs) {
            // A catalog that already has a link to this bundle is skipped, so repeated catalogs in
            // the list add one link only. Each new link starts now and is also added to the
            // catalog's loaded collection.
            if (getCatalogProductBundle(catalog, bundle) == null) {
                CatalogProductBundle link = new CatalogProductBundle(catalog, bundle, actor);
                link.setStartDate(new Date());
                catalogProductBundleDAO.save(link);
                catalog.getCatalogProductBundles().add(link);
            }
        }
        // A second save stores the rate card reference set on the bundle above.
        return productBundleDAO.save(bundle);
    }

    @Override
    public ProductBundle createBundle(ProductBundle bundle) {
        User actor = actorService.getActor();
        if (bundle.getCreatedBy() == null) {
            bundle.setCreatedBy(actor);
        }
        if (bundle.getUpdatedBy() == null) {
            bundle.setUpdatedBy(actor);
        }
        // Places the new bundle after all others and overwrites any sort order the caller set.
        // With no bundles the max is null and the order is 1; with a max of 5 it is 6.
        Number max = ServiceUtils.number(ServiceUtils.query(productBundleDAO,
                "select max(b.sortOrder) from ProductBundle b"));
        bundle.setSortOrder(max == null ? 1 : max.longValue() + 1);
        return productBundleDAO.save(bundle);
    }

    @Override
    public ProductBundle updateProductBundle(ProductBundle bundle) {
        // Always stamps the current actor and time, whatever the caller set.
        bundle.setUpdatedBy(actorService.getActor());
        bundle.setUpdatedAt(new Date());
        return productBundleDAO.save(bundle);
    }

    @Override
    public int getBundlesCount() {
        return productBundleDAO.count();
    }

    @Override
    public int getBundlesCount(String name) {
        // The name is used as a LIKE pattern exactly as given, so any wildcards must come from the
        // caller.
        return ServiceUtils.number(ServiceUtils.query(productBundleDAO,
                "select count(b) from ProductBundle b where b.name like :name", "name", name)).intValue();
    }

    // ---------------------------------------------------------------- entitlements

    @Override
    public List<Entitlement> getEffectiveEntitlements(ProductBundle bundle, Date date) {
        return getEffectiveEntitlements(bundle, date, 0, 0);
    }

    @Override
    public List<Entitlement> getEffectiveEntitlements(ProductBundle bundle, Date date, int page, int perPage) {
        // The date is used as given here. Unlike the per-product lookup, a null date is not
        // replaced by the current time.
        return ServiceUtils.query(entitlementDAO, "from Entitlement e where e.productBundle = :bundle and"
                + ENTITLEMENT_IN_FORCE + " order by e.id", SearchParams.forPage(page, perPage), "bundle", bundle,
                "date", date, "day", DateUtils.truncate(date));
    }

    @Override
    public long getEntitlementsCount(ProductBundle bundle, Date date) {
        // Counts by loading every matching entitlement through the unpaged overload and taking the
        // list size.
        return getEffectiveEntitlements(bundle, date).size();
    }

    @Override
    public Entitlement getEffectiveEntitlementForProduct(ProductBundle bundle, Product product, Date date) {
        // A null date means the current time.
        Date at = date == null ? new Date() : date;
        // When several rows for the product are in force, the latest start sorts first, and the
        // higher id breaks ties.
        return ServiceUtils.first(ServiceUtils.query(entitlementDAO, "from Entitlement e where e.productBundle"
                + " = :bundle and e.product = :product and" + ENTITLEMENT_IN_FORCE
                + " order by e.startDate desc, e.id desc", "bundle", bundle, "product", product, "date", at, "day",
                DateUtils.truncate(at)));
    }

    @Override
    public Double getEffectiveEntitlementByProduct(Tenant tenant, Product product, Subscription subscription,
            Date date) {
        // Without an anniversary date, the full entitlement in force on the given date is
        // returned.
        Date at = date;
        double share = 1;
        Date anniversary = subscription.getAnniversaryDate();
        if (anniversary != null) {
            // Finds the fixed-date billing period that contains the given date, built for the
            // tenant.
            BillingPeriodDetail detail = BillingPeriodDetail.getBillingPeriodDetailInstance(tenant,
                    BillingPeriodDetail.BillingPeriodType.FIXED_DATE, 1);
            BillingPeriodDates period = detail.getBillingPeriodDatesForDate(date);
            // Prorates only when the anniversary lies strictly after the period start and no later
            // than its end. The entitlement is then read as of the anniversary and scaled by the
            // days left over the total days. Example: 10 of 30 days left with 300 included units
            // gives 100.0.
            if (anniversary.after(period.getBillingPeriodStartDate().getTime())
                    && !anniversary.after(period.getBillingPeriodEndDate().getTime())) {
                at = anniversary;
                share = (double) detail.getDaysLeftInBillingPeriodForDate(anniversary)
                        / detail.getTotalDaysInBillingPeriod(anniversary);
            }
        }
        Entitlement entitlement = getEffectiveEntitlementForProduct(subscription.getProductBundle(), product, at);
        // A subscription with no matching entitlement contributes 0.0.
        if (entitlement == null) {
            return 0.0;
        }
        // Any negative unit count is passed on as -1.0 without proration, and the tenant-level
        // total stops on it.
        if (entitlement.getIncludedUnits() < 0) {
            return -1.0;
        }
        return entitlement.getIncludedUnits() * share;
    }

    @Override
    public Double getEffectiveEntitlementByProduct(Tenant tenant, Product product, Date date) {
        // Takes the tenant's subscriptions that have no state or are ACTIVE and whose termination,
        // if any, falls strictly after the date.
        List<Subscription> subscriptions = ServiceUtils.query(subscriptionDAO, "from Subscription s"
                + " where s.tenant = :tenant and (s.state is null or s.state = :active)"
                + " and (s.terminationDate is null or s.terminationDate > :date) order by s.id", "tenant", tenant,
                "active", Subscription.State.ACTIVE, "date", date);
        double total = 0;
        // Adds up each subscription's possibly prorated units, for example 100 + 50 = 150. A -1.0
        // from any subscription returns -1.0 at once, discarding the sum so far.
        for (Subscription subscription : subscriptions) {
            double units = getEffectiveEntitlementByProduct(tenant, product, subscription, date);
            if (units < 0) {
                return -1.0;
            }
            total += units;
        }
        return total;
    }

    @Override
    public Double getEffectiveEntitlementByProduct(User user, Product product, Date date) {
        // Uses the user's tenant, so all of that tenant's subscriptions count, not only ones tied
        // to the user.
        return getEffectiveEntitlementByProduct(user.getTenant(), product, date);
    }

    @Override
    public List<Entitlement> listEffectiveEntitlementsByProductId(Long productId, Date date) {
        Date at = date == null ? new Date() : date;
        // Covers every bundle that includes the product, ordered by entitlement id, and uses the
        // current time when the date is null.
        return ServiceUtils.query(entitlementDAO, "from Entitlement e where e.product.id = :product and"
                + ENTITLEMENT_IN_FORCE + " order by e.id", "product", productId, "date", at, "day",
                DateUtils.truncate(at));
    }

    @Override
    public List<Entitlement> listEntitlements(ProductBundle bundle) {
        return ServiceUtils.query(entitlementDAO, "from Entitlement e where e.productBundle = :bundle order by e.id",
                "bundle", bundle);
    }

    @Override
    public Entitlement locateEntitlement(String id) {
        // Same id parsing as the bundle lookup: an id that does not parse gives null without a
        // query.
        Long key = ServiceUtils.toLong(id);
        return key == null ? null : entitlementDAO.find(key);
    }

    @Override
    public Entitlement createEntitlement(Entitlement entitlement) {
        // Used for new rows and for updates to existing ones. Creator and creation time are filled
        // only when missing, while the updater and update time are always refreshed.
        User actor = actorService.getActor();
        if (entitlement.getCreatedBy() == null) {
            entitlement.setCreatedBy(actor);
        }
        if (entitlement.getCreatedAt() == null) {
            entitlement.setCreatedAt(new Date());
        }
        entitlement.setUpdatedBy(actor);
        entitlement.setUpdatedAt(new Date());
        return entitlementDAO.save(entitlement);
    }

    @Override
    public Entitlement saveEntitlement(String id, int includedUnits) {
        // The id must name an existing entitlement, because the lookup result is used without a
        // null check.
        Entitlement entitlement = locateEntitlement(id);
        Date now = new Date();
        // An entitlement that starts in the future is edited in place. One that has already
        // started, or has no start, is closed now and replaced by a new row from now, which keeps
        // its history. Example: a row with 100 units from last month ends now, and a new row with
        // 200 units starts now.
        if (entitlement.getStartDate() != null && entitlement.getStartDate().after(now)) {
            entitlement.setIncludedUnits(includedUnits);
            return createEntitlement(entitlement);
        }
        entitlement.setEndDate(now);
        createEntitlement(entitlement);
        // The replacement copies only product and bundle and has no end date. Because an end
        // counts for its whole day, both rows can match on that day. The per-product lookup then
        // picks the new one, since it sorts by start date descending.
        Entitlement next = new Entitlement();
        next.setProduct(entitlement.getProduct());
        next.setProductBundle(entitlement.getProductBundle());
        next.setIncludedUnits(includedUnits);
        next.setStartDate(now);
        return createEntitlement(next);
    }

    @Override
    public Product deleteEntitlement(String id) {
        // The id must resolve to an existing entitlement. The product is read before any delete so
        // it can still be returned.
        Entitlement entitlement = locateEntitlement(id);
        Product product = entitlement.getProduct();
        // A row that has not started yet is removed outright. One already in force is only
        // end-dated now, so past usage can still find it.
        if (entitlement.getStartDate() != null && entitlement.getStartDate().after(new Date())) {
            entitlementDAO.delete(entitlement);
        } else {
            entitlement.setEndDate(new Date());
            createEntitlement(entitlement);
        }
        return product;
    }

    // ---------------------------------------------------------------- recurrence frequencies

    @Override
    public ChargeRecurrenceFrequency getAnnualChargeRecurrenceFrequency() {
        // Matches on both the literal display name and twelve months, taking the lowest id.
        // createBundle uses it for a new bundle's first rate card.
        return ServiceUtils.first(ServiceUtils.query(chargeRecurrenceFrequencyDAO,
                "from ChargeRecurrenceFrequency f where f.displayName = 'Annual' and f.frequencyInMonths = 12"
                        + " order by f.id"));
    }

    @Override
    public ChargeRecurrenceFrequency getChargeRecurrencyFrequencyByName(String name) {
        // When names repeat, the highest id sorts first.
        return ServiceUtils.first(ServiceUtils.query(chargeRecurrenceFrequencyDAO,
                "from ChargeRecurrenceFrequency f where f.name = :name order by f.id desc", "name", name));
    }

    @Override
    public List<ChargeRecurrenceFrequency> getChargeRecurrenceFrequencyList() {
        return chargeRecurrenceFrequencyDAO.findAll(new SearchParams());
    }

    // ---------------------------------------------------------------- product prices

    @Override
    public ProductCharge findProductCharge(Catalog catalog, Product product, CurrencyValue currency, Date date) {
        // A price tied to the catalog wins. Otherwise the row with no catalog is used, so a
        // catalog without its own USD price for a product falls back to the default USD price. A
        // null catalog goes straight to the default, and among rows in force the latest start is
        // taken.
        ProductCharge charge = null;
        if (catalog != null) {
            charge = ServiceUtils.first(ServiceUtils.query(productChargeDAO, "from ProductCharge c"
                    + " where c.catalog = :catalog and c.product = :product and c.currencyValue = :currency and"
                    + ProductServiceImpl.IN_FORCE + " order by c.startDate desc, c.id desc", "catalog", catalog,
                    "product", product, "currency", currency, "date", date));
        }
        if (charge == null) {
            charge = ServiceUtils.first(ServiceUtils.query(productChargeDAO, "from ProductCharge c"
                    + " where c.catalog is null and c.product = :product and c.currencyValue = :currency and"
                    + ProductServiceImpl.IN_FORCE + " order by c.startDate desc, c.id desc", "product", product,
                    "currency", currency, "date", date));
        }
        return charge;
    }

    @Override
    public List<ProductCharge> findAllProductCharges(Catalog catalog, Product product, CurrencyValue currency,
            Date date) {
        // With a catalog, the list holds at most the one resolved price, catalog row or default.
        if (catalog != null) {
            List<ProductCharge> charges = new ArrayList<ProductCharge>();
            ProductCharge charge = findProductCharge(catalog, product, currency, date);
            if (charge != null) {
                charges.add(charge);
            }
            return charges;
        }
        // Without a catalog, the result is every row in force for the product and currency, from
        // all catalogs and the default, ordered by id.
        return ServiceUtils.query(productChargeDAO, "from ProductCharge c where c.product = :product"
                + " and c.currencyValue = :currency and" + ProductServiceImpl.IN_FORCE + " order by c.id", "product",
                product, "currency", currency, "date", date);
    }

    // ---------------------------------------------------------------- catalog links

    @Override
    public CatalogProductBundle getCatalogProductBundle(Catalog catalog, ProductBundle bundle) {
        // Takes the link with the lowest id. createBundle relies on this to avoid duplicate links.
        return ServiceUtils.first(ServiceUtils.query(catalogProductBundleDAO, "from CatalogProductBundle l"
                + " where l.catalog = :catalog and l.productBundle = :bundle order by l.id", "catalog", catalog,
                "bundle", bundle));
    }

    @Override
    public List<CatalogProductBundle> getCatalogProductBundlesWithStartDatePassed(Catalog catalog, Date date) {
        // Checks only that the link has started by the date; there is no end condition.
        return ServiceUtils.query(catalogProductBundleDAO, "from CatalogProductBundle l where l.catalog = :catalog"
                + " and l.startDate <= :date order by l.id", "catalog", catalog, "date", date);
    }

    @Override
    public List<CatalogProductBundle> getCatalogBundlesForAGivenDate(Catalog catalog, Date date) {
        return getCatalogProductBundlesWithStartDatePassed(catalog, date);
    }

    @Override
    public void updateCatalogProductBundle(CatalogProductBundle catalogProductBundle) {
        catalogProductBundleDAO.save(catalogProductBundle);
    }

    // ---------------------------------------------------------------- charge revisions

    @Override
    public void createCatalogChargeRevision(Catalog catalog, long revisionId, Date startDate) {
        // Each call adds a new revision row; nothing is updated.
        chargeRevisionDAO.save(new ChargeRevision(catalog, revisionId, startDate));
    }

    @Override
    public Long getCatalogLatestChargeRevision(Catalog catalog) {
        ChargeRevision revision = getLatestCatalogChargeRevisionObject(catalog);
        return revision == null ? null : revision.getRevisionId();
    }

    @Override
    public ChargeRevision getLatestCatalogChargeRevisionObject(Catalog catalog) {
        // The highest revision number sorts first whatever its start date, with the higher id
        // breaking ties.
        return ServiceUtils.first(ServiceUtils.query(chargeRevisionDAO, "from ChargeRevision r"
                + " where r.catalog = :catalog order by r.revisionId desc, r.id desc", "catalog", catalog));
    }

    @Override
    public ChargeRevision updateChargeRevision(ChargeRevision chargeRevision) {
        return chargeRevisionDAO.save(chargeRevision);
    }

    @Override
    public long getBundleLatestChargeRevision() {
        // Considers only revisions with no catalog that have already started. The latest start
        // sorts first, then the highest revision number, and 0 is returned when none exist.
        ChargeRevision revision = ServiceUtils.first(ServiceUtils.query(chargeRevisionDAO, "from ChargeRevision r"
                + " where r.catalog is null and r.startDate <= :date order by r.startDate desc, r.revisionId desc",
                "date", new Date()));
        return revision == null ? 0 : revision.getRevisionId();
    }

    // ---------------------------------------------------------------- bundle prices

    @Override
    public void removePlannedCharges() {
        // Undoes planProductBundleCharges for every bundle and catalog. It deletes charges that
        // start after now, then clears future end dates so the charges that were due to hand over
        // run on with no end.
        Date now = new Date();
        for (RateCardCharge charge : ServiceUtils.query(rateCardChargeDAO,
                "from RateCardCharge c where c.startDate > :date", "date", now)) {
            rateCardChargeDAO.delete(charge);
        }
        for (RateCardCharge charge : ServiceUtils.query(rateCardChargeDAO,
                "from RateCardCharge c where c.endDate > :date", "date", now)) {
            charge.setEndDate(null);
        }
    }

    @Override
    public Map<ProductBundle, Map<RateCardComponent, List<RateCardCharge>>> getPlannedChargesForAllBundles(
            Date date) {
        Map<ProductBundle, Map<RateCardComponent, List<RateCardCharge>>> result =
                new LinkedHashMap<ProductBundle, Map<RateCardComponent, List<RateCardCharge>>>();
        // Only default charges, those with no catalog, that start after the date are taken. They
        // are grouped by bundle, then by component. The linked maps keep the query order, so
        // bundles follow their lowest component id.
        for (RateCardCharge charge : ServiceUtils.query(rateCardChargeDAO, "from RateCardCharge c"
                + " where c.catalog is null and c.startDate > :date" + CHARGE_ORDER, "date", date)) {
            ProductBundle bundle = charge.getRateCardComponent().getRateCard().getProductBundle();
            Map<RateCardComponent, List<RateCardCharge>> map = result.get(bundle);
            if (map == null) {
                map = new LinkedHashMap<RateCardComponent, List<RateCardCharge>>();
                result.put(bundle, map);
            }
            add(map, charge);
        }
        return result;
    }

    @Override
    public List<RateCardCharge> findProductBundleCharge(Catalog catalog, ProductBundle bundle, CurrencyValue currency,
            Date date) {
        // Resolves one charge per component of the bundle in the given currency, using the
        // catalog-then-default fallback. Components with no price are skipped, so the list can be
        // shorter than the component count.
        List<RateCardCharge> charges = new ArrayList<RateCardCharge>();
        for (RateCardComponent component : components(bundle)) {
            RateCardCharge charge = findChargesForRateCardComponent(component, catalog, currency, date);
            if (charge != null) {
                charges.add(charge);
            }
        }
        return charges;
    }

    private List<RateCardComponent> components(ProductBundle bundle) {
        // Takes components from every rate card of the bundle, ordered by id.
        return ServiceUtils.query(rateCardComponentDAO, "from RateCardComponent rcc"
                + " where rcc.rateCard.productBundle = :bundle order by rcc.id", "bundle", bundle);
    }

    @Override
    public List<RateCardCharge> getCurrentAndFutureCatalogProductBundleCharges(Catalog catalog, ProductBundle bundle,
            Date date) {
        // Includes charges already in force and ones starting later, as long as they have not
        // ended by the date. Start dates are not checked.
        return ServiceUtils.query(rateCardChargeDAO, BUNDLE_CHARGES + " and c.catalog = :catalog"
                + " and (c.endDate is null or c.endDate > :date)" + CHARGE_ORDER, "bundle", bundle, "catalog",
                catalog, "date", date);
    }

    @Override
    public List<RateCardCharge> getCatalogProductBundlePlannedCharges(Catalog catalog, ProductBundle bundle) {
        Date now = new Date();
        // Finds the catalog charge with the latest future start. When there is one, the charges in
        // force on that start date are returned, which is the planned set; otherwise the charges
        // in force now.
        RateCardCharge planned = ServiceUtils.first(ServiceUtils.query(rateCardChargeDAO, BUNDLE_CHARGES
                + " and c.catalog = :catalog and c.startDate > :date order by c.startDate desc", "bundle", bundle,
                "catalog", catalog, "date", now));
        return catalogCharges(catalog, bundle, planned == null ? now : planned.getStartDate());
    }

    @Override
    public List<RateCardCharge> getCatalogProductBundleCurrentCharges(Catalog catalog, ProductBundle bundle) {
        return catalogCharges(catalog, bundle, new Date());
    }

    private List<RateCardCharge> catalogCharges(Catalog catalog, ProductBundle bundle, Date date) {
        // The date fills the date parameter of ProductServiceImpl.IN_FORCE, and only rows for the
        // given catalog are taken.
        return ServiceUtils.query(rateCardChargeDAO, BUNDLE_CHARGES + " and c.catalog = :catalog and"
                + ProductServiceImpl.IN_FORCE + CHARGE_ORDER, "bundle", bundle, "catalog", catalog, "date", date);
    }

    @Override
    public Map<RateCardComponent, List<RateCardCharge>> getDefualtPlannedBundleCharges(ProductBundle bundle,
            Date date) {
        // Only default charges, those with no catalog, that are in force on the date are grouped
        // by component. getDefualtBundleCharges returns exactly the same result.
        return byComponent(ServiceUtils.query(rateCardChargeDAO, BUNDLE_CHARGES + " and c.catalog is null and"
                + ProductServiceImpl.IN_FORCE + CHARGE_ORDER, "bundle", bundle, "date", date));
    }

    @Override
    public Map<RateCardComponent, List<RateCardCharge>> getDefualtBundleCharges(ProductBundle bundle, Date date) {
        return getDefualtPlannedBundleCharges(bundle, date);
    }

    private static Map<RateCardComponent, List<RateCardCharge>> byComponent(List<RateCardCharge> charges) {
        // Keys appear in the order their first charge arrives, and each list keeps the input
        // order. With CHARGE_ORDER input that means per currency, then by start.
        Map<RateCardComponent, List<RateCardCharge>> map = new LinkedHashMap<RateCardComponent, List<RateCardCharge>>();
        for (RateCardCharge charge : charges) {
            add(map, charge);
        }
        return map;
    }

    private static void add(Map<RateCardComponent, List<RateCardCharge>> map, RateCardCharge charge) {
        // Entries are keyed by the component object each charge returns.
        List<RateCardCharge> list = map.get(charge.getRateCardComponent());
        if (list == null) {
            list = new ArrayList<RateCardCharge>();
            map.put(charge.getRateCardComponent(), list);
        }
        list.add(charge);
    }

    @Override
    public void editPlannedProductBundleCharges(Map<ProductBundle, Map<RateCardComponent, List<RateCardCharge>>> current,
            Map<ProductBundle, Map<RateCardComponent, List<RateCardCharge>>> planned, Date startDate) {
        // Only the planned map is read. A charge without a start takes startDate, while a start
        // already set is kept.
        for (Map<RateCardComponent, List<RateCardCharge>> map : planned.values()) {
            for (List<RateCardCharge> charges : map.values()) {
                for (RateCardCharge charge : charges) {
                    if (charge.getStartDate() == null) {
                        charge.setStartDate(startDate);
                    }
                    saveCharge(charge);
                }
            }
        }
    }

    @Override
    public void planProductBundleCharges(Map<ProductBundle, Map<RateCardComponent, List<RateCardCharge>>> current,
            Map<ProductBundle, Map<RateCardComponent, List<RateCardCharge>>> planned, Date plannedDate) {
        // Current charges end at plannedDate and planned ones start there with no end, so the
        // price changes at one instant. Example: a current charge from S becomes S to D, and a
        // planned one runs from D on.
        for (Map<RateCardComponent, List<RateCardCharge>> map : current.values()) {
            for (List<RateCardCharge> charges : map.values()) {
                for (RateCardCharge charge : charges) {
                    charge.setEndDate(plannedDate);
                    saveCharge(charge);
                }
            }
        }
        for (Map<RateCardComponent, List<RateCardCharge>> map : planned.values()) {
            for (List<RateCardCharge> charges : map.values()) {
                for (RateCardCharge charge : charges) {
                    charge.setStartDate(plannedDate);
                    charge.setEndDate(null);
                    saveCharge(charge);
                }
            }
        }
    }

    private void saveCharge(RateCardCharge charge) {
        // The creator is set only when missing, while the updater and update time are refreshed on
        // every save.
        User actor = actorService.getActor();
        if (charge.getCreatedBy() == null) {
            charge.setCreatedBy(actor);
        }
        charge.setUpdatedBy(actor);
        charge.setUpdatedAt(new Date());
        rateCardChargeDAO.save(charge);
    }

    @Override
    public RateCardCharge findChargesForRateCardComponent(RateCardComponent component, Catalog catalog,
            CurrencyValue currency, Date date) {
        // Same fallback as findProductCharge but per component: catalog row first, then the row
        // with no catalog, latest start among those in force.
        RateCardCharge charge = null;
        if (catalog != null) {
            charge = ServiceUtils.first(ServiceUtils.query(rateCardChargeDAO, "from RateCardCharge c"
                    + " where c.rateCardComponent = :component and c.catalog = :catalog"
                    + " and c.currencyValue = :currency and" + ProductServiceImpl.IN_FORCE
                    + " order by c.startDate desc, c.id desc", "component", component, "catalog", catalog,
                    "currency", currency, "date", date));
        }
        if (charge == null) {
            charge = ServiceUtils.first(ServiceUtils.query(rateCardChargeDAO, "from RateCardCharge c"
                    + " where c.rateCardComponent = :component and c.catalog is null"
                    + " and c.currencyValue = :currency and" + ProductServiceImpl.IN_FORCE
                    + " order by c.startDate desc, c.id desc", "component", component, "currency", currency, "date",
                    date));
        }
        return charge;
    }

    @Override
    public void addBundleRateCardComponentsCharge(ProductBundle bundle,
            Map<RateCardComponent, List<RateCardCharge>> charges) {
        // Charges with no start begin now; any start already set is kept. The bundle is used only
        // in the debug message.
        for (List<RateCardCharge> list : charges.values()) {
            for (RateCardCharge charge : list) {
                if (charge.getStartDate() == null) {
                    charge.setStartDate(new Date());
                }
                saveCharge(charge);
            }
        }
        logger.debug("Charges added to bundle " + bundle);
    }

    @Override
    public Map<RateCardComponent, List<RateCardCharge>> getProductBundleCatalogOverRiddenChargesByRCC(Catalog catalog,
            ProductBundle bundle, Date date) {
        // Groups the catalog's charges that have not ended by the date, future ones included, by
        // component.
        return byComponent(getCurrentAndFutureCatalogProductBundleCharges(catalog, bundle, date));
    }

    @Override
    public List<RateCardCharge> getBundleChargesForTheCurrenciesSuppliedOnAGivenDate(Catalog catalog,
            ProductBundle bundle, List<CurrencyValue> currencies, Date date) {
        // Component order is outer and currency order inner. Example: two components and three
        // currencies give up to six charges, with missing prices skipped.
        List<RateCardCharge> charges = new ArrayList<RateCardCharge>();
        for (RateCardComponent component : components(bundle)) {
            for (CurrencyValue currency : currencies) {
                RateCardCharge charge = findChargesForRateCardComponent(component, catalog, currency, date);
                if (charge != null) {
                    charges.add(charge);
                }
            }
        }
        return charges;
    }
}
