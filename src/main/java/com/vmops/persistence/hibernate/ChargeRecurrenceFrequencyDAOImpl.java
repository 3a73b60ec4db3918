/*
 * Finds a charge recurrence frequency by its name.
 */
package com.vmops.persistence.hibernate;

import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.ChargeRecurrenceFrequency;
import com.vmops.persistence.ChargeRecurrenceFrequencyDAO;

/**
 * Hibernate implementation of {@link ChargeRecurrenceFrequencyDAO}.
 */
@Repository
public class ChargeRecurrenceFrequencyDAOImpl extends GenericDAOImpl<ChargeRecurrenceFrequency> implements
        ChargeRecurrenceFrequencyDAO {

    @Override
    public ChargeRecurrenceFrequency findByName(String name) {
        // Without an order, a repeated name returns whichever row the database yields. Returns
        // null when none match.
        return (ChargeRecurrenceFrequency) getSession().createCriteria(ChargeRecurrenceFrequency.class)
                .add(Restrictions.eq("name", name)).setMaxResults(1).uniqueResult();
    }
}
