/*
 * Finds approved pending changes of a tenant, or changes of a tenant by target date, with Criteria
 * queries in which addDay narrows a date property to one calendar day. The shorter approved-date
 * overloads pass nulls down to the four-argument one, which does the work.
 */
package com.vmops.persistence.hibernate;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.PendingChange;
import com.vmops.model.Tenant;
import com.vmops.persistence.PendingChangeDAO;
import com.vmops.persistence.SearchParams;

/**
 * Hibernate implementation of {@link PendingChangeDAO}. Dates match by day.
 */
@Repository
public class PendingChangeDAOImpl extends GenericDAOImpl<PendingChange> implements PendingChangeDAO {

    @Override
    public List<PendingChange> findAllByTenantAndApprovedDate(Tenant tenant, Date approvedDate) {
        return findAllByTenantAndApprovedDate(tenant, approvedDate, null, null);
    }

    @Override
    public List<PendingChange> findAllByTenantAndApprovedDate(Tenant tenant, Date approvedDate,
            PendingChange.ChangeType changeType) {
        return findAllByTenantAndApprovedDate(tenant, approvedDate, changeType, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<PendingChange> findAllByTenantAndApprovedDate(Tenant tenant, Date approvedDate,
            PendingChange.ChangeType changeType, SearchParams params) {
        // Without params the rows come in ascending id order; with params the paging and ordering
        // of createCriteria apply instead, and no id order is added.
        Criteria criteria = params == null ? getSession().createCriteria(PendingChange.class).addOrder(
                Order.asc("id")) : createCriteria(params);
        // Only APPROVED changes are kept, and their stateChangedAt is the date matched against
        // approvedDate.
        criteria.add(Restrictions.eq("tenant", tenant)).add(Restrictions.eq("state", PendingChange.State.APPROVED));
        addDay(criteria, "stateChangedAt", approvedDate);
        // A null change type leaves all types in the result.
        if (changeType != null) {
            criteria.add(Restrictions.eq("changeType", changeType));
        }
        return criteria.list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<PendingChange> findAllByTenantAndTargetDate(Tenant tenant, Date targetDate) {
        Criteria criteria = getSession().createCriteria(PendingChange.class).add(Restrictions.eq("tenant", tenant))
                .addOrder(Order.asc("id"));
        // A null target date leaves every change of the tenant in the result.
        addDay(criteria, "targetDate", targetDate);
        return criteria.list();
    }

    /**
     * Restricts the property to the day of date; no restriction for a null date.
     */
    private void addDay(Criteria criteria, String property, Date date) {
        if (date == null) {
            return;
        }
        // Example: a date of the 3rd at 17:45 yields the range from the 3rd 00:00 inclusive to the
        // 4th 00:00 exclusive, in the default time zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date dayStart = cal.getTime();
        cal.add(Calendar.DATE, 1);
        criteria.add(Restrictions.ge(property, dayStart)).add(Restrictions.lt(property, cal.getTime()));
    }
}
