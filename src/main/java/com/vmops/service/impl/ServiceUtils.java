package com.vmops.service.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.vmops.model.EntityBase;
import com.vmops.persistence.GenericDAO;
import com.vmops.persistence.SearchParams;

/**
 * Small helpers shared by the catalog services: id parsing, paging and HQL queries with named parameters.
 */
final class ServiceUtils {

    private ServiceUtils() {
    }

    /**
     * @return the number, or null when the text is null or not a number
     */
    static Long toLong(String id) {
        if (id == null) {
            return null;
        }
        try {
            // Surrounding whitespace is accepted, so " 42 " gives 42.
            return Long.valueOf(id.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Runs an HQL query whose parameters are given as name, value pairs.
     */
    static <T extends EntityBase> List<T> query(GenericDAO<T> dao, String hql, SearchParams params,
            Object... namesAndValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        // namesAndValues must alternate name and value. An odd count reads past the end of the
        // array and throws.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // A repeated name keeps its last value.
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return dao.findByQuery(hql, map, params);
    }

    static <T extends EntityBase> List<T> query(GenericDAO<T> dao, String hql, Object... namesAndValues) {
        return query(dao, hql, null, namesAndValues);
    }

    static <T> T first(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * @return the single number a count or max query gave, or null
     */
    static Number number(List<?> list) {
        // Only the first element is read. It must be a Number or the cast fails.
        return list == null || list.isEmpty() ? null : (Number) list.get(0);
    }
}
