package com.vmops.persistence;

import com.vmops.model.ScheduledCustomReports;

/**
 * Data access to the scheduled custom reports.
 */
public interface ScheduledCustomReportsDAO extends GenericDAO<ScheduledCustomReports> {
}
