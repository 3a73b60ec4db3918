package com.vmops.persistence;

import java.util.List;

import com.vmops.model.CloudAccount;

/**
 * Data access to {@link CloudAccount}.
 */
public interface CloudAccountDAO extends GenericDAO<CloudAccount> {

    /**
     * @param includeRemoved when false, removed accounts are left out
     */
    List<CloudAccount> findByAccountNameAndDomain(String accountName, String cloudStackDomainId,
            boolean includeRemoved);

    /**
     * Returns a list because one CloudStack account id can match several stored accounts, so
     * callers must handle more than one.
     */
    List<CloudAccount> findByAccountId(String cloudStackAccountId);

    /**
     * @return the first account with this API key, or null
     */
    CloudAccount findByApikey(String apiKey);
}
