package com.vmops.service;

import java.util.List;

import com.vmops.model.AccountType;

/**
 * Account types: lists, lookups and updates.
 */
public interface AccountTypeService {

    List<AccountType> getAccountTypes();

    AccountType locateAccountTypeById(String id);

    /**
     * @return the last account type flagged default-registered, or null
     */
    AccountType locateDefaultRegisteredAccountType();

    AccountType locateAccountTypeName(String name);

    void update(AccountType accountType);
}
