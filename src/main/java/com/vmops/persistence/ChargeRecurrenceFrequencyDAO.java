package com.vmops.persistence;

import com.vmops.model.ChargeRecurrenceFrequency;

/**
 * Data access to the charge recurrence frequencies.
 */
public interface ChargeRecurrenceFrequencyDAO extends GenericDAO<ChargeRecurrenceFrequency> {

    /**
     * @return the frequency of that name, or null
     */
    ChargeRecurrenceFrequency findByName(String name);
}
