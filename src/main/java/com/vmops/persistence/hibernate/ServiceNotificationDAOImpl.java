/*
 * Reads service notifications for display: the newest one recorded up to a point in time,
 * optionally limited to one zone and optionally skipping maintenance notices, and the maintenance
 * notices whose planned end is still ahead. Both queries open a criteria on the current session
 * and add a zone restriction only when a zone is given.
 */
package com.vmops.persistence.hibernate;

import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

import org.springframework.stereotype.Repository;

import com.vmops.model.ServiceNotification;
import com.vmops.persistence.ServiceNotificationDAO;

/**
 * Hibernate implementation of {@link ServiceNotificationDAO}.
 */
@Repository
public class ServiceNotificationDAOImpl extends GenericDAOImpl<ServiceNotification> implements ServiceNotificationDAO {

    @Override
    public ServiceNotification getLatestNotification(Date before, String zone, boolean includeMaintenance) {
        Criteria criteria = getSession().createCriteria(ServiceNotification.class);
        criteria.add(Restrictions.le("recordedOn", before));
        if (zone != null) {
            criteria.add(Restrictions.eq("zone", zone));
        }
        if (!includeMaintenance) {
            criteria.add(Restrictions.ne("notificationType", ServiceNotification.Type.MAINTENANCE));
        }
        // Newest recordedOn first, with the higher id breaking a tie between equal timestamps; at
        // most one row is kept, so uniqueResult returns that row, or null when nothing matches.
        criteria.addOrder(Order.desc("recordedOn")).addOrder(Order.desc("id")).setMaxResults(1);
        return (ServiceNotification) criteria.uniqueResult();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServiceNotification> listPlannedNotifications(String zone) {
        Criteria criteria = getSession().createCriteria(ServiceNotification.class);
        criteria.add(Restrictions.eq("notificationType", ServiceNotification.Type.MAINTENANCE));
        criteria.add(Restrictions.gt("plannedEnd", new Date()));
        if (zone != null) {
            criteria.add(Restrictions.eq("zone", zone));
        }
        criteria.addOrder(Order.asc("plannedStart"));
        return criteria.list();
    }
}
