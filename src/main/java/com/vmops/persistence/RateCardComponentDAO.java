package com.vmops.persistence;

import com.vmops.model.RateCardComponent;

/**
 * Data access to rate card components.
 */
public interface RateCardComponentDAO extends GenericDAO<RateCardComponent> {
}
