/*
 * JPA entity tracking a cloud platform asynchronous job by its string job id, together with a
 * status text, a description and the time it was processed. Its equality rests on the job id,
 * status and description. The database id and processDate play no part in it, and all fields are
 * plain strings with no enum or check on status values.
 */
package com.vmops.model;

import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A cloud platform asynchronous job whose result the portal still has to process.
 */
@Entity
@Table(name = "async_post_processing_jobs")
public class AsyncPostProcessingJob implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    /**
     * Kept as text exactly as received, with no format check here.
     */
    @Column(name = "async_job_id")
    private String asyncJobId;

    @Column(name = "status")
    private String status;

    @Column(name = "description")
    private String description;

    /**
     * Left null by both constructors until setProcessDate is called. Null therefore marks a job
     * whose processing time has not been recorded.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "process_date")
    private Date processDate;

    public AsyncPostProcessingJob() {
    }

    /**
     * Sets the three fields that define equality. The id and processDate stay null.
     */
    public AsyncPostProcessingJob(String asyncJobId, String status, String description) {
        this.asyncJobId = asyncJobId;
        this.status = status;
        this.description = description;
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getAsyncJobId() {
        return asyncJobId;
    }

    public void setAsyncJobId(String asyncJobId) {
        this.asyncJobId = asyncJobId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getProcessDate() {
        return processDate;
    }

    public void setProcessDate(Date processDate) {
        this.processDate = processDate;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AsyncPostProcessingJob)) {
            return false;
        }
        AsyncPostProcessingJob other = (AsyncPostProcessingJob) obj;
        // Two rows for the same job id but a different status are not equal. Any two objects with
        // matching id, status and description are equal even if stored as separate rows.
        return Objects.equals(asyncJobId, other.getAsyncJobId()) && Objects.equals(status, other.getStatus())
                && Objects.equals(description, other.getDescription());
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so calling setStatus or setDescription
        // changes the hash. Such an object must be taken out of a hash-based collection before the
        // change and put back afterwards.
        return Objects.hash(asyncJobId, status, description);
    }

    @Override
    public String toString() {
        return "AsyncPostProcessingJob[id=" + id + ", asyncJobId=" + asyncJobId + "]";
    }
}
