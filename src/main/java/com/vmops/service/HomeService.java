package com.vmops.service;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.vmops.model.HomeObject;
import com.vmops.model.Tenant;
import com.vmops.model.User;

/**
 * What the portal's home page shows a user of a tenant.
 */
public interface HomeService {

    /**
     * @return the virtual machine counts the user sees: the whole tenant's for an account admin, else the user's own
     */
    HomeObject getHomeObject(Tenant tenant, User user, Date date);

    /**
     * @return one entry per virtual machine state, with the keys "state" and "count"
     */
    List<HashMap<String, String>> getUserHomeObjectList(Tenant tenant, User user);
}
