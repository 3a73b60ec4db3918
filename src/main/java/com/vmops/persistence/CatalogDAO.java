package com.vmops.persistence;

import com.vmops.model.Catalog;

/**
 * Data access to {@link Catalog}.
 */
public interface CatalogDAO extends GenericDAO<Catalog> {

    /**
     * @return the catalog of this id (the session's instance), or null
     */
    Catalog findCatalog(Long id);
}
