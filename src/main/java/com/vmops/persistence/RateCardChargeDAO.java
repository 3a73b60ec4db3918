package com.vmops.persistence;

import java.util.Date;
import java.util.List;

import com.vmops.model.Catalog;
import com.vmops.model.CurrencyValue;
import com.vmops.model.ProductBundle;
import com.vmops.model.RateCardCharge;
import com.vmops.model.RateCardComponent;

/**
 * Price look-ups on rate card charges. A charge is current at a date when it has started and not yet ended; it
 * is planned when it has no end date (the latest price of its component, currency and catalog, which may start
 * later), so the planned look-ups do not use their date. A null catalog means the default prices unless stated.
 * Other null arguments drop their condition; list results are never null.
 */
public interface RateCardChargeDAO extends GenericDAO<RateCardCharge> {

    /**
     * @return the catalog's price of the component at the date, else its default price; null when neither
     */
    RateCardCharge findChargesForRateCardComponent(RateCardComponent rateCardComponent, Catalog catalog,
            CurrencyValue currencyValue, Date date);

    /**
     * @return the planned default charges of the component in the currencies
     */
    List<RateCardCharge> findAllDefaultRateCardComponentPlannedCharges(RateCardComponent rateCardComponent,
            List<CurrencyValue> currencyValues, Date date);

    /**
     * @return the default charges of the component in the currencies current at the date
     */
    List<RateCardCharge> findAllDefaultRateCardComponentCharges(RateCardComponent rateCardComponent,
            List<CurrencyValue> currencyValues, Date date);

    /**
     * @return per component of the bundle, the catalog's current price, else the default current price
     */
    List<RateCardCharge> findProductBundleCharges(Catalog catalog, ProductBundle productBundle,
            CurrencyValue currencyValue, Date date);

    /**
     * @return the charges of the bundle current at the date that belong to the catalog (any catalog if null)
     */
    List<RateCardCharge> findAllProductBundleCharges(Catalog catalog, ProductBundle productBundle,
            CurrencyValue currencyValue, Date date);

    /**
     * @return the catalog's charges of the bundle that have not ended at the date (all of them if the date is null)
     */
    List<RateCardCharge> findCurrentAndFutureCatalogProductBundleCharges(Catalog catalog,
            ProductBundle productBundle, Date date);

    /**
     * @return the catalog's planned charges of the bundle
     */
    List<RateCardCharge> findCatalogProductBundlePlannedCharges(Catalog catalog, ProductBundle productBundle,
            Date date);

    /**
     * @return the catalog's charges of the bundle current at the date
     */
    List<RateCardCharge> findCatalogProductBundleCharges(Catalog catalog, ProductBundle productBundle, Date date);

    /**
     * @return per component and currency of the bundle, the catalog's current price, else the default one
     */
    List<RateCardCharge> findProductBundleChargesForTheCurrenciesSuppliedOnAGivenDate(Catalog catalog,
            ProductBundle productBundle, List<CurrencyValue> currencyValues, Date date);

    /**
     * Deletes the charges that start in the future and reopens the charges they were to replace.
     */
    void removePlannedCharges();
}
