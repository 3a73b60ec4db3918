package com.vmops.persistence;

import java.util.List;

import com.vmops.model.BillingTransaction;
import com.vmops.model.Tenant;

/**
 * Data access to billing transactions.
 */
public interface BillingTransactionDAO extends GenericDAO<BillingTransaction> {

    /**
     * @return the tenant's transactions in id order, empty when none
     */
    List<BillingTransaction> findByTenant(Tenant tenant);

    /**
     * @return the transaction with the gateway transaction id, or null
     */
    BillingTransaction findByTransactionId(String transactionId);
}
