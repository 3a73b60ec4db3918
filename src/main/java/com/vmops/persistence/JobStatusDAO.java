package com.vmops.persistence;

import java.util.Date;

import com.vmops.model.JobStatus;

/**
 * Data access for {@link JobStatus}.
 */
public interface JobStatusDAO extends GenericDAO<JobStatus> {

    /**
     * @return the job run with this name, start time and end time (null end time: not ended), or null
     */
    JobStatus locateJobByNameAndDate(String jobName, Date startTime, Date endTime);
}
