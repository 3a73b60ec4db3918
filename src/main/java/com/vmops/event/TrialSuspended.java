/*
 * Immutable payload pairing the suspended TrialAccount with a memo, both fixed at construction.
 */
package com.vmops.event;

import com.vmops.model.TrialAccount;

/**
 * Payload: a trial was suspended.
 */
public class TrialSuspended {

    private final TrialAccount trialAccount;

    private final String memo;

    public TrialSuspended(TrialAccount trialAccount, String memo) {
        this.trialAccount = trialAccount;
        this.memo = memo;
    }

    public TrialAccount getTrialAccount() {
        return trialAccount;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        // Shows only the trial account; the memo is left out.
        return "TrialSuspended[" + trialAccount + "]";
    }
}
