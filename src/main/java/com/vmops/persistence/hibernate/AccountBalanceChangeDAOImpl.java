/*
 * Reads a tenant's balance-change records through Hibernate criteria, either all of them in time
 * order or the single latest one made at or before a given date.
 */
package com.vmops.persistence.hibernate;

import java.util.Date;
import java.util.List;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.AccountBalanceChange;
import com.vmops.model.Tenant;
import com.vmops.persistence.AccountBalanceChangeDAO;

/**
 * Hibernate implementation of {@link AccountBalanceChangeDAO}.
 */
@Repository
public class AccountBalanceChangeDAOImpl extends GenericDAOImpl<AccountBalanceChange> implements
        AccountBalanceChangeDAO {

    @Override
    public AccountBalanceChange findAccountBalanceByTenantAndDate(Tenant tenant, Date date) {
        // Keeps changes whose createdAt is up to and including date, sorts newest first and takes
        // one row. The id order breaks ties between changes sharing a timestamp, so the highest id
        // wins. Returns null when the tenant has no change by then.
        return (AccountBalanceChange) getSession().createCriteria(AccountBalanceChange.class)
                .add(Restrictions.eq("tenant", tenant)).add(Restrictions.le("createdAt", date))
                .addOrder(Order.desc("createdAt")).addOrder(Order.desc("id")).setMaxResults(1).uniqueResult();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<AccountBalanceChange> findAllByTenant(Tenant tenant) {
        // A tenant with no changes gives an empty list, not null.
        return getSession().createCriteria(AccountBalanceChange.class).add(Restrictions.eq("tenant", tenant))
                .addOrder(Order.asc("createdAt")).addOrder(Order.asc("id")).list();
    }
}
