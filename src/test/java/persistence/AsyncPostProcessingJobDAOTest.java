/*
 * Tests persistence of asynchronous post-processing jobs through the shared DAO test harness.
 * createEntity and updateEntity each build a job id from a fixed prefix plus a random number and
 * record job id, status and description in the closure map. validate and validateUpdate compare
 * those three values field by field against the entity and also require an id. testFindByJobId
 * saves a fresh job and looks it up again by its job id.
 */
package persistence;

import com.vmops.model.AsyncPostProcessingJob;
import com.vmops.persistence.AsyncPostProcessingJobDAO;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class AsyncPostProcessingJobDAOTest extends DAOTestBase<AsyncPostProcessingJob> {
	
	@Autowired
	private AsyncPostProcessingJobDAO dao;

	@PostConstruct
	public void init() {
		setDao(dao);
	}
	
	@Override
	protected AsyncPostProcessingJob copyEntity(AsyncPostProcessingJob entity) throws Exception {
		AsyncPostProcessingJob asyncPostProcessingJob = new AsyncPostProcessingJob();
		asyncPostProcessingJob.setAsyncJobId(entity.getAsyncJobId());
		asyncPostProcessingJob.setDescription(entity.getDescription());
		asyncPostProcessingJob.setProcessDate(entity.getProcessDate());
		asyncPostProcessingJob.setStatus(entity.getStatus());
		return asyncPostProcessingJob;
	}

	@Override
	protected AsyncPostProcessingJob createEntity() throws Exception {
		// random.nextInt(10000) yields 0 to 9999, so ids run from "1111-0" to "1111-9999", and two
		// calls can draw the same number.
		String jobId = "1111-" + random.nextInt(10000);
		AsyncPostProcessingJob asyncPostProcessingJob = new AsyncPostProcessingJob(jobId, "test", "test"); 
		closure.put("jobId", asyncPostProcessingJob.getAsyncJobId());
		closure.put("status", asyncPostProcessingJob.getStatus());
		closure.put("desc", asyncPostProcessingJob.getDescription());
		return asyncPostProcessingJob;
	}

	@Override
	protected void updateEntity(AsyncPostProcessingJob entity) throws Exception {
		String jobId = "1111-" + random.nextInt(10000);
		// A new random id replaces the old one, so the update changes all three recorded fields,
		// not just status and description.
		entity.setAsyncJobId(jobId);
		entity.setDescription("update");
		entity.setStatus("update");
		closure.put("jobId", entity.getAsyncJobId());
		closure.put("status", entity.getStatus());
		closure.put("desc", entity.getDescription());
	}

	@Override
	protected void validate(AsyncPostProcessingJob entity) throws Exception {
		Assert.assertEquals(closure.get("jobId"), entity.getAsyncJobId());
		Assert.assertEquals(closure.get("status"), entity.getStatus());
		Assert.assertEquals(closure.get("desc"), entity.getDescription());
		Assert.assertNotNull(entity.getId());
	}

	@Override
	protected void validateUpdate(AsyncPostProcessingJob entity) throws Exception {
		Assert.assertEquals(closure.get("jobId"), entity.getAsyncJobId());
		Assert.assertEquals(closure.get("status"), entity.getStatus());
		Assert.assertEquals(closure.get("desc"), entity.getDescription());
		Assert.assertNotNull(entity.getId());
	}
	
	@Test
	public void testFindByJobId() throws Exception {
		AsyncPostProcessingJob asyncPostProcessingJob = createEntity();
		dao.save(asyncPostProcessingJob);
		AsyncPostProcessingJob asyncPostProcessingJobByCriteria = dao.findByJobId(asyncPostProcessingJob.getAsyncJobId());
		// Only the job id is compared; the lookup must return a non-null job, or this line throws
		// a NullPointerException.
		Assert.assertEquals(asyncPostProcessingJob.getAsyncJobId(), asyncPostProcessingJobByCriteria.getAsyncJobId());
	}
}
