/*
 * Serves as the shared base for the entity DAOs: the constructor resolves the entity class from
 * the subclass's type argument, and every operation runs on the current session of the autowired
 * SessionFactory. Lookups by id go through Session.get. List queries are built by createCriteria,
 * which applies paging and ordering from SearchParams, and narrowed by addConditions, which turns
 * a map of suffixed keys into restrictions. Subclasses reuse getSession, createCriteria and
 * addConditions for their own queries, so a change to those helpers affects every DAO that extends
 * this class.
 */
package com.vmops.persistence.hibernate;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.ObjectRetrievalFailureException;

import com.vmops.model.EntityBase;
import com.vmops.persistence.GenericDAO;
import com.vmops.persistence.SearchParams;

/**
 * Hibernate implementation of {@link GenericDAO} on the session bound to the current Spring transaction.
 *
 * @param <T> the entity type, taken from the subclass's type argument
 */
public abstract class GenericDAOImpl<T extends EntityBase> implements GenericDAO<T> {

    /**
     * Set once in the constructor; the root class of every get and criteria call made in this
     * class.
     */
    private final Class<T> entityClass;

    /**
     * Injected by Spring after construction, so it is still null while the constructor runs; every
     * method reaches it through getSession.
     */
    @Autowired
    private SessionFactory sessionFactory;

    /**
     * Walks up the generic superclass chain until it meets a parameterized type and takes its
     * first argument. For InvoiceDAOImpl the first step already yields GenericDAOImpl<Invoice>,
     * giving Invoice. A subclass of InvoiceDAOImpl needs one more step, because its direct
     * superclass is the plain class InvoiceDAOImpl.
     */
    @SuppressWarnings("unchecked")
    protected GenericDAOImpl() {
        Type type = getClass().getGenericSuperclass();
        while (!(type instanceof ParameterizedType)) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        entityClass = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
    }

    protected Session getSession() {
        return sessionFactory.getCurrentSession();
    }

    protected Class<T> getEntityClass() {
        return entityClass;
    }

    @Override
    public T save(T entity) {
        // saveOrUpdate inserts a transient entity or reattaches a detached one, and the same
        // instance passed in is returned.
        getSession().saveOrUpdate(entity);
        return entity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T merge(T entity) {
        // Unlike save, merge copies the state onto a session-managed instance and returns that
        // one; the argument stays detached, so callers must keep the returned object.
        return (T) getSession().merge(entity);
    }

    @Override
    public void delete(T entity) {
        getSession().delete(entity);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T find(Long id) {
        // Session.get returns null when no row has the id.
        return (T) getSession().get(entityClass, id);
    }

    @Override
    public T find(String id) {
        // A null or non-numeric string makes Long.valueOf throw NumberFormatException before any
        // query runs.
        return find(Long.valueOf(id));
    }

    @Override
    public T find(Long id, boolean lock) {
        T entity = find(id);
        // With lock false a missing entity yields null; with lock true it raises
        // ObjectRetrievalFailureException naming the entity class and id.
        if (entity == null && lock) {
            throw new ObjectRetrievalFailureException(entityClass, id);
        }
        return entity;
    }

    @Override
    public List<T> findAll(SearchParams params) {
        return findByCriteria(params, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<T> findAll(SearchParams params, Long... ids) {
        // A null or empty id array returns a new empty list without building a query.
        if (ids == null || ids.length == 0) {
            return new ArrayList<T>();
        }
        Criteria criteria = createCriteria(params);
        // Paging and ordering from params still apply on top of the id filter; ids with no row are
        // simply absent from the result.
        criteria.add(Restrictions.in("id", Arrays.asList(ids)));
        return criteria.list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<T> findByCriteria(SearchParams params, Map<String, Object> conditions) {
        Criteria criteria = createCriteria(params);
        addConditions(criteria, conditions);
        return criteria.list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public T findDistinctByCriteria(Map<String, Object> conditions) {
        Criteria criteria = getSession().createCriteria(entityClass);
        addConditions(criteria, conditions);
        // The limit of one makes uniqueResult return the first match or null instead of throwing
        // when several rows match; no order is set, so the database decides which row that is.
        criteria.setMaxResults(1);
        return (T) criteria.uniqueResult();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<T> findByQuery(String query, Map<String, Object> parameters, SearchParams params) {
        Query q = getSession().createQuery(query);
        if (parameters != null) {
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                // Collection values are bound as lists so they expand inside IN (:name); any other
                // value binds as a single parameter.
                if (entry.getValue() instanceof Collection) {
                    q.setParameterList(entry.getKey(), (Collection<?>) entry.getValue());
                } else {
                    q.setParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        // Same paging rule as createCriteria: a maximum of zero or less leaves the query unpaged
        // and ignores the start.
        if (params != null && params.getMaxResults() > 0) {
            q.setFirstResult(params.getStart());
            q.setMaxResults(params.getMaxResults());
        }
        return q.list();
    }

    @Override
    public int count() {
        Number count = (Number) getSession().createCriteria(entityClass).setProjection(Projections.rowCount())
                .uniqueResult();
        return count.intValue();
    }

    @Override
    public void flush() {
        getSession().flush();
    }

    @Override
    public void refresh(T entity) {
        getSession().refresh(entity);
    }

    @Override
    public void clear() {
        // Detaches every entity held by the session, so changes not yet flushed are dropped.
        getSession().clear();
    }

    /**
     * A criteria on the entity with the ordering of params applied, and its paging when a maximum is set.
     */
    protected Criteria createCriteria(SearchParams params) {
        Criteria criteria = getSession().createCriteria(entityClass);
        if (params != null) {
            // Example: start 20 and maxResults 10 return rows 21 to 30; maxResults 0 returns all
            // rows and the start is not applied.
            if (params.getMaxResults() > 0) {
                criteria.setFirstResult(params.getStart());
                criteria.setMaxResults(params.getMaxResults());
            }
            if (params.getOrderBy() != null) {
                // Any order value other than ASC sorts descending; with no orderBy nothing is
                // sorted and row order is up to the database.
                criteria.addOrder(params.getOrder() == SearchParams.Order.ASC ? Order.asc(params.getOrderBy())
                        : Order.desc(params.getOrderBy()));
            }
        }
        return criteria;
    }

    /**
     * Adds one restriction per condition; the key's suffix names the operator.
     */
    protected void addConditions(Criteria criteria, Map<String, Object> conditions) {
        // A null map adds nothing, so every row of the entity matches.
        if (conditions == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : conditions.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Only an underscore after the first character splits the key, so a leading underscore
            // never yields an operator.
            int index = key.lastIndexOf('_');
            String op = index > 0 ? key.substring(index + 1) : "";
            String property = index > 0 ? key.substring(0, index) : key;
            // Example: key amount_gt with 100 becomes amount > 100; a key ending in _between
            // expects an Object array whose first two elements are the bounds.
            if ("ne".equals(op)) {
                criteria.add(Restrictions.ne(property, value));
            } else if ("lt".equals(op)) {
                criteria.add(Restrictions.lt(property, value));
            } else if ("gt".equals(op)) {
                criteria.add(Restrictions.gt(property, value));
            } else if ("le".equals(op)) {
                criteria.add(Restrictions.le(property, value));
            } else if ("ge".equals(op)) {
                criteria.add(Restrictions.ge(property, value));
            } else if ("between".equals(op)) {
                Object[] range = (Object[]) value;
                criteria.add(Restrictions.between(property, range[0], range[1]));
            } else if ("like".equals(op)) {
                criteria.add(Restrictions.like(property, value));
            } else if ("ilike".equals(op)) {
                criteria.add(Restrictions.ilike(property, value));
            } else if (value == null) {
                criteria.add(Restrictions.isNull(key));
            } else {
                criteria.add(Restrictions.eq(key, value));
            }
        }
    }
}
