/*
 * Finds a promotion signup by token or by email, returning at most one.
 */
package com.vmops.persistence.hibernate;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.PromotionSignup;
import com.vmops.model.PromotionToken;
import com.vmops.persistence.PromotionSignupDAO;

/**
 * Hibernate implementation of {@link PromotionSignupDAO}.
 */
@Repository
public class PromotionSignupDAOImpl extends GenericDAOImpl<PromotionSignup> implements PromotionSignupDAO {

    @Override
    public PromotionSignup findByToken(PromotionToken token) {
        // Ascending id with a limit of one makes the lowest-id signup win when several share the
        // token; null when none has it.
        return (PromotionSignup) getSession().createCriteria(PromotionSignup.class)
                .add(Restrictions.eq("promotionToken", token)).addOrder(Order.asc("id")).setMaxResults(1)
                .uniqueResult();
    }

    @Override
    public PromotionSignup findByEmail(String email) {
        // Email is compared with plain equality under the same lowest-id, at-most-one rule.
        return (PromotionSignup) getSession().createCriteria(PromotionSignup.class)
                .add(Restrictions.eq("email", email)).addOrder(Order.asc("id")).setMaxResults(1).uniqueResult();
    }
}
