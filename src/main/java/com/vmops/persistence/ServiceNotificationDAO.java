package com.vmops.persistence;

import java.util.Date;
import java.util.List;

import com.vmops.model.ServiceNotification;

/**
 * Data access to the service notifications.
 */
public interface ServiceNotificationDAO extends GenericDAO<ServiceNotification> {

    /**
     * @param before latest recording time, inclusive
     * @param zone the zone, null for all zones
     * @param includeMaintenance whether planned maintenance notices count
     * @return the notification recorded last at or before the time, or null
     */
    ServiceNotification getLatestNotification(Date before, String zone, boolean includeMaintenance);

    /**
     * @param zone the zone, null for all zones
     * @return the maintenance windows that have not ended yet, earliest first
     */
    List<ServiceNotification> listPlannedNotifications(String zone);
}
