package com.vmops.persistence;

import java.util.List;

import com.vmops.model.ProductBundle;
import com.vmops.model.RateCard;

/**
 * Data access to rate cards.
 */
public interface RateCardDAO extends GenericDAO<RateCard> {

    /**
     * @return the rate cards of the bundle, oldest first
     */
    List<RateCard> findByProductBundle(ProductBundle productBundle);
}
