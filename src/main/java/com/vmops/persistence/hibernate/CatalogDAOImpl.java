/*
 * Gives catalog lookup by id, with findCatalog delegating straight to the inherited find method.
 */
package com.vmops.persistence.hibernate;

import org.springframework.stereotype.Repository;

import com.vmops.model.Catalog;
import com.vmops.persistence.CatalogDAO;

/**
 * Hibernate implementation of {@link CatalogDAO}.
 */
@Repository
public class CatalogDAOImpl extends GenericDAOImpl<Catalog> implements CatalogDAO {

    @Override
    public Catalog findCatalog(Long id) {
        return find(id);
    }
}
