package com.vmops.persistence.hibernate;

import org.springframework.stereotype.Repository;

import com.vmops.model.ScheduledCustomReports;
import com.vmops.persistence.ScheduledCustomReportsDAO;

/**
 * Hibernate implementation of {@link ScheduledCustomReportsDAO}.
 */
@Repository
public class ScheduledCustomReportsDAOImpl extends GenericDAOImpl<ScheduledCustomReports> implements ScheduledCustomReportsDAO {
}
