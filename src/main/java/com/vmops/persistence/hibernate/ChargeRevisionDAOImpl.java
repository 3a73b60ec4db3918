/*
 * Queries the dated charge revisions of a catalog, where a null catalog means the revisions stored
 * with no catalog. Every query passes through ofCatalog to scope it. revisionAt picks the revision
 * in force at a date as the one with the latest start on or before that date. Revisions that start
 * after the current moment count as planned: they are counted apart from history, found through
 * their earliest start, and deleted by removePlannedChargeRevision.
 */
package com.vmops.persistence.hibernate;

import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.Catalog;
import com.vmops.model.ChargeRevision;
import com.vmops.persistence.ChargeRevisionDAO;
import com.vmops.persistence.SearchParams;

/**
 * Hibernate implementation of {@link ChargeRevisionDAO}.
 */
@Repository
public class ChargeRevisionDAOImpl extends GenericDAOImpl<ChargeRevision> implements ChargeRevisionDAO {

    @Override
    @SuppressWarnings("unchecked")
    public List<ChargeRevision> getChargeRevisionsHistory(Catalog catalog, Date date) {
        return ofCatalog(getSession().createCriteria(ChargeRevision.class), catalog)
                .add(Restrictions.le("startDate", date)).addOrder(Order.desc("startDate")).list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ChargeRevision> getChargeRevisionsHistory(Catalog catalog, Date date, SearchParams params) {
        // This paged variant adds no order of its own beyond what createCriteria builds from
        // params.
        return ofCatalog(createCriteria(params), catalog).add(Restrictions.le("startDate", date)).list();
    }

    @Override
    public Long getChargeRevisionHistoryCount(Catalog catalog) {
        // History counts only the revisions that started strictly before the current one, so the
        // current and planned ones are left out. With starts at days 1, 10 and 20 and now at day
        // 15, the current revision is the day-10 one and the count is 1.
        ChargeRevision current = getCurrentChargeRevision(catalog);
        if (current == null) {
            // No revision has started yet, either because all are planned or because there are
            // none, so there is no history.
            return 0L;
        }
        return ((Number) ofCatalog(getSession().createCriteria(ChargeRevision.class), catalog)
                .add(Restrictions.lt("startDate", current.getStartDate())).setProjection(Projections.rowCount())
                .uniqueResult()).longValue();
    }

    @Override
    public Long getLatestChargeRevision(Catalog catalog) {
        // Highest revisionId within the catalog. Returns null when the catalog has no revisions,
        // because MAX over no rows yields null.
        return (Long) ofCatalog(getSession().createCriteria(ChargeRevision.class), catalog)
                .setProjection(Projections.max("revisionId")).uniqueResult();
    }

    @Override
    public Date hasDefaultPlanndedRevisionDate() {
        // Always scoped to revisions with no catalog. Returns the earliest start that is still in
        // the future, or null when no planned revision exists.
        return (Date) ofCatalog(getSession().createCriteria(ChargeRevision.class), null)
                .add(Restrictions.gt("startDate", new Date())).setProjection(Projections.min("startDate"))
                .uniqueResult();
    }

    @Override
    public ChargeRevision locateChargeRevision(Catalog catalog, Long revisionId) {
        // Matches revisionId inside the catalog only. Returns null when it is absent.
        return (ChargeRevision) ofCatalog(getSession().createCriteria(ChargeRevision.class), catalog)
                .add(Restrictions.eq("revisionId", revisionId)).setMaxResults(1).uniqueResult();
    }

    @Override
    public ChargeRevision locateCatalogChargeRevision(Catalog catalog, Long revisionId, Date date) {
        ChargeRevision revision = locateChargeRevision(catalog, revisionId);
        // When revisionId matches nothing in the catalog, falls back to the revision in force at
        // date.
        return revision != null ? revision : revisionAt(catalog, date);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ChargeRevision> locateAllCatalogChargeRevision(Catalog catalog) {
        return ofCatalog(getSession().createCriteria(ChargeRevision.class), catalog)
                .addOrder(Order.asc("revisionId")).list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ChargeRevision> getAllChargeRevisions(Catalog catalog) {
        return ofCatalog(getSession().createCriteria(ChargeRevision.class), catalog)
                .addOrder(Order.asc("startDate")).list();
    }

    @Override
    public ChargeRevision getCurrentChargeRevision(Catalog catalog) {
        return revisionAt(catalog, new Date());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void removePlannedChargeRevision(Catalog catalog) {
        // Planned means a start after the moment of the call. Each planned revision is deleted one
        // by one through the inherited delete, so current and past revisions stay.
        List<ChargeRevision> planned = ofCatalog(getSession().createCriteria(ChargeRevision.class), catalog)
                .add(Restrictions.gt("startDate", new Date())).list();
        for (ChargeRevision revision : planned) {
            delete(revision);
        }
    }

    /**
     * @return the revision of the catalog that started last up to date, or null
     */
    private ChargeRevision revisionAt(Catalog catalog, Date date) {
        // Keeps starts on or before date, sorts newest start first and takes one row. With starts
        // at days 1, 10 and 20 and date at day 15, the day-10 revision is returned. Returns null
        // if every start is after date.
        return (ChargeRevision) ofCatalog(getSession().createCriteria(ChargeRevision.class), catalog)
                .add(Restrictions.le("startDate", date)).addOrder(Order.desc("startDate")).setMaxResults(1)
                .uniqueResult();
    }

    private static Criteria ofCatalog(Criteria criteria, Catalog catalog) {
        // A null catalog is matched with isNull because SQL equality never matches a null column,
        // so the catalog-less rows could not be selected any other way.
        return criteria.add(catalog == null ? Restrictions.isNull("catalog") : Restrictions.eq("catalog", catalog));
    }
}
