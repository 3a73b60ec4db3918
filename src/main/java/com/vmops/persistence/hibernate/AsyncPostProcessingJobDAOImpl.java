/*
 * Finds a post-processing job by the async job id it records.
 */
package com.vmops.persistence.hibernate;

import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.AsyncPostProcessingJob;
import com.vmops.persistence.AsyncPostProcessingJobDAO;

/**
 * Hibernate implementation of {@link AsyncPostProcessingJobDAO}.
 */
@Repository
public class AsyncPostProcessingJobDAOImpl extends GenericDAOImpl<AsyncPostProcessingJob> implements
        AsyncPostProcessingJobDAO {

    @Override
    public AsyncPostProcessingJob findByJobId(String asyncJobId) {
        // No order is set, so if several rows share the id, the database decides which one comes
        // back. Returns null when none match.
        return (AsyncPostProcessingJob) getSession().createCriteria(AsyncPostProcessingJob.class)
                .add(Restrictions.eq("asyncJobId", asyncJobId)).setMaxResults(1).uniqueResult();
    }
}
