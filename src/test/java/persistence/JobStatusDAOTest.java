/*
 * Exercises the job status DAO. createEntity builds an unsaved running job with a random name and
 * a fixed start time. updateEntity sets it to completed with a new name and an end time, and the
 * validate hooks check those fields. TestlocateJobByNameAndDate saves a job and looks it up by its
 * name and both times.
 */
package persistence;

import com.vmops.model.JobStatus;
import com.vmops.persistence.JobStatusDAO;

import java.util.Calendar;
import java.util.Date;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class JobStatusDAOTest extends DAOTestBase<JobStatus> {
    @Autowired
    private JobStatusDAO dao;

    @PostConstruct
    public void init() {
        setDao(dao);       
    }
    
    @Override
    protected JobStatus createEntity() throws Exception {
	    Calendar calendar = Calendar.getInstance();
	    // Calendar months are zero-based, so 11 is the twelfth month. set does not clear the
	    // millisecond field, so each call keeps the current milliseconds.
	    calendar.set(2011, 11, 24, 17, 0, 0);
	    Date startdate = calendar.getTime();
		return new JobStatus("NEW_JOB" + Integer.toString(random.nextInt()), startdate, "RUNNING");
    }

    @Override
    protected JobStatus copyEntity(final JobStatus jobstatus) throws Exception {

    	// The end time is not copied, so the copy keeps whatever end time a new JobStatus starts
    	// with.
    	return new JobStatus(jobstatus.getJobName(),jobstatus.getStartTime(),jobstatus.getState());
    }

    @Override
    protected void updateEntity(JobStatus jobstatus) throws Exception {
        //update state, name and EndTime
	    Calendar calendar = Calendar.getInstance();
	    calendar.set(2012, 11, 24, 17, 0, 0);
	    Date enddate =  calendar.getTime();
	    jobstatus.setState("COMPLETED");
	    jobstatus.setJobName("NEWER_JOB");
	    jobstatus.setEndTime(enddate);
	    
    }

    @Override
    protected void validate(JobStatus jobstatus) throws Exception {
        //verify that non-null id, state, and job_name
    	boolean expected = false;
    	// Only non-null id, state and name are required; their values are not checked.
    	if( jobstatus.getId() != null &&  jobstatus.getState() != null && jobstatus.getJobName() != null  )
    	{
    		expected = true;
    	}
        Assert.assertEquals(expected, true);

    }

    @Override
    protected void validateUpdate(JobStatus jobstatus) throws Exception {
        //verify updates worked
        String actualjobName = jobstatus.getJobName();
        String actualjobstate = jobstatus.getState();
        // The end time set by updateEntity is not checked here.
        Assert.assertEquals("COMPLETED",actualjobstate);
        Assert.assertEquals("NEWER_JOB",actualjobName);
        
    }
    
    @Test
    public void TestlocateJobByNameAndDate()
    {
    	JobStatus jobstatus = null ;
    	JobStatus result = null;
    	try {
    	jobstatus = createEntity();
    	// Saved with a null end time, which the lookup matches as null.
    	dao.save(jobstatus);
    	dao.flush();
    	result = dao.locateJobByNameAndDate(jobstatus.getJobName(), jobstatus.getStartTime(), jobstatus.getEndTime());
    	Assert.assertTrue(result.equals(jobstatus));
    	}
    	
    	catch (Exception E)
    	{
    		throw new AssertionError(E);
    	}
    	
    }
}
