package com.vmops.usage.persistence;

import com.vmops.persistence.GenericDAO;
import com.vmops.usage.model.UserUsage;

import java.util.List;

/**
 * Data access for {@link UserUsage}.
 */
public interface UserUsageDAO extends GenericDAO<UserUsage> {

    /**
     * @return the usages of the user in id order; only the unrated ones (rated not 1) when unratedOnly
     */
    List<UserUsage> findByUserId(Long userId, boolean unratedOnly);
}
