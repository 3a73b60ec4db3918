package com.vmops.persistence;

import java.util.Date;
import java.util.List;

import com.vmops.model.Catalog;
import com.vmops.model.ChargeRevision;

/**
 * Data access to the charge revisions. A null catalog stands for the default (product) charges. The current
 * revision is the one that started last up to now; a planned revision starts in the future.
 */
public interface ChargeRevisionDAO extends GenericDAO<ChargeRevision> {

    /**
     * @return the revisions of the catalog started by date, newest first
     */
    List<ChargeRevision> getChargeRevisionsHistory(Catalog catalog, Date date);

    /**
     * Same history as the two-argument overload, paged by the given params.
     */
    List<ChargeRevision> getChargeRevisionsHistory(Catalog catalog, Date date, SearchParams params);

    /**
     * @return the number of revisions of the catalog before the current one
     */
    Long getChargeRevisionHistoryCount(Catalog catalog);

    /**
     * @return the highest revision number of the catalog, or null
     */
    Long getLatestChargeRevision(Catalog catalog);

    /**
     * @return the start date of the planned default revision, or null
     */
    Date hasDefaultPlanndedRevisionDate();

    /**
     * Looks up by revision number only. Unlike locateCatalogChargeRevision, it has no date to fall
     * back on.
     */
    ChargeRevision locateChargeRevision(Catalog catalog, Long revisionId);

    /**
     * @return the revision of that number, or else the revision in force on date
     */
    ChargeRevision locateCatalogChargeRevision(Catalog catalog, Long revisionId, Date date);

    List<ChargeRevision> locateAllCatalogChargeRevision(Catalog catalog);

    List<ChargeRevision> getAllChargeRevisions(Catalog catalog);

    /**
     * This is the revision that started last up to now, so a planned revision is never the current
     * one.
     */
    ChargeRevision getCurrentChargeRevision(Catalog catalog);

    /**
     * Acts on the planned revision, the one starting in the future, not on the current one.
     */
    void removePlannedChargeRevision(Catalog catalog);
}
