package com.vmops.persistence;

import java.util.List;
import java.util.Map;

import com.vmops.model.EntityBase;

/**
 * Data access operations common to every entity. Conditions are keyed by property name, optionally followed by
 * one of the suffixes _ne, _lt, _gt, _le, _ge, _between, _like and _ilike.
 *
 * @param <T> the entity type
 */
public interface GenericDAO<T extends EntityBase> {

    /**
     * Callers should keep the returned entity rather than the argument.
     */
    T save(T entity);

    /**
     * Callers should keep the returned entity, since it may not be the instance passed in.
     */
    T merge(T entity);

    void delete(T entity);

    T find(Long id);

    T find(String id);

    /**
     * @param id of the entity
     * @param lock when true, a missing entity raises ObjectRetrievalFailureException
     * @return the entity or null
     */
    T find(Long id, boolean lock);

    List<T> findAll(SearchParams params);

    List<T> findAll(SearchParams params, Long... ids);

    /**
     * Keys follow the suffix rules above; a key without a suffix matches on equality.
     */
    List<T> findByCriteria(SearchParams params, Map<String, Object> conditions);

    /**
     * Returns one entity, so the conditions should identify at most one row.
     */
    T findDistinctByCriteria(Map<String, Object> conditions);

    List<T> findByQuery(String query, Map<String, Object> parameters, SearchParams params);

    /**
     * Counts every row of the entity type, with no conditions.
     */
    int count();

    void flush();

    void refresh(T entity);

    void clear();
}
