/*
 * Adds look-ups of account types to the generic entity operations of GenericDAO: by name, by the
 * registration or billing role the method names give, or all of them.
 */
package com.vmops.persistence;

import java.util.List;

import com.vmops.model.AccountType;

/**
 * Data access to {@link AccountType}.
 */
public interface AccountTypeDAO extends GenericDAO<AccountType> {

    AccountType getDefaultSelfRegistrationAccountType();

    AccountType getDefaultRegistrationAccountType();

    AccountType getOnDemandPostPaidAccountType();

    AccountType getTrialAccountType();

    AccountType getAccountTypeByName(String name);

    List<AccountType> getAllAccountTypes();
}
