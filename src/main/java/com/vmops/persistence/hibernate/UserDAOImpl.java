/*
 * Looks up users by username, param, id or email; the username and id look-ups can optionally hide
 * users whose removed date is set.
 */
package com.vmops.persistence.hibernate;

import java.util.Collections;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.User;
import com.vmops.persistence.UserDAO;
import com.vmops.utils.CryptoUtils;

/**
 * Hibernate implementation of {@link UserDAO}.
 */
@Repository
public class UserDAOImpl extends GenericDAOImpl<User> implements UserDAO {

    @Override
    public User findByUsername(String username, boolean includeRemoved) {
        Criteria criteria = getSession().createCriteria(User.class);
        // Usernames match regardless of case, and setMaxResults(1) below keeps uniqueResult from
        // failing when more than one row matches that way.
        criteria.add(Restrictions.eq("username", username).ignoreCase());
        if (!includeRemoved) {
            criteria.add(Restrictions.isNull("removed"));
        }
        return (User) criteria.setMaxResults(1).uniqueResult();
    }

    @Override
    public User findByParam(String param) {
        return findDistinctByCriteria(Collections.<String, Object> singletonMap("param", param));
    }

    @Override
    public User findByUserId(String id, boolean includeRemoved) {
        // id must be a decimal number, otherwise Long.valueOf throws NumberFormatException. A
        // removed user is filtered out after loading, not in the query.
        User user = find(Long.valueOf(id));
        if (user != null && !includeRemoved && user.getRemoved() != null) {
            return null;
        }
        return user;
    }

    @Override
    public User findByEmail(String email) {
        Criteria criteria = getSession().createCriteria(User.class);
        // The column holds encrypted addresses, so the look-up encrypts email and compares the
        // ciphertexts; of several matches, the lowest id is returned.
        criteria.add(Restrictions.eq("cryptedEmail", CryptoUtils.encrypt(email, CryptoUtils.keyGenerationSeed)));
        criteria.addOrder(Order.asc("id"));
        return (User) criteria.setMaxResults(1).uniqueResult();
    }
}
