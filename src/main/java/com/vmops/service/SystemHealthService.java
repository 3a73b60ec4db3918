package com.vmops.service;

import java.util.Date;
import java.util.List;

import com.vmops.model.ServiceNotification;

/**
 * The health of the service as recorded by service notifications: disruptions, issues, resolutions and planned
 * maintenance windows.
 */
public interface SystemHealthService {

    /**
     * Health of the service.
     */
    enum Health {
        /**
         * Ordinals follow declaration order, so reordering these constants changes any ordinal
         * stored or compared elsewhere.
         */
        NORMAL, ISSUE, DOWN
    }

    /**
     * @return the health at the end of the day that starts at date
     */
    Health getSystemHealth(Date date, String zone);

    /**
     * @return the health at the instant
     */
    Health getSystemHealthStatus(Date date, String zone);

    List<ServiceNotification> listPlannedNotifications(String zone, int page, int perPage);

    /**
     * Unpaged form of the overload above, for all planned notifications in the zone.
     */
    List<ServiceNotification> listPlannedNotifications(String zone);

    /**
     * @throws IllegalArgumentException when end lies before start
     */
    ServiceNotification recordPlannedMaintenance(String subject, String description, String zone, Date start,
            Date end);

    /**
     * @return the notifications recorded during the day that starts at dayStart in the time zone
     */
    List<ServiceNotification> listNotifications(Date dayStart, String timeZoneId, int page, int perPage,
            String zone);

    /**
     * Disruptions, issues and resolutions are the notifications the health is read from. Each of
     * these methods records one of the three kinds.
     */
    ServiceNotification recordDisruption(String subject, String description, String zone);

    ServiceNotification recordIssue(String subject, String description, String zone);

    ServiceNotification recordResolution(String subject, String description, String zone);

    ServiceNotification getLatestNotification(String zone);

    List<ServiceNotification> listAllNotifications(int page, int perPage);

    List<ServiceNotification> listNotificationsByZone(String zone, int page, int perPage);

    void updateServiceNotification(ServiceNotification notification);

    /**
     * Removes the notification itself. To change its health effect in place, use
     * updateServiceNotification.
     */
    void deleteServiceNotification(ServiceNotification notification);

    /**
     * @throws IllegalArgumentException "Invalid Notification ID" for an id that is not a number
     * @throws org.springframework.orm.ObjectRetrievalFailureException "Object Retrieval Failed" for an unknown id
     */
    ServiceNotification locateServiceNotificationById(String id);

    /**
     * Takes a Long, unlike locateServiceNotificationById, so there is no parsing here and no
     * "Invalid Notification ID" error.
     */
    ServiceNotification getPlannedNotification(Long id);
}
