package com.vmops.persistence;

import java.util.Date;
import java.util.List;

import com.vmops.model.PendingChange;
import com.vmops.model.Tenant;

/**
 * Data access for {@link PendingChange}. A null date or change type means no filter on it.
 */
public interface PendingChangeDAO extends GenericDAO<PendingChange> {

    /**
     * Any change type. With a null date, this lists all of the tenant's pending changes.
     */
    List<PendingChange> findAllByTenantAndApprovedDate(Tenant tenant, Date approvedDate);

    List<PendingChange> findAllByTenantAndApprovedDate(Tenant tenant, Date approvedDate,
            PendingChange.ChangeType changeType);

    /**
     * Same filters, paged and ordered by the params.
     */
    List<PendingChange> findAllByTenantAndApprovedDate(Tenant tenant, Date approvedDate,
            PendingChange.ChangeType changeType, SearchParams params);

    /**
     * Filters on the target date instead of the approval date.
     */
    List<PendingChange> findAllByTenantAndTargetDate(Tenant tenant, Date targetDate);
}
