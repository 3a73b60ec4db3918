/*
 * Reads and writes job run records through JobStatusDAO, adding page arithmetic for listings and a
 * query that picks the latest run of a named job within a time window.
 */
package com.vmops.service.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.vmops.model.JobStatus;
import com.vmops.persistence.JobStatusDAO;
import com.vmops.persistence.SearchParams;
import com.vmops.service.JobManagementService;

/**
 * Job runs stored through {@link JobStatusDAO}.
 */
@Service
@Transactional
public class JobManagementServiceImpl implements JobManagementService {

    @Autowired
    private JobStatusDAO jobStatusDAO;

    @Override
    public List<JobStatus> getJobStatus() {
        // A page size of zero skips the paging branch below, so every stored run is returned.
        return getJobStatus(0, 0);
    }

    @Override
    public List<JobStatus> getJobStatus(int page, int perPage) {
        SearchParams params = new SearchParams();
        if (perPage > 0) {
            // Pages count from 1, and page 0 or below is treated as the first. Example: page 3
            // with 20 per page starts at row 40 and reads at most 20 rows.
            params.setStart(Math.max(page - 1, 0) * perPage);
            params.setMaxResults(perPage);
        }
        return jobStatusDAO.findAll(params);
    }

    @Override
    public JobStatus createJobStatus(JobStatus jobStatus) {
        return jobStatusDAO.save(jobStatus);
    }

    @Override
    public JobStatus locateJobById(String id) {
        return jobStatusDAO.find(id);
    }

    @Override
    public JobStatus locateJobByNameAndDate(String jobName, Date startedBy, Date endedBy) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("jobName", jobName);
        parameters.put("startedBy", startedBy);
        parameters.put("endedBy", endedBy);
        SearchParams params = new SearchParams();
        params.setMaxResults(1);
        // Matches runs of the job that started no later than startedBy and either have no end time
        // yet or ended no later than endedBy. The newest start sorts first, the higher id breaks
        // ties, and only one row is fetched.
        List<JobStatus> jobs = jobStatusDAO.findByQuery("from JobStatus j where j.jobName = :jobName"
                + " and j.startTime <= :startedBy and (j.endTime is null or j.endTime <= :endedBy)"
                + " order by j.startTime desc, j.id desc", parameters, params);
        // Returns null rather than throwing when nothing matches.
        return jobs.isEmpty() ? null : jobs.get(0);
    }

    @Override
    public JobStatus save(JobStatus jobStatus) {
        return jobStatusDAO.save(jobStatus);
    }
}
