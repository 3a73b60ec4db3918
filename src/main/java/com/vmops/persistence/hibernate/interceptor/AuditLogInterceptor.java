/*
 * Hooks into Hibernate's session events. onSave, onFlushDirty and onDelete turn each tenant or
 * user passing through into an entry held in a per-thread list, and postFlush hands that list to
 * the Spring event publisher and starts a fresh one. afterTransactionCompletion clears the list,
 * so entries of a transaction that ended without another flush do not carry over into the thread's
 * next transaction. The current user comes from the Spring Security context and may be null.
 */
package com.vmops.persistence.hibernate.interceptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.EmptyInterceptor;
import org.hibernate.Transaction;
import org.hibernate.type.Type;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

import com.vmops.model.AuditLog;
import com.vmops.model.EntityBase;
import com.vmops.model.Tenant;
import com.vmops.model.User;

/**
 * Records the creation, change and deletion of tenants and users as {@link AuditLog} entries and publishes the
 * entries of each flush as one {@link AuditLogEvent}. Entries are collected per thread and dropped when the
 * transaction ends.
 */
@Component
public class AuditLogInterceptor extends EmptyInterceptor implements ApplicationEventPublisherAware {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(AuditLogInterceptor.class);

    /**
     * What happened to the audited object.
     */
    public enum Action {
        Create, Update, Delete, Login, Logout
    }

    /**
     * initialValue gives each thread its own empty list on the first get and again after every
     * remove.
     */
    private final transient ThreadLocal<List<AuditLog>> collected = new ThreadLocal<List<AuditLog>>() {
        @Override
        protected List<AuditLog> initialValue() {
            return new ArrayList<AuditLog>();
        }
    };

    /**
     * Set by Spring through ApplicationEventPublisherAware. While it is null, postFlush still
     * clears the entries but publishes nothing.
     */
    private transient ApplicationEventPublisher publisher;

    @Override
    public void setApplicationEventPublisher(ApplicationEventPublisher publisher) {
        this.publisher = publisher;
    }

    @Override
    public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
        record(entity, Action.Create, state, propertyNames);
        // Returning false tells Hibernate that the state array was not modified.
        return false;
    }

    @Override
    public boolean onFlushDirty(Object entity, Serializable id, Object[] currentState, Object[] previousState,
            String[] propertyNames, Type[] types) {
        record(entity, Action.Update, currentState, propertyNames);
        return false;
    }

    @Override
    public void onDelete(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
        record(entity, Action.Delete, state, propertyNames);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void postFlush(Iterator entities) {
        List<AuditLog> logs = collected.get();
        if (logs.isEmpty()) {
            return;
        }
        // The list is detached from the thread before publishing, so the event keeps this flush's
        // entries while the next flush collects into a new list.
        collected.remove();
        if (publisher != null) {
            publisher.publishEvent(new AuditLogEvent(this, logs));
        }
    }

    @Override
    public void afterTransactionCompletion(Transaction tx) {
        collected.remove();
    }

    private void record(Object entity, Action action, Object[] state, String[] propertyNames) {
        if (!(entity instanceof Tenant || entity instanceof User)) {
            return;
        }
        AuditLog log = new AuditLog(new Date(), describe(state, propertyNames), action.name(), currentUser(),
                (EntityBase) entity);
        logger.debug("Audit " + action + " of " + entity);
        collected.get().add(log);
    }

    /**
     * The simple-valued properties as "name=value" pairs.
     */
    private static String describe(Object[] state, String[] propertyNames) {
        StringBuilder description = new StringBuilder();
        for (int i = 0; i < propertyNames.length; i++) {
            Object value = state[i];
            // Only values of these types are written, so associations and collections are skipped,
            // and a null is written as name=null. For names {name, tenant, enabled} with values
            // {"acme", a Tenant, true}, the result is "name=acme, enabled=true".
            if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                    || value instanceof Date || value instanceof Enum) {
                if (description.length() > 0) {
                    description.append(", ");
                }
                description.append(propertyNames[i]).append('=').append(value);
            }
        }
        return description.toString();
    }

    private static User currentUser() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // An anonymous request, or a principal of any other type, gives a null user.
        if (authentication != null && authentication.getPrincipal() instanceof User) {
            return (User) authentication.getPrincipal();
        }
        return null;
    }
}
