/*
 * Selects rate card charges for components, bundles, catalogs and currencies. A charge with a null
 * catalog is a default, and a charge is current at a date when it starts at or before the date and
 * its end is empty or later. Public finders combine small helpers: criteria sets the bundle and
 * catalog scope, eq and in add filters that a null argument skips, current or planned adds the
 * date rule, and list sorts and runs the query. latest and catalogOrDefault let a catalog charge
 * take precedence over the default one; removePlannedCharges rewrites rows in bulk.
 */
package com.vmops.persistence.hibernate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.Catalog;
import com.vmops.model.CurrencyValue;
import com.vmops.model.ProductBundle;
import com.vmops.model.RateCardCharge;
import com.vmops.model.RateCardComponent;
import com.vmops.persistence.RateCardChargeDAO;

/**
 * Hibernate implementation of {@link RateCardChargeDAO} on Criteria queries.
 */
@Repository
public class RateCardChargeDAOImpl extends GenericDAOImpl<RateCardCharge> implements RateCardChargeDAO {

    @Override
    public RateCardCharge findChargesForRateCardComponent(RateCardComponent rateCardComponent, Catalog catalog,
            CurrencyValue currencyValue, Date date) {
        if (catalog != null) {
            // The catalog's own current charge wins; the default is looked up only when the
            // catalog is null or has no current charge at the date.
            RateCardCharge charge = latest(rateCardComponent, catalog, currencyValue, date);
            if (charge != null) {
                return charge;
            }
        }
        return latest(rateCardComponent, null, currencyValue, date);
    }

    @Override
    public List<RateCardCharge> findAllDefaultRateCardComponentPlannedCharges(RateCardComponent rateCardComponent,
            List<CurrencyValue> currencyValues, Date date) {
        // Default charges of any bundle: no bundle join, and the catalog must be null.
        Criteria criteria = criteria(null, null, true);
        eq(criteria, "rateCardComponent", rateCardComponent);
        in(criteria, currencyValues);
        planned(criteria);
        return list(criteria);
    }

    @Override
    public List<RateCardCharge> findAllDefaultRateCardComponentCharges(RateCardComponent rateCardComponent,
            List<CurrencyValue> currencyValues, Date date) {
        Criteria criteria = criteria(null, null, true);
        eq(criteria, "rateCardComponent", rateCardComponent);
        in(criteria, currencyValues);
        // A null date adds no time rule, returning every default charge of the component.
        current(criteria, date);
        return list(criteria);
    }

    @Override
    public List<RateCardCharge> findProductBundleCharges(Catalog catalog, ProductBundle productBundle,
            CurrencyValue currencyValue, Date date) {
        // A null currency is passed on as a null list, which lifts the currency filter.
        return catalogOrDefault(catalog, productBundle, currencyValue == null ? null
                : Collections.singletonList(currencyValue), date);
    }

    @Override
    public List<RateCardCharge> findAllProductBundleCharges(Catalog catalog, ProductBundle productBundle,
            CurrencyValue currencyValue, Date date) {
        // Here the catalog goes through eq, which skips null, so a null catalog means charges of
        // any catalog, not the defaults as in the finders that pass restrictCatalog true.
        Criteria criteria = criteria(productBundle, null, false);
        eq(criteria, "catalog", catalog);
        eq(criteria, "currencyValue", currencyValue);
        current(criteria, date);
        return list(criteria);
    }

    @Override
    public List<RateCardCharge> findCurrentAndFutureCatalogProductBundleCharges(Catalog catalog,
            ProductBundle productBundle, Date date) {
        Criteria criteria = criteria(productBundle, catalog, true);
        if (date != null) {
            // Only the end is checked, so charges starting after the date are kept along with
            // current ones; a null date returns all the catalog's charges for the bundle.
            criteria.add(Restrictions.or(Restrictions.isNull("endDate"), Restrictions.gt("endDate", date)));
        }
        return list(criteria);
    }

    @Override
    public List<RateCardCharge> findCatalogProductBundlePlannedCharges(Catalog catalog, ProductBundle productBundle,
            Date date) {
        Criteria criteria = criteria(productBundle, catalog, true);
        planned(criteria);
        return list(criteria);
    }

    @Override
    public List<RateCardCharge> findCatalogProductBundleCharges(Catalog catalog, ProductBundle productBundle,
            Date date) {
        Criteria criteria = criteria(productBundle, catalog, true);
        current(criteria, date);
        return list(criteria);
    }

    @Override
    public List<RateCardCharge> findProductBundleChargesForTheCurrenciesSuppliedOnAGivenDate(Catalog catalog,
            ProductBundle productBundle, List<CurrencyValue> currencyValues, Date date) {
        return catalogOrDefault(catalog, productBundle, currencyValues, date);
    }

    @Override
    public void removePlannedCharges() {
        Date now = new Date();
        // Bulk HQL bypasses the session, so charge instances already loaded keep their old values.
        // Charges starting after now are deleted, then charges ending after now get their end date
        // cleared.
        getSession().createQuery("delete from RateCardCharge where startDate > :now").setTimestamp("now", now)
                .executeUpdate();
        getSession().createQuery("update RateCardCharge set endDate = null where endDate > :now")
                .setTimestamp("now", now).executeUpdate();
    }

    /**
     * The charge with the latest start among those of the component, catalog and currency current at the date.
     */
    private RateCardCharge latest(RateCardComponent rateCardComponent, Catalog catalog,
            CurrencyValue currencyValue, Date date) {
        Criteria criteria = getSession().createCriteria(RateCardCharge.class);
        eq(criteria, "rateCardComponent", rateCardComponent);
        eq(criteria, "currencyValue", currencyValue);
        // Here a null catalog means IS NULL, the default charge, unlike eq, which would drop the
        // filter.
        criteria.add(catalog == null ? Restrictions.isNull("catalog") : Restrictions.eq("catalog", catalog));
        current(criteria, date);
        // Latest start first, the higher id breaking ties, then one row; example: current charges
        // starting Jan 1 and Mar 1 yield the Mar 1 one.
        criteria.addOrder(Order.desc("startDate")).addOrder(Order.desc("id")).setMaxResults(1);
        return (RateCardCharge) criteria.uniqueResult();
    }

    /**
     * Per component and currency of the bundle, the catalog's current charge if it has one, else the default.
     */
    private List<RateCardCharge> catalogOrDefault(Catalog catalog, ProductBundle productBundle,
            List<CurrencyValue> currencyValues, Date date) {
        Criteria criteria = criteria(productBundle, null, false);
        // Without a catalog only defaults are read; with one, defaults and that catalog's charges
        // are read together and resolved below.
        if (catalog == null) {
            criteria.add(Restrictions.isNull("catalog"));
        } else {
            criteria.add(Restrictions.or(Restrictions.isNull("catalog"), Restrictions.eq("catalog", catalog)));
        }
        in(criteria, currencyValues);
        current(criteria, date);
        Map<String, RateCardCharge> chosen = new LinkedHashMap<String, RateCardCharge>();
        for (RateCardCharge charge : list(criteria)) {
            String key = charge.getRateCardComponent().getId() + "/" + charge.getCurrencyValue().getId();
            RateCardCharge previous = chosen.get(key);
            // A catalog charge replaces any earlier pick, while a default replaces only a default.
            // Because list sorts by ascending start, a later-starting charge of the same kind
            // overwrites an earlier one. Example: a default from Jan and a catalog charge from Mar
            // give the catalog charge; two defaults from Jan and Feb give the Feb one.
            if (previous == null || previous.getCatalog() == null || charge.getCatalog() != null) {
                chosen.put(key, charge);
            }
        }
        // LinkedHashMap keeps each key where it was first inserted, so the result follows list's
        // component and currency order.
        return new ArrayList<RateCardCharge>(chosen.values());
    }

    /**
     * A criteria on the charges of the bundle (any bundle if null); with restrictCatalog, those of the catalog, or
     * the default charges if the catalog is null.
     */
    private Criteria criteria(ProductBundle productBundle, Catalog catalog, boolean restrictCatalog) {
        Criteria criteria = getSession().createCriteria(RateCardCharge.class);
        if (productBundle != null) {
            // Bundle membership is reached through the component's rate card, joined by the
            // aliases component and rateCard.
            criteria.createAlias("rateCardComponent", "component").createAlias("component.rateCard", "rateCard")
                    .add(Restrictions.eq("rateCard.productBundle", productBundle));
        }
        if (restrictCatalog) {
            criteria.add(catalog == null ? Restrictions.isNull("catalog") : Restrictions.eq("catalog", catalog));
        }
        return criteria;
    }

    private static void eq(Criteria criteria, String property, Object value) {
        // A null value adds no filter, meaning any value, not IS NULL.
        if (value != null) {
            criteria.add(Restrictions.eq(property, value));
        }
    }

    private static void in(Criteria criteria, List<CurrencyValue> currencyValues) {
        // A null or empty list means any currency.
        if (currencyValues != null && !currencyValues.isEmpty()) {
            criteria.add(Restrictions.in("currencyValue", currencyValues));
        }
    }

    private static void current(Criteria criteria, Date date) {
        if (date != null) {
            // Start inclusive, end exclusive: a charge from Jan 1 to Feb 1 is current at Jan 31
            // but not at Feb 1 itself; a null date adds nothing.
            criteria.add(Restrictions.le("startDate", date));
            criteria.add(Restrictions.or(Restrictions.isNull("endDate"), Restrictions.gt("endDate", date)));
        }
    }

    private static void planned(Criteria criteria) {
        criteria.add(Restrictions.isNull("endDate"));
    }

    /**
     * The results ordered by component, currency and start date.
     */
    @SuppressWarnings("unchecked")
    private static List<RateCardCharge> list(Criteria criteria) {
        // catalogOrDefault relies on this ascending start order to let the later-starting charge
        // win within each component and currency.
        criteria.addOrder(Order.asc("rateCardComponent.id")).addOrder(Order.asc("currencyValue.id"))
                .addOrder(Order.asc("startDate")).addOrder(Order.asc("id"));
        return criteria.list();
    }
}
