/*
 * Looks up one job status row by job name, start time and end time on the inherited session.
 */
package com.vmops.persistence.hibernate;

import java.util.Date;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.JobStatus;
import com.vmops.persistence.JobStatusDAO;

/**
 * Hibernate implementation of {@link JobStatusDAO}.
 */
@Repository
public class JobStatusDAOImpl extends GenericDAOImpl<JobStatus> implements JobStatusDAO {

    @Override
    public JobStatus locateJobByNameAndDate(String jobName, Date startTime, Date endTime) {
        Criteria criteria = getSession().createCriteria(JobStatus.class).add(Restrictions.eq("jobName", jobName))
                .add(Restrictions.eq("startTime", startTime));
        // A null end time is matched with IS NULL, so a job with no end time recorded can be
        // found; SQL equality with null would match no row.
        if (endTime == null) {
            criteria.add(Restrictions.isNull("endTime"));
        } else {
            criteria.add(Restrictions.eq("endTime", endTime));
        }
        // At most one row, so duplicates return one of them instead of making uniqueResult throw;
        // no order decides which.
        criteria.setMaxResults(1);
        return (JobStatus) criteria.uniqueResult();
    }
}
