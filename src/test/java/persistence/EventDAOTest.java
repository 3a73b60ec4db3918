/*
 * Exercises the event DAO. createEntity builds, saves and flushes a system-tenant event with a
 * random message and source id, and records its message and description in the closure map that
 * validate and validateUpdate compare against. copyEntity also saves and flushes its copy and
 * gives it a distinct source event id. Each named test creates an event, reassigns its account
 * holder, saves and flushes again, then calls one finder. Checked exceptions are rethrown as
 * AssertionError so that JUnit reports them as test failures.
 */
package persistence;

import com.vmops.model.Event;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.AccountTypeDAO;
import com.vmops.persistence.EventDAO;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class EventDAOTest extends DAOTestBase<Event> {
    @Autowired
	private EventDAO dao;

	@Autowired
	private AccountTypeDAO accountTypeDAO;
	
	@PostConstruct
	public void init() {
		setDao(dao);		
	}
	
	@Override
	protected Event createEntity() throws Exception {
		Tenant tenant = getSystemTenant();
		Event alert = new Event();
		alert.setAccountHolder(tenant);
		// Two random values below 1000 are joined as text, so for 42 and 7 the id is "427".
		alert.setSourceEventId(String.valueOf(random.nextInt(1000)) + String.valueOf(random.nextInt(1000)));
		alert.setGeneratedAt(new Date());
		alert.setMessage("NEW_SUBJECT" + Integer.toString(random.nextInt(1000)));
		alert.setSource(Event.Source.CLOUD_STACK);
		alert.setScope(Event.Scope.ACCOUNT);
		alert.setCategory(Event.Category.SERVICES);
		alert.setSeverity(Event.Severity.INFORMATION);
		alert.setUseMessageKey(false);
		dao.save(alert);
		dao.flush();
		closure.put("subject", alert.getMessage());
		// Description is never set, so this records whatever a new event holds by default, and
		// validate compares it with the same default.
		closure.put("description", alert.getDescription());
		return alert;
	}

	@Override
	protected Event copyEntity(Event alert) throws Exception {
		Event newnotification = new Event();
		newnotification.setAccountHolder(alert.getAccountHolder());
		// Appending a random long keeps the copy's source id different from the original's; "427"
		// with -12 appended gives "427-12".
		newnotification.setSourceEventId(alert.getSourceEventId() + random.nextLong());
		newnotification.setGeneratedAt(alert.getGeneratedAt());
		newnotification.setMessage(alert.getMessage());
		newnotification.setSource(alert.getSource());
		newnotification.setScope(alert.getScope());
		newnotification.setSeverity(alert.getSeverity());
		newnotification.setCategory(alert.getCategory());
		newnotification.setUseMessageKey(alert.getUseMessageKey());
		// Unlike the other hooks in this class, the copy is persisted and flushed before it is
		// returned.
		dao.save(newnotification);
		dao.flush();
		return newnotification;
	}

	@Override
	protected void updateEntity(Event alert) throws Exception {
		alert.setMessage("changedSubject");
		closure.put("subject", alert.getMessage());
		closure.put("description", alert.getDescription());		
	}

	@Override
	protected void validate(Event alert) throws Exception {
		Assert.assertEquals(closure.get("subject"), alert.getMessage());
		Assert.assertEquals(closure.get("description"), alert.getDescription());
		Assert.assertNotNull(alert.getAccountHolder());
	}

	@Override
	protected void validateUpdate(Event alert) throws Exception {
		Assert.assertEquals(closure.get("subject"), alert.getMessage());
		Assert.assertEquals(closure.get("description"), alert.getDescription());
		Assert.assertNotNull(alert.getAccountHolder());	
	}
	
	@Test
	public void TestfindByAccountHolder() throws Exception
	{
		Event notification = createEntity();
		User user =this.getRootUser();
		// Moving the event from the system tenant to the root user lets the lookup below find it
		// by that user.
		notification.setAccountHolder(user);
		dao.save(notification);
		dao.flush();
		
		// With 1 as the second argument, exactly one event is expected, the one just saved; with
		// 0, only a non-null list is required.
		List<Event> list = dao.findByAccountHolder(user, 1);
		Assert.assertTrue(list.size() == 1);
		Assert.assertTrue(list.get(0).equals(notification));
		list = dao.findByAccountHolder(user, 0);
		Assert.assertNotNull(list);
		}
	
	@Test
	public void TestfindByTenant()
	{
		try
		{
			Event notification = createEntity();
			Tenant tenant = createTestTenant(accountTypeDAO.getOnDemandPostPaidAccountType());
			notification.setAccountHolder(tenant);
			dao.save(notification);
			dao.flush();
			List<Event> list = dao.findByTenant(tenant);
			
			//Check if the list is not null;
			Assert.assertNotNull(list);
			
			//Check that all entries in the list have the same tenant as the original one
			Iterator<Event> it = list.iterator();
			// An empty list passes this loop, so the check only proves that no event for another
			// tenant came back.
			while(it.hasNext())
			{
				Assert.assertTrue(it.next().getAccountHolder().equals(tenant));
			}
				
		}
		
		catch (Exception E)
		{
			throw new AssertionError(E);
		}
	}
		
	@Test
	public void TestfindByParam()
	{
		try
		{
			Event notification = createEntity();
			User user =this.getRootUser();
			notification.setAccountHolder(user);
			dao.save(notification);
			dao.flush();
			// The lookup uses the event's uuid, and the result must equal the saved event.
			Event foundnotification = dao.findByParam(notification.getUuid());
			Assert.assertEquals(foundnotification, notification);
		}
		catch (Exception E)
		{
			throw new AssertionError(E);
		}
	}
	
	@Test
	public void TestfetchAllTenantAndUserLevelEvents()
	{
		try
		{
			Event notification = createEntity();
			Tenant tenant = getSystemTenant();
			notification.setAccountHolder(tenant);
			dao.save(notification);
			dao.flush();
			List<Event> list = dao.fetchAllTenantAndUserLevelEvents(1, 1);
			Assert.assertNotNull(list);
		}
		catch (Exception E)
		{
			throw new AssertionError(E);
		}
	}
	
	@Test
	public void TestfetchAllTenantAndUserLevelEventDates() {
		try
		{
			Event alert = createEntity();
			dao.save(alert);
			dao.flush();
			// Both dates are passed as null and nothing is asserted, so the test passes as long as
			// the query and the printing throw no exception.
			List<Event> list = dao.fetchAllTenantAndUserLevelEventsDates(null, null, 1, 1);
			Iterator<Event> it = list.iterator();
			System.out.println("the list of notification is ");
			while(it.hasNext())
			{
				System.out.println(it.next() + "\n");
			}
		}
		catch (Exception E)
		{
		throw new AssertionError(E);
		}
	}

}
