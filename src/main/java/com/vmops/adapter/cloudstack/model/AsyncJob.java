package com.vmops.adapter.cloudstack.model;

/**
 * A CloudStack asynchronous job, known by its job id.
 */
public class AsyncJob {

    /**
     * The only state of a job; null until set.
     */
    private String jobId;

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }
}
