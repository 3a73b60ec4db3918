/*
 * Listens for audit events and defers their saving. The handler only registers a synchronization
 * on the publishing thread's transaction. Its afterCommit opens a new transaction and saves the
 * entries one by one through the DAO.
 */
package com.vmops.persistence.hibernate.interceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.transaction.support.TransactionTemplate;

import com.vmops.model.AuditLog;
import com.vmops.persistence.AuditLogDAO;

/**
 * Saves the entries of each {@link AuditLogEvent} once the transaction of the change has committed, in a
 * transaction of their own, so that a rolled-back change leaves no entries.
 */
public class AuditLogWriter implements ApplicationListener<AuditLogEvent> {

    @Autowired
    private AuditLogDAO auditLogDAO;

    @Autowired
    private PlatformTransactionManager transactionManager;

    @Override
    public void onApplicationEvent(final AuditLogEvent event) {
        // registerSynchronization needs active transaction synchronization and throws
        // IllegalStateException when the event is published outside a transaction.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
            @Override
            public void afterCommit() {
                TransactionTemplate template = new TransactionTemplate(transactionManager);
                // Data access in afterCommit would otherwise join the transaction that has already
                // committed and would never be committed itself; REQUIRES_NEW gives the saves a
                // transaction of their own.
                template.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
                template.execute(new TransactionCallbackWithoutResult() {
                    @Override
                    protected void doInTransactionWithoutResult(TransactionStatus status) {
                        for (AuditLog log : event.getAuditLog()) {
                            auditLogDAO.save(log);
                        }
                    }
                });
            }
        });
    }
}
