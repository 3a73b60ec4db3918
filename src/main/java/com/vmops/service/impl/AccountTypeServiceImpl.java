/*
 * Serves account types from AccountTypeDAO: lookups by id and by name go straight to the DAO, the
 * default registration type is picked by scanning the full list, and updates are saved inside a
 * transaction.
 */
package com.vmops.service.impl;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.vmops.model.AccountType;
import com.vmops.persistence.AccountTypeDAO;
import com.vmops.service.AccountTypeService;

/**
 * Account types kept by Hibernate, listed by id.
 */
@Service
public class AccountTypeServiceImpl implements AccountTypeService {

    @Autowired
    private AccountTypeDAO accountTypeDAO;

    @Override
    public List<AccountType> getAccountTypes() {
        return accountTypeDAO.getAllAccountTypes();
    }

    @Override
    public AccountType locateAccountTypeById(String id) {
        return accountTypeDAO.find(id);
    }

    @Override
    public AccountType locateDefaultRegisteredAccountType() {
        // Scans every type without stopping at a match, so when several are flagged
        // default-registered the last one in the list from getAccountTypes wins; with none flagged
        // the result is null.
        AccountType found = null;
        for (AccountType accountType : getAccountTypes()) {
            if (accountType.isDefaultRegistered()) {
                found = accountType;
            }
        }
        return found;
    }

    @Override
    public AccountType locateAccountTypeName(String name) {
        return accountTypeDAO.getAccountTypeByName(name);
    }

    @Override
    @Transactional
    public void update(AccountType accountType) {
        accountTypeDAO.save(accountType);
    }
}
