/*
 * Extends the generic entity operations of GenericDAO with one query, which returns the product
 * bundle entries of a given catalog.
 */
package com.vmops.persistence;

import java.util.List;

import com.vmops.model.Catalog;
import com.vmops.model.CatalogProductBundle;

/**
 * Data access to {@link CatalogProductBundle}.
 */
public interface CatalogProductBundleDAO extends GenericDAO<CatalogProductBundle> {
    List<CatalogProductBundle> findAllByCatalog(Catalog catalog);
}
