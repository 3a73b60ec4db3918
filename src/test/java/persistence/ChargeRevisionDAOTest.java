/*
 * Tests ChargeRevision persistence. The base-class hooks build, copy and check a revision, and the
 * remaining tests query the revisions of catalog 3, loaded through the inherited catalogDAO. Those
 * query tests expect fixed test data: two revisions for catalog 3, a latest revision id of 2 with
 * one fixed start date, and no default planned revision date. createEntity and updateEntity record
 * the expected catalog and revision id in closure for validate and validateUpdate.
 */
package persistence;

import com.vmops.model.ChargeRevision;
import com.vmops.persistence.ChargeRevisionDAO;
import com.vmops.persistence.SearchParams;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class ChargeRevisionDAOTest extends DAOTestBase<ChargeRevision> {
	
	@Autowired
	private ChargeRevisionDAO dao;
	
	@Before
	public void init() {
		setDao(dao);
	}
	
	@Override
	protected ChargeRevision createEntity() throws Exception {
		Calendar cal = Calendar.getInstance();
		// Adds 0 to 9 days to today's day of month. Calendar is lenient by default, so a day past
		// the month's end rolls over into the next month; for example, day 33 becomes the 3rd. The
		// hour, minute and second keep their current values.
		cal.set(2012,Calendar.APRIL,cal.get(Calendar.DAY_OF_MONTH)+ (int)(Math.random()*10));
		// The catalog is null and the revision id is 100. closure records both so validate can
		// compare them after the entity is reloaded.
		ChargeRevision chargeRevision = new ChargeRevision(null,100L,cal.getTime());
		closure.put("catalog", chargeRevision.getCatalog());
		closure.put("charRevId",chargeRevision.getRevisionId());
		return chargeRevision;
	}

	@Override
	protected ChargeRevision copyEntity(ChargeRevision chargeRevision)
			throws Exception {
		return new ChargeRevision(chargeRevision.getCatalog(), chargeRevision.getRevisionId(), chargeRevision.getStartDate());
	}

	@Override
	protected void updateEntity(ChargeRevision chargeRevision) throws Exception {
		// Changes the id from 100 to 101 and records it, so validateUpdate can check that the new
		// id was persisted.
		chargeRevision.setRevisionId(101L);
		closure.put("charRevId",chargeRevision.getRevisionId());
	}

	@Override
	protected void validate(ChargeRevision chargeRevision) throws Exception {
		Assert.assertEquals(closure.get("charRevId"),chargeRevision.getRevisionId());
		Assert.assertEquals(closure.get("catalog"),chargeRevision.getCatalog());
	}

	@Override
	protected void validateUpdate(ChargeRevision chargeRevision)
			throws Exception {
		Assert.assertEquals(closure.get("charRevId"),chargeRevision.getRevisionId());
	}

	@Test
	public void testGetChargeRevisionsHistory(){
	    // The current time is passed as the date argument. The expected size of 2 depends on the
	    // revisions stored for catalog 3.
	    List<ChargeRevision> chargeRevHistory = dao.getChargeRevisionsHistory(catalogDAO.find(3L), new Date());
		Assert.assertEquals(2, chargeRevHistory.size());
	}
	
	@Test
	public void testGetChargeRevisionsHistoryWithSearchParams(){
	    // An empty SearchParams is expected to return the same two revisions as the call without
	    // paging arguments.
	    List<ChargeRevision> chargeRevHistory = dao.getChargeRevisionsHistory(catalogDAO.find(3L), new Date(), new SearchParams());
		Assert.assertEquals(2, chargeRevHistory.size());
	}

	
	@Test
	public void testGetLatestChargeRevision(){
		Long latestChargeRevision = dao.getLatestChargeRevision(catalogDAO.find(3L));
		Assert.assertNotNull(latestChargeRevision);
		Assert.assertEquals(Long.valueOf(2L), latestChargeRevision);
	}
	
	@Test
	public void testHasDefaultPlanndedRevisionDate(){
		Date plannedChargeRevisionDate = dao.hasDefaultPlanndedRevisionDate();
		// With the test data as loaded, no default planned revision date exists, so the DAO
		// returns null.
		Assert.assertEquals(null, plannedChargeRevisionDate);
	}
	
	@Test
	public void testLocateChargeRevision(){
		ChargeRevision chargeRevision = dao.locateChargeRevision(catalogDAO.find(3L), 2L);
		Assert.assertNotNull(chargeRevision);
		Calendar cal = new GregorianCalendar(2012,Calendar.APRIL,30);
		Assert.assertEquals(chargeRevision.getStartDate(), cal.getTime());
	}
	
	@Test
	public void testRemovePlannedChargeRevision(){
		// After the removal call, revision 2 must still be found with its original start date, so
		// the removal leaves that revision in place.
		dao.removePlannedChargeRevision(catalogDAO.find(3L));
		ChargeRevision chargeRevision = dao.locateChargeRevision(catalogDAO.find(3L), 2L);
		Assert.assertNotNull(chargeRevision);
		Calendar cal = new GregorianCalendar(2012,Calendar.APRIL,30);
		Assert.assertEquals(chargeRevision.getStartDate(), cal.getTime());
	}
	
	@Test
	public void testGetCurrentChargeRevision(){
		ChargeRevision chargeRevision = dao.getCurrentChargeRevision(catalogDAO.find(3L));
		Assert.assertNotNull(chargeRevision);
		Calendar cal = new GregorianCalendar(2012,Calendar.APRIL,30);
		Assert.assertEquals(chargeRevision.getStartDate(), cal.getTime());
	}
	
	@Test
	public void testLocateCatalogChargeRevision(){
		Calendar cal = Calendar.getInstance();
		// Only the year, month and day are set, so the time of day keeps its current value.
		cal.set(1970, Calendar.FEBRUARY, 1);
		ChargeRevision chargeRevision = dao.locateCatalogChargeRevision(catalogDAO.find(3L), 2L,cal.getTime());
		Assert.assertNotNull(chargeRevision);
		Calendar cal2 = new GregorianCalendar(2012,Calendar.APRIL,30);
		Assert.assertEquals(chargeRevision.getStartDate(), cal2.getTime());		
	}
	
	@Test
	public void testLocateAllCatalogChargeRevision(){
		List<ChargeRevision> chargeRevisions = dao.locateAllCatalogChargeRevision(catalogDAO.find(3L));
		Assert.assertNotNull(chargeRevisions);
		Assert.assertEquals(2, chargeRevisions.size());
	}
	
	@Test
	public void testGetChargeRevisionHistoryCount(){
		Long historyCount = dao.getChargeRevisionHistoryCount(catalogDAO.find(3L));
		// Expects 1, while getAllChargeRevisions returns 2 for the same catalog, so the history
		// count differs from the full revision list.
		Assert.assertTrue( 1L ==  historyCount.longValue());
	}

	@Test
	public void testGetAllChargeRevisions(){
		List<ChargeRevision> chargeRevisions = dao.getAllChargeRevisions(catalogDAO.find(3L));
		Assert.assertNotNull(chargeRevisions);
		Assert.assertEquals(2, chargeRevisions.size());
	}

	
}
