/*
 * Lists the conversions whose source is a given account type, highest id first.
 */
package com.vmops.persistence.hibernate;

import java.util.List;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.AccountType;
import com.vmops.model.AllowedConversion;
import com.vmops.persistence.AllowedConversionDAO;

/**
 * Hibernate implementation of {@link AllowedConversionDAO}.
 */
@Repository
public class AllowedConversionDAOImpl extends GenericDAOImpl<AllowedConversion> implements AllowedConversionDAO {

    @Override
    @SuppressWarnings("unchecked")
    public List<AllowedConversion> findAllowedConversionsBySourceAccountType(AccountType sourceAccountType) {
        // Descending id puts the highest-id conversion at the head of the list. An account type
        // with no conversions yields an empty list.
        return getSession().createCriteria(AllowedConversion.class)
                .add(Restrictions.eq("sourceAccountType", sourceAccountType))
                .addOrder(Order.desc("id")).list();
    }
}
