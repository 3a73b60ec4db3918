/*
 * Finds the deposit record of a tenant.
 */
package com.vmops.persistence.hibernate;

import java.util.Collections;

import org.springframework.stereotype.Repository;

import com.vmops.model.DepositRecord;
import com.vmops.model.Tenant;
import com.vmops.persistence.DepositRecordDAO;

/**
 * Hibernate implementation of {@link DepositRecordDAO}.
 */
@Repository
public class DepositRecordDAOImpl extends GenericDAOImpl<DepositRecord> implements DepositRecordDAO {

    @Override
    public DepositRecord findByTenant(Tenant tenant) {
        // The tenant property is the only filter passed to the inherited findDistinctByCriteria
        // helper.
        return findDistinctByCriteria(Collections.<String, Object> singletonMap("tenant", tenant));
    }
}
