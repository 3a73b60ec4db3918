package com.vmops.persistence;

import java.util.List;

import com.vmops.model.AccountType;
import com.vmops.model.AllowedConversion;

/**
 * Data access to the allowed account type conversions.
 */
public interface AllowedConversionDAO extends GenericDAO<AllowedConversion> {

    /**
     * Filters on the source account type only, not on the target.
     */
    List<AllowedConversion> findAllowedConversionsBySourceAccountType(AccountType sourceAccountType);
}
