package com.vmops.service;

import java.util.Date;
import java.util.List;

import com.vmops.model.JobStatus;

/**
 * The recorded runs of the portal's background jobs.
 */
public interface JobManagementService {

    /**
     * Every recorded run in one list; the overload below pages them.
     */
    List<JobStatus> getJobStatus();

    /**
     * @param page 1-based page
     * @param perPage page size, 0 for all
     */
    List<JobStatus> getJobStatus(int page, int perPage);

    JobStatus createJobStatus(JobStatus jobStatus);

    JobStatus locateJobById(String id);

    /**
     * @return the latest run of the job started at or before startedBy and, if ended, ended at or before endedBy;
     *         null if none
     */
    JobStatus locateJobByNameAndDate(String jobName, Date startedBy, Date endedBy);

    JobStatus save(JobStatus jobStatus);
}
