/*
 * Reports the health of the service in a zone and records, lists, pages and deletes service
 * notifications. Health comes from the most recent notification the DAO finds up to a point in
 * time: a disruption gives DOWN, an issue gives ISSUE, and anything else or nothing gives NORMAL.
 * Recorded notifications carry the current actor from ActorService. Listings go through a shared
 * paging helper that orders by recordedOn, newest first; planned notifications are instead paged
 * in memory.
 */
package com.vmops.service.impl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.vmops.internal.service.ActorService;
import com.vmops.model.ServiceNotification;
import com.vmops.persistence.SearchParams;
import com.vmops.persistence.ServiceNotificationDAO;
import com.vmops.service.SystemHealthService;

/**
 * Derives the health of the service from the latest notification and records notifications.
 */
@Service
@Transactional
public class SystemHealthServiceImpl implements SystemHealthService {

    /**
     * Milliseconds in 24 hours, added as a fixed offset, so daylight-saving changes are ignored.
     */
    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    @Autowired
    private ServiceNotificationDAO serviceNotificationDAO;

    @Autowired
    private ActorService actorService;

    @Override
    public Health getSystemHealth(Date date, String zone) {
        // Looks one day past the given instant, so notifications recorded up to 24 hours later
        // also count. Example: a date at midnight covers everything up to the next midnight.
        return getSystemHealthStatus(new Date(date.getTime() + ONE_DAY), zone);
    }

    @Override
    public Health getSystemHealthStatus(Date date, String zone) {
        ServiceNotification latest = serviceNotificationDAO.getLatestNotification(date, zone, false);
        // No notification at all means no known trouble.
        if (latest == null) {
            return Health.NORMAL;
        }
        // A resolution, or any other type, maps to NORMAL, so a resolution recorded after a
        // disruption clears it.
        switch (latest.getNotificationType()) {
        case DISRUPTION:
            return Health.DOWN;
        case ISSUE:
            return Health.ISSUE;
        default:
            return Health.NORMAL;
        }
    }

    @Override
    public List<ServiceNotification> listPlannedNotifications(String zone, int page, int perPage) {
        List<ServiceNotification> all = serviceNotificationDAO.listPlannedNotifications(zone);
        // A zero or negative page size returns the whole list unpaged.
        if (perPage <= 0) {
            return all;
        }
        // Pages are 1-based, and a page of 0 or less is treated as the first. The start is capped
        // at the size, so a page past the end gives an empty list instead of an exception.
        // Example: 25 items, page 3, perPage 10 gives indices 20 to 25.
        int from = Math.min(Math.max(page - 1, 0) * perPage, all.size());
        // Copies the slice so the caller holds no view backed by the DAO's list.
        return new ArrayList<ServiceNotification>(all.subList(from, Math.min(from + perPage, all.size())));
    }

    @Override
    public List<ServiceNotification> listPlannedNotifications(String zone) {
        return serviceNotificationDAO.listPlannedNotifications(zone);
    }

    @Override
    public ServiceNotification recordPlannedMaintenance(String subject, String description, String zone,
            Date start, Date end) {
        // Equal start and end are accepted; only an end strictly before the start is rejected.
        if (end.before(start)) {
            throw new IllegalArgumentException("The end of the maintenance lies before its start");
        }
        return serviceNotificationDAO.save(new ServiceNotification(actorService.getActor(), start, end, subject, description,
                zone));
    }

    @Override
    public List<ServiceNotification> listNotifications(Date dayStart, String timeZoneId, int page, int perPage,
            String zone) {
        // The day is taken as midnight to midnight in the given time zone; TimeZone.getTimeZone
        // falls back to GMT for an unknown id.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        calendar.setTime(dayStart);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date from = calendar.getTime();
        // Adding one DATE rather than 24 hours lands on the next local midnight, even on 23- or
        // 25-hour days.
        calendar.add(Calendar.DATE, 1);
        Map<String, Object> conditions = new HashMap<String, Object>();
        // The _ge and _lt suffixed keys give the DAO the half-open range [from, next midnight).
        conditions.put("recordedOn_ge", from);
        conditions.put("recordedOn_lt", calendar.getTime());
        // A null zone adds no condition, so every zone is listed.
        if (zone != null) {
            conditions.put("zone", zone);
        }
        return serviceNotificationDAO.findByCriteria(page(page, perPage, "recordedOn"), conditions);
    }

    @Override
    public ServiceNotification recordDisruption(String subject, String description, String zone) {
        return record(ServiceNotification.Type.DISRUPTION, subject, description, zone);
    }

    @Override
    public ServiceNotification recordIssue(String subject, String description, String zone) {
        return record(ServiceNotification.Type.ISSUE, subject, description, zone);
    }

    @Override
    public ServiceNotification recordResolution(String subject, String description, String zone) {
        return record(ServiceNotification.Type.RESOLUTION, subject, description, zone);
    }

    @Override
    public ServiceNotification getLatestNotification(String zone) {
        // Same lookup as the health check, taken as of now.
        return serviceNotificationDAO.getLatestNotification(new Date(), zone, false);
    }

    @Override
    public List<ServiceNotification> listAllNotifications(int page, int perPage) {
        return serviceNotificationDAO.findAll(page(page, perPage, "recordedOn"));
    }

    @Override
    public List<ServiceNotification> listNotificationsByZone(String zone, int page, int perPage) {
        Map<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("zone", zone);
        return serviceNotificationDAO.findByCriteria(page(page, perPage, "recordedOn"), conditions);
    }

    @Override
    public void updateServiceNotification(ServiceNotification notification) {
        serviceNotificationDAO.save(notification);
    }

    @Override
    public void deleteServiceNotification(ServiceNotification notification) {
        serviceNotificationDAO.delete(notification);
    }

    @Override
    public ServiceNotification locateServiceNotificationById(String id) {
        long notificationId;
        try {
            // A non-numeric or null id is reported as IllegalArgumentException.
            notificationId = Long.parseLong(id);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid Notification ID");
        }
        ServiceNotification notification = serviceNotificationDAO.find(notificationId);
        if (notification == null) {
            // An unknown id surfaces as Spring's ObjectRetrievalFailureException instead of null.
            throw new ObjectRetrievalFailureException("Object Retrieval Failed", null);
        }
        return notification;
    }

    @Override
    public ServiceNotification getPlannedNotification(Long id) {
        // Unlike locateServiceNotificationById, passes on whatever find gives back without a
        // check.
        return serviceNotificationDAO.find(id);
    }

    private ServiceNotification record(ServiceNotification.Type type, String subject, String description,
            String zone) {
        // Shared by the three record methods; uses the constructor without start and end dates.
        return serviceNotificationDAO.save(new ServiceNotification(actorService.getActor(), type, subject, description, zone));
    }

    /**
     * Paging from 1-based page numbers (0 is the first page too) and a page size (0 for all), newest first.
     */
    private static SearchParams page(int page, int perPage, String orderBy) {
        // Orders descending on the given property, so the newest come first.
        SearchParams params = SearchParams.forPage(page, perPage);
        params.setOrderBy(orderBy, SearchParams.Order.DESC);
        return params;
    }
}
