package com.vmops.service;

import java.util.List;

import com.vmops.model.Tenant;
import com.vmops.model.TrialAccount;

/**
 * Trials of tenants of a trial account type, started with a campaign code.
 */
public interface TrialService {

    /**
     * Starts the trial of a persisted tenant of a trial account type.
     *
     * @throws com.vmops.service.exceptions.TrialCodeInvalidException when the code is null or unknown, or the
     *         tenant's type is not a trial type
     */
    TrialAccount registerTrialAccount(String code, Tenant tenant);

    /**
     * Suspends the trial and its tenant.
     */
    void suspend(TrialAccount trial, String memo);

    /**
     * Ends the trial: it becomes EXPIRED and its tenant is terminated.
     */
    void terminate(TrialAccount trial, String memo);

    /**
     * Stores the trial as given. Use suspend or terminate to change its state together with its
     * tenant's.
     */
    void save(TrialAccount trial);

    /**
     * Takes the numeric id itself, so no parsing or format error can occur here.
     */
    TrialAccount locate(Long id);

    /**
     * @param page 1-based; 0 with perPage 0 returns all
     * @return the ACTIVE trials
     */
    List<TrialAccount> getActiveTrials(int page, int perPage);

    /**
     * Suspends an ACTIVE trial whose expiry date has passed.
     */
    void investigateTrialExpiry(TrialAccount trial);
}
