/*
 * Finds the trial account of a tenant through the inherited findDistinctByCriteria, matching the
 * tenant property against a one-entry map.
 */
package com.vmops.persistence.hibernate;

import java.util.Collections;

import org.springframework.stereotype.Repository;

import com.vmops.model.Tenant;
import com.vmops.model.TrialAccount;
import com.vmops.persistence.TrialAccountDAO;

/**
 * Hibernate implementation of {@link TrialAccountDAO}.
 */
@Repository
public class TrialAccountDAOImpl extends GenericDAOImpl<TrialAccount> implements TrialAccountDAO {

    @Override
    public TrialAccount findByTenant(Tenant tenant) {
        return findDistinctByCriteria(Collections.<String, Object> singletonMap("tenant", tenant));
    }
}
