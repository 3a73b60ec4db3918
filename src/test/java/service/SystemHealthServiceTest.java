/*
 * Integration tests for SystemHealthService and ServiceNotificationDAO, with both wired in by
 * Spring. Each test either saves notifications through the DAO or records them through the
 * service. It then reads them back through service or DAO queries and checks counts, types,
 * subjects and dates. A shared Calendar is reset to the current time before each test, and
 * repeated additions to it build start and end dates relative to now. testSystemHealth saves
 * nothing, so its expected health values come from notifications already stored before it runs.
 */
package service;

import com.vmops.model.ServiceNotification;
import com.vmops.model.ServiceNotification.Type;
import com.vmops.persistence.ServiceNotificationDAO;
import com.vmops.service.SystemHealthService;
import com.vmops.service.SystemHealthService.Health;

import common.ServiceTestsBase;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static junit.framework.Assert.assertEquals;
import static junit.framework.Assert.assertNotNull;
import static junit.framework.Assert.assertTrue;

import org.apache.commons.lang.time.DateUtils;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class SystemHealthServiceTest extends ServiceTestsBase {

    @Autowired
    SystemHealthService service;
    @Autowired
    ServiceNotificationDAO serviceNotificationDAO;

    /**
     * Shared by most tests; init replaces it before each one, so additions made in one test do not
     * carry into the next.
     */
    Calendar calendar;

    @Before
    public void init() {
        // Default zone, current time; a later set(y, m, d, h, mi, s) overwrites every field but
        // milliseconds, which keep the value taken here.
        calendar = Calendar.getInstance();
    }

    @Test
    public void testSystemHealth() throws Exception {

        // Calendar months are zero-based, so 7 is August: this asks for health at midnight on 7
        // August 2011 in the JVM's default time zone.
        calendar.set(2011, 7, 7, 0, 0, 0);
        Health health = service.getSystemHealth(calendar.getTime(), null);
        assertNotNull(health);
        assertEquals(Health.NORMAL, health);

        calendar.set(2011, 7, 8, 0, 0, 0);
        health = service.getSystemHealth(calendar.getTime(), null);
        assertNotNull(health);
        assertEquals(Health.ISSUE, health);
        // getSystemHealthStatus can disagree with getSystemHealth for the same instant: at this
        // midnight the first gives ISSUE and the second NORMAL, while on the 9th both give ISSUE.
        health = service.getSystemHealthStatus(calendar.getTime(), null);
        assertNotNull(health);
        assertEquals(Health.NORMAL, health);

        calendar.set(2011, 7, 9, 0, 0, 0);
        health = service.getSystemHealth(calendar.getTime(), null);
        assertNotNull(health);
        assertEquals(Health.ISSUE, health);
        health = service.getSystemHealthStatus(calendar.getTime(), null);
        assertNotNull(health);
        assertEquals(Health.ISSUE, health);

        calendar.set(2011, 7, 10, 0, 0, 0);
        health = service.getSystemHealth(calendar.getTime(), null);
        assertNotNull(health);
        assertEquals(Health.NORMAL, health);

        calendar.set(2011, 7, 11, 0, 0, 0);
        health = service.getSystemHealth(calendar.getTime(), null);
        assertNotNull(health);
        assertEquals(Health.DOWN, health);

        calendar.set(2011, 7, 12, 0, 0, 0);
        health = service.getSystemHealth(calendar.getTime(), null);
        assertNotNull(health);
        assertEquals(Health.DOWN, health);

        // From here the same wall-clock dates are read in other zones, which moves the instant
        // passed in; midnight 7 August at GMT-08:00 is 08:00 GMT that day, and DOWN is expected
        // where the default-zone block above expected NORMAL.
        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT-08:00"));

        calendar.set(2011, 7, 7, 0, 0, 0);
        health = service.getSystemHealth(calendar.getTime(), null);
        assertNotNull(health);
        assertEquals(Health.DOWN, health);

        calendar.set(2011, 7, 9, 0, 0, 0);
        health = service.getSystemHealth(calendar.getTime(), null);
        assertNotNull(health);
        assertEquals(Health.DOWN, health);

        calendar.set(2011, 7, 10, 0, 0, 0);
        health = service.getSystemHealth(calendar.getTime(), null);
        assertNotNull(health);
        assertEquals(Health.ISSUE, health);

        calendar.set(2011, 7, 12, 0, 0, 0);
        health = service.getSystemHealth(calendar.getTime(), null);
        assertNotNull(health);
        assertEquals(Health.DOWN, health);

        calendar.set(2011, 7, 13, 0, 0, 0);
        health = service.getSystemHealth(calendar.getTime(), null);
        assertNotNull(health);
        assertEquals(Health.DOWN, health);

        // Midnight 8 August at GMT+06:00 is 18:00 GMT on 7 August, an earlier instant than the
        // same date at GMT-08:00.
        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+06:00"));

        calendar.set(2011, 7, 8, 0, 0, 0);
        health = service.getSystemHealth(calendar.getTime(), null);
        assertNotNull(health);
        assertEquals(Health.ISSUE, health);

        calendar.set(2011, 7, 9, 0, 0, 0);
        health = service.getSystemHealth(calendar.getTime(), null);
        assertNotNull(health);
        assertEquals(Health.ISSUE, health);

        calendar.set(2011, 7, 10, 0, 0, 0);
        health = service.getSystemHealth(calendar.getTime(), null);
        assertNotNull(health);
        assertEquals(Health.NORMAL, health);

        calendar.set(2011, 7, 11, 0, 0, 0);
        health = service.getSystemHealth(calendar.getTime(), null);
        assertNotNull(health);
        assertEquals(Health.DOWN, health);

        calendar.set(2011, 7, 12, 0, 0, 0);
        health = service.getSystemHealth(calendar.getTime(), null);
        assertNotNull(health);
        assertEquals(Health.DOWN, health);
    }

    @Test
    public void testPlannedNotifications() {


        // Trace: with now at 12:00, start is 11:00 and end 16:00, so this first notification is
        // already running yet ends after now, which the loop below asserts for every listed item.
        Date now = calendar.getTime();
        calendar.add(Calendar.HOUR_OF_DAY, -1);
        Date start = calendar.getTime();
        calendar.add(Calendar.HOUR_OF_DAY, 5);
        Date end = calendar.getTime();
        ServiceNotification notification = new ServiceNotification(getRootUser(), start, end, "planned", "planned down time", "1");
        serviceNotificationDAO.save(notification);

        // Each further window starts 2 to 6 days after the previous end (nextInt(5) gives 0 to 4)
        // and lasts 1 to 5 hours, so all three lie wholly in the future and never overlap.
        for (int i = 0; i < 3; i++) {
            calendar.add(Calendar.DATE, random.nextInt(5) + 2);
            start = calendar.getTime();
            calendar.add(Calendar.HOUR_OF_DAY, random.nextInt(5) + 1);
            end = calendar.getTime();
            notification = new ServiceNotification(getRootUser(), start, end, "planned", "planned down time", "1");
            serviceNotificationDAO.save(notification);
        }

        // Writes the four saved rows so the service queries below can see them.
        serviceNotificationDAO.flush();
        // A page size of 5 exceeds the four notifications, so this paged call and the unpaged one
        // below return the same count; the exact 4 relies on no other stored notification being
        // listed.
        List<ServiceNotification> notifications = service.listPlannedNotifications(null, 1, 5);
        assertEquals(4, notifications.size());

        notifications = service.listPlannedNotifications(null);
        assertEquals(4, notifications.size());

        for (ServiceNotification notify : notifications) {
            // Notifications built with the start/end constructor come back typed MAINTENANCE.
            assertEquals(ServiceNotification.Type.MAINTENANCE, notify.getNotificationType());
            assertTrue(now.before(notify.getPlannedEnd()));
            System.out.println("Planned maintenance between " + notify.getPlannedStart() + " and " + notify.getPlannedEnd());
            assertTrue(notify.getPlannedEnd().after(notify.getPlannedStart()));
            assertEquals("planned", notify.getSubject());
        }
    }

    @Test
    public void testListNotifications() throws Exception {

        // Dates here are built in GMT: start 00:00, recorded 02:00 and end 07:00 on 8 August 2011,
        // all within one GMT day.
        Calendar gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        gmtCalendar.set(2011, 7, 8, 0, 0, 0);
        Date start_date = gmtCalendar.getTime();
        gmtCalendar.add(Calendar.HOUR_OF_DAY, 2);
        Date recordedOn = gmtCalendar.getTime();
        gmtCalendar.add(Calendar.HOUR_OF_DAY, 5);
        Date end_date = gmtCalendar.getTime();
        ServiceNotification notification1 = service.recordPlannedMaintenance("test", "test", "1", start_date, end_date);
        notification1.setRecordedOn(recordedOn);

        notification1.setNotificationType(ServiceNotification.Type.RESOLUTION);
        // This midnight is in the default zone while the query passes "GMT", so the two can name
        // different days when the default zone is not GMT; the loop only checks that each returned
        // item shares the start's calendar day.
        calendar.set(2011, 7, 8, 0, 0, 0);
        Date start = calendar.getTime();
        List<ServiceNotification> list = service.listNotifications(start, "GMT", 0, 10, null);
        assertNotNull(list);
        for (ServiceNotification serviceNotification : list) {
            // commons-lang isSameDay compares era, year and day of year in the default zone, so a
            // match means the recorded time falls on the same local date as start.
            assertTrue(DateUtils.isSameDay(start, serviceNotification.getRecordedOn()));
        }

        calendar.set(2011, 7, 9, 0, 0, 0);
        start = calendar.getTime();
        list = service.listNotifications(start, "GMT", 0, 10, null);
        assertNotNull(list);
        // No notification is expected on 9 August, the day after every date set above.
        assertEquals(0, list.size());
        for (ServiceNotification serviceNotification : list) {
            assertTrue(DateUtils.isSameDay(start, serviceNotification.getRecordedOn()));
        }

        Calendar today = Calendar.getInstance();
        ServiceNotification notify = new ServiceNotification(
            getRootUser(),
            ServiceNotification.Type.RESOLUTION, "Test Notification", "Resolution type notification", "1");
        // Recorded at the current moment, so the query for today's midnight below should return
        // it.
        notify.setRecordedOn(today.getTime());
        serviceNotificationDAO.save(notify);
        serviceNotificationDAO.flush();

        // Moves to today's local midnight; milliseconds keep their current value, which stays well
        // inside the day.
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0, 0);
        start = today.getTime();
        // Exactly one result is expected, so no other notification may be listed for today.
        list = service.listNotifications(start, "GMT", 1, 10, null);
        assertNotNull(list);
        assertEquals(1, list.size());
        for (ServiceNotification serviceNotification : list) {
            assertTrue(DateUtils.isSameDay(start, serviceNotification.getRecordedOn()));
        }

        calendar.set(2011, 7, 12, 0, 0, 0);
        start = calendar.getTime();
        list = service.listNotifications(start, "GMT", 1, 10, null);
        assertNotNull(list);
        assertEquals(0, list.size());
        for (ServiceNotification serviceNotification : list) {
            assertTrue(DateUtils.isSameDay(start, serviceNotification.getRecordedOn()));
        }

        Calendar yesterday = Calendar.getInstance();
        // The three-argument set keeps the time of day and relies on lenient Calendar rollover: on
        // 1 March, DATE - 1 is 0, which resolves to the last day of February.
        yesterday.set(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE) - 1);
        notify = new ServiceNotification(
            getRootUser(),
            ServiceNotification.Type.DISRUPTION, "Test Notification1", "Disruption type notification", "1");
        notify.setRecordedOn(yesterday.getTime());
        serviceNotificationDAO.save(notify);
        serviceNotificationDAO.flush();

        // Moving to midnight after the shift keeps the rolled-over date, giving the start of
        // yesterday for the query.
        yesterday.set(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE), 0, 0, 0);
        start = yesterday.getTime();
        list = service.listNotifications(start, "GMT", 1, 10, null);
        assertNotNull(list);
        assertEquals(1, list.size());

        Calendar tomorrow = Calendar.getInstance();
        // Same rollover in the other direction: on 31 January, DATE + 1 is 32, which resolves to 1
        // February.
        tomorrow.set(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE) + 1);
        notify = new ServiceNotification(
            getRootUser(),
            ServiceNotification.Type.ISSUE, "Test Notification2", "ISSUE type notification", "1");
        notify.setRecordedOn(tomorrow.getTime());
        serviceNotificationDAO.save(notify);
        serviceNotificationDAO.flush();

        tomorrow.set(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE), 0, 0, 0);
        start = tomorrow.getTime();
        list = service.listNotifications(start, "GMT", 1, 10, null);
        assertNotNull(list);
        // The tomorrow-dated notification is counted for tomorrow's date even though its recorded
        // time is later than the current moment.
        assertEquals(1, list.size());

    }


    @Test
    public void testGetLatestNotification() throws Exception {

        ServiceNotification notification = service.recordDisruption("Latest Notification", "test", "1");
        // The returned entity already carries a positive generated id, so it has been stored.
        assertTrue(notification.getId() > 0);

        // The latest notification for "1" must be the disruption just recorded, so no later one
        // may exist for that value.
        ServiceNotification found = service.getLatestNotification("1");
        assertEquals(notification, found);
        assertEquals(ServiceNotification.Type.DISRUPTION, found.getNotificationType());
        assertEquals("Latest Notification", found.getSubject());
        assertEquals("test", found.getDescription());
    }

    @Test
    public void testRecordDisruption() throws Exception {

        ServiceNotification notification = service.recordDisruption("test", "test", "1");
        assertTrue(notification.getId() > 0);

        // The DAO lookup is given the current time, null and false, and must return the record
        // just made, so no stored notification may be later than it.
        ServiceNotification found = serviceNotificationDAO.getLatestNotification(new Date(), null, false);
        assertEquals(notification, found);
        assertEquals(Type.DISRUPTION, found.getNotificationType());
        assertEquals("test", found.getSubject());
        assertEquals("test", found.getDescription());
    }

    @Test
    public void testRecordIssue() throws Exception {

        ServiceNotification notification = service.recordIssue("test", "test", "1");
        assertTrue(notification.getId() > 0);

        // Same lookup as in testRecordDisruption; only the expected type differs.
        ServiceNotification found = serviceNotificationDAO.getLatestNotification(new Date(), null, false);
        assertEquals(notification, found);
        assertEquals(Type.ISSUE, found.getNotificationType());
        assertEquals("test", found.getSubject());
        assertEquals("test", found.getDescription());
    }

    @Test
    public void testRecordResolution() throws Exception {

        ServiceNotification notification = service.recordResolution("test", "test", "1");
        assertTrue(notification.getId() > 0);

        // Same lookup again, here expecting a RESOLUTION.
        ServiceNotification found = serviceNotificationDAO.getLatestNotification(new Date(), null, false);
        assertEquals(notification, found);
        assertEquals(Type.RESOLUTION, found.getNotificationType());
        assertEquals("test", found.getSubject());
        assertEquals("test", found.getDescription());
    }

    @Test
    public void testListAllNotification() throws Exception {

        //List all already existing
        int existingCount = service.listAllNotifications(0, 0).size();

        // Both windows lie in the future: the first starts 4 days on and lasts 5 hours, the second
        // starts 5 days after that end and lasts 6 hours.
        calendar.add(Calendar.DATE, 4);
        Date start = calendar.getTime();
        calendar.add(Calendar.HOUR_OF_DAY, 5);
        Date end = calendar.getTime();
        service.recordPlannedMaintenance("test1", "test1", "1", start, end);

        calendar.add(Calendar.DATE, 5);
        start = calendar.getTime();
        calendar.add(Calendar.HOUR_OF_DAY, 6);
        end = calendar.getTime();
        service.recordPlannedMaintenance("test2", "test2", "2", start, end);

        List<ServiceNotification> notifications = service.listAllNotifications(0, 3);
        // With (0, 0) the call returns every notification, as its count must rise by exactly the
        // two recorded here.
        notifications = service.listAllNotifications(0, 0);
        assertEquals(notifications.size(), existingCount + 2);
    }

    @Test
    public void testListNotificationByZone() throws Exception {

        calendar.add(Calendar.DATE, 4);
        Date start = calendar.getTime();
        calendar.add(Calendar.HOUR_OF_DAY, 5);
        Date end = calendar.getTime();
        service.recordPlannedMaintenance("test", "test", "1", start, end);
        List<ServiceNotification> notifications = service.listNotificationsByZone("1", 0, 0);
        // The exact count of 3 relies on the second argument capping the page and on at least two
        // other stored notifications for "1" besides the one just recorded.
        notifications = service.listNotificationsByZone("1", 0, 3);
        assertEquals(3, notifications.size());

    }

    @Test
    public void testRecordMaintenance() throws Exception {

        calendar.add(Calendar.DATE, 4);
        Date start = calendar.getTime();
        calendar.add(Calendar.HOUR_OF_DAY, 5);
        Date end = calendar.getTime();
        ServiceNotification notification = service.recordPlannedMaintenance("test", "test", "1", start, end);
        assertTrue(notification.getId() > 0);

        // Exactly one planned notification is expected, so the DAO must list no other with a null
        // argument.
        List<ServiceNotification> list = serviceNotificationDAO.listPlannedNotifications(null);
        assertEquals(1, list.size());
        ServiceNotification found = list.get(0);
        assertEquals(notification, found);
        assertEquals(Type.MAINTENANCE, found.getNotificationType());
        assertEquals("test", found.getSubject());
        assertEquals("test", found.getDescription());


        // The change goes through the service's update and is then read back from a new DAO
        // listing.
        found.setDescription("Updated Test");
        service.updateServiceNotification(found);
        list = serviceNotificationDAO.listPlannedNotifications(null);
        found = list.get(0);
        assertEquals("Updated Test", found.getDescription());

        // After deletion the listing is empty, confirming that the single entry was this
        // notification.
        service.deleteServiceNotification(found);
        list = serviceNotificationDAO.listPlannedNotifications(null);
        assertEquals(0, list.size());
    }

    @Test
    public void testLocateNotificationByID() throws Exception {
        calendar.add(Calendar.DATE, 4);
        Date start = calendar.getTime();
        calendar.add(Calendar.HOUR_OF_DAY, 5);
        Date end = calendar.getTime();
        ServiceNotification notification = service.recordPlannedMaintenance("test", "test", "1", start, end);
        assertTrue(notification.getId() > 0);
        // The lookup takes the id as a string, so it is converted with toString.
        ServiceNotification found = service.locateServiceNotificationById(notification.getId().toString());
        assertEquals(notification.getId(), found.getId());
        // A non-numeric id is expected to fail with "Invalid Notification ID"; a numeric id with
        // no stored row fails with "Object Retrieval Failed".
        try{
        found = service.locateServiceNotificationById("INVALIDID");}
        catch (Exception ex){
            assertEquals(ex.getMessage(),"Invalid Notification ID");
        }
        try{
            found = service.locateServiceNotificationById("123456");}
        catch (Exception ex){
            assertEquals(ex.getMessage(),"Object Retrieval Failed");
        }
        // If either lookup throws, found still holds the result of the valid lookup, which these
        // assertions then check.
        assertEquals(notification.getId(), found.getId());
        assertEquals("test", found.getSubject());
        assertEquals("test", found.getDescription());
    }

    @Test(expected = IllegalArgumentException.class)
    public void testRecordMaintenanceBadEndDate() throws Exception {

        calendar.add(Calendar.DATE, 4);
        Date start = calendar.getTime();
        calendar.add(Calendar.HOUR_OF_DAY, 5);
        Date end = calendar.getTime();
        // Arguments are swapped so the end lies 5 hours before the start, which
        // recordPlannedMaintenance rejects with IllegalArgumentException.
        service.recordPlannedMaintenance("test", "test", "1", end, start);
    }


    @Test
    public void testgetPlannedNotification() {
        Date start = calendar.getTime();
        calendar.add(Calendar.HOUR_OF_DAY, 5);
        Date end = calendar.getTime();
        // Saved straight through the DAO; getPlannedNotification then finds it by the generated
        // id.
        ServiceNotification notification = new ServiceNotification(getRootUser(), start, end, "planned", "planned down time", "1");
        serviceNotificationDAO.save(notification);

        ServiceNotification notification1 = service.getPlannedNotification(notification.getId());
        assertEquals(notification, notification1);
    }

}
