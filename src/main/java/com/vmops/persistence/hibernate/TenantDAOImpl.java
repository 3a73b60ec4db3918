/*
 * Finds a tenant by its accountId through the inherited findDistinctByCriteria, passing a
 * one-entry map of property name to value.
 */
package com.vmops.persistence.hibernate;

import java.util.Collections;

import org.springframework.stereotype.Repository;

import com.vmops.model.Tenant;
import com.vmops.persistence.TenantDAO;

/**
 * Hibernate implementation of {@link TenantDAO}.
 */
@Repository
public class TenantDAOImpl extends GenericDAOImpl<Tenant> implements TenantDAO {

    @Override
    public Tenant findByAccountId(String accountId) {
        return findDistinctByCriteria(Collections.<String, Object> singletonMap("accountId", accountId));
    }
}
