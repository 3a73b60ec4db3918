/*
 * Maps one row of job_status recording a single run of a named job. The constructor fixes the
 * name, start time and initial state, and a caller later sets the end time and a new state through
 * setters. Equality rests on the name and state only.
 */
package com.vmops.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.apache.commons.lang.ObjectUtils;

/**
 * The record of one run of a scheduled job: its name, start and end time and state.
 */
@Entity
@Table(name = "job_status")
public class JobStatus implements EntityBase {

    private static final long serialVersionUID = 1L;

    /**
     * States of a job run that are not plain strings elsewhere.
     */
    public enum JobState {
        /**
         * The state column is a plain string, so nothing ties its value to these constants.
         */
        ERRORED, PARTIAL_ERROR
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Not nullable, so a run must carry a job name before it is saved.
     */
    @Column(name = "job_name", nullable = false)
    private String jobName;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "start_time")
    private Date startTime;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "end_time")
    private Date endTime;

    @Column(name = "state")
    private String state;

    /**
     * Protected no-argument constructor, used only by the persistence provider.
     */
    protected JobStatus() {
    }

    public JobStatus(String jobName, Date startTime, String state) {
        this.jobName = jobName;
        this.startTime = startTime;
        this.state = state;
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JobStatus)) {
            return false;
        }
        JobStatus other = (JobStatus) obj;
        // Two runs of the same job in the same state are equal whatever their times or ids, so a
        // hash set keeps only one of them.
        return ObjectUtils.equals(getJobName(), other.getJobName()) && ObjectUtils.equals(getState(), other.getState());
    }

    @Override
    public int hashCode() {
        // Hashes only the name, which equals also compares; a null name hashes to 0.
        return ObjectUtils.hashCode(getJobName());
    }

    @Override
    public String toString() {
        return "JobStatus[jobName=" + jobName + ", startTime=" + startTime + ", state=" + state + "]";
    }
}
