/*
 * Lists the bundle entries that belong to one catalog.
 */
package com.vmops.persistence.hibernate;

import java.util.List;

import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.Catalog;
import com.vmops.model.CatalogProductBundle;
import com.vmops.persistence.CatalogProductBundleDAO;

/**
 * Hibernate implementation of {@link CatalogProductBundleDAO}.
 */
@Repository
public class CatalogProductBundleDAOImpl extends GenericDAOImpl<CatalogProductBundle> implements CatalogProductBundleDAO {
    @Override
    @SuppressWarnings("unchecked")
    public List<CatalogProductBundle> findAllByCatalog(Catalog catalog) {
        // No order is added, so the list comes back in database order. A catalog with no entries
        // gives an empty list.
        return getSession().createCriteria(CatalogProductBundle.class).add(Restrictions.eq("catalog", catalog)).list();
    }
}
