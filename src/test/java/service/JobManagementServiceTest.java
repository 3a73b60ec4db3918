/*
 * Tests JobManagementService against job-status records saved through the DAO or through the
 * service itself. One test checks total and paged counts. Others create a job and read it back,
 * either by id or by name and date range, and the last saves one object twice with changed states.
 * Assert here is the JUnit 3 class, which also takes the expected value first.
 */
package service;

import com.vmops.model.JobStatus;
import com.vmops.persistence.JobStatusDAO;
import com.vmops.service.JobManagementService;

import common.ServiceTestsBase;

import java.util.Date;
import java.util.List;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class JobManagementServiceTest extends ServiceTestsBase {

    @Autowired
    private JobStatusDAO jobStatusDAO;
    @Autowired
    private JobManagementService jobManagementService;

    @Test
    public void testGetJobStatus() {

        // Eight records give 8 in all. With pages counted from 1 and a size of 5, page 2 holds 8 -
        // 5 = 3. The counts require no other job-status rows in this test's data.
        for ( int i = 0; i < 8; i++ ) {
            JobStatus jobStatus = new JobStatus("test job status", new Date(), "RUNNING");
            jobStatusDAO.save(jobStatus);
        }

        List<JobStatus> allLst = jobManagementService.getJobStatus();
        Assert.assertEquals(8, allLst.size());

        List<JobStatus> testLst = jobManagementService.getJobStatus(1, 5);
        Assert.assertEquals(5, testLst.size());

        testLst = jobManagementService.getJobStatus(2, 5);
        Assert.assertEquals(3, testLst.size());
    }

    @Test
    public void testlocateJobById() throws Exception {
        JobStatus jobStatus = new JobStatus("test job status", new Date(), "RUNNING");
        jobStatus = jobManagementService.createJobStatus(jobStatus);
        // The id is passed as a String, and equals must match the created object with the located
        // one.
        JobStatus jobStatus2 = jobManagementService.locateJobById(Long.toString(jobStatus.getId()));

        Assert.assertTrue(jobStatus.equals(jobStatus2));
    }

    @Test
    public void testcreateJobStatus() {

        JobStatus jobStatus = new JobStatus("test job status", new Date(), "RUNNING");
        jobStatus = jobManagementService.createJobStatus(jobStatus);
        Assert.assertNotNull(jobStatus);
    }

    @Test
    public void testlocateJobByNameAndDate() throws Exception {
        Date date = new Date();
        JobStatus jobStatus = new JobStatus("test", date, "RUNNING");
        jobStatus.setEndTime(date);
        jobStatus = jobManagementService.createJobStatus(jobStatus);
        // Both range dates are taken after the job's start and end times, which both equal date.
        // The result is then compared field by field.
        JobStatus jobStatus2 = jobManagementService.locateJobByNameAndDate("test", new Date(), new Date());
        Assert.assertEquals(jobStatus2.getJobName(), jobStatus.getJobName());
        Assert.assertEquals(jobStatus2.getStartTime(), jobStatus.getStartTime());
        Assert.assertEquals(jobStatus2.getEndTime(), jobStatus.getEndTime());
        Assert.assertEquals(jobStatus2.getState(), jobStatus.getState());
    }

    @Test
    public void testsave() {
        Date date = new Date();
        JobStatus jobStatus = new JobStatus("test", date, "RUNNING");
        // The same object is saved twice, first as ERRORED and then as PARTIAL_ERROR, and each
        // save must return non-null.
        jobStatus.setState(JobStatus.JobState.ERRORED.toString());
        Assert.assertNotNull(jobManagementService.save(jobStatus));
        jobStatus.setState(JobStatus.JobState.PARTIAL_ERROR.toString());
        Assert.assertNotNull(jobManagementService.save(jobStatus));
    }

}
