package com.vmops.persistence;

import com.vmops.model.AsyncPostProcessingJob;

/**
 * Data access to the asynchronous jobs awaiting post-processing.
 */
public interface AsyncPostProcessingJobDAO extends GenericDAO<AsyncPostProcessingJob> {

    /**
     * @return the job with that cloud platform job id, or null
     */
    AsyncPostProcessingJob findByJobId(String asyncJobId);
}
