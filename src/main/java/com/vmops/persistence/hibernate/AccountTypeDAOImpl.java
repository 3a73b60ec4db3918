/*
 * Looks up account types by a flag or by name, each through one private helper that returns the
 * lowest-id match, so a flag set on several types still yields one fixed type.
 */
package com.vmops.persistence.hibernate;

import java.util.List;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.AccountType;
import com.vmops.persistence.AccountTypeDAO;

/**
 * Hibernate implementation of {@link AccountTypeDAO}. The on-demand post-paid type is the one named
 * {@value #ON_DEMAND_POSTPAID}.
 */
@Repository
public class AccountTypeDAOImpl extends GenericDAOImpl<AccountType> implements AccountTypeDAO {

    /**
     * Name value that getOnDemandPostPaidAccountType matches against the name property.
     */
    public static final String ON_DEMAND_POSTPAID = "ON_DEMAND_POSTPAID";

    @Override
    public AccountType getDefaultSelfRegistrationAccountType() {
        return first("defaultSelfRegistered", true);
    }

    @Override
    public AccountType getDefaultRegistrationAccountType() {
        return first("defaultRegistered", true);
    }

    @Override
    public AccountType getOnDemandPostPaidAccountType() {
        return getAccountTypeByName(ON_DEMAND_POSTPAID);
    }

    @Override
    public AccountType getTrialAccountType() {
        return first("trial", true);
    }

    @Override
    public AccountType getAccountTypeByName(String name) {
        return first("name", name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<AccountType> getAllAccountTypes() {
        return getSession().createCriteria(AccountType.class).addOrder(Order.asc("id")).list();
    }

    /**
     * Filters on property equal to value, sorts by ascending id and takes one row. For example, if
     * types 3 and 7 both have trial set, getTrialAccountType returns type 3. Returns null when
     * nothing matches.
     */
    private AccountType first(String property, Object value) {
        return (AccountType) getSession().createCriteria(AccountType.class).add(Restrictions.eq(property, value))
                .addOrder(Order.asc("id")).setMaxResults(1).uniqueResult();
    }
}
