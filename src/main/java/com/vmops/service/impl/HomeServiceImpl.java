/*
 * Counts the virtual machines on the cloud platform for a dashboard: the home object holds the
 * running and stopped counts, and the list holds one count per VM state. Each count is a separate
 * listing call to CloudService, scoped to the tenant's domain, and also to the username unless the
 * user holds the account-admin role.
 */
package com.vmops.service.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.stereotype.Service;

import com.vmops.adapter.cloudstack.client.CloudService;
import com.vmops.adapter.cloudstack.model.VM;
import com.vmops.model.Authority;
import com.vmops.model.HomeObject;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.platform.service.CloudManagementService.VMState;
import com.vmops.service.HomeService;

/**
 * Counts the virtual machines of the user or tenant on the cloud platform.
 */
@Service
public class HomeServiceImpl implements HomeService {

    /**
     * Absent from contexts without the cloud platform.
     */
    @Autowired(required = false)
    private CloudService cloudService;

    @Override
    public HomeObject getHomeObject(Tenant tenant, User user, Date date) {
        return new HomeObject(countVirtualMachines(tenant, user, VMState.Running),
                countVirtualMachines(tenant, user, VMState.Stopped));
    }

    @Override
    public List<HashMap<String, String>> getUserHomeObjectList(Tenant tenant, User user) {
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        // One entry per VMState value, in declaration order, each map holding the state's name and
        // its count as a string.
        for (VMState state : VMState.values()) {
            HashMap<String, String> entry = new HashMap<String, String>();
            entry.put("state", state.name());
            entry.put("count", Integer.toString(countVirtualMachines(tenant, user, state)));
            list.add(entry);
        }
        return list;
    }

    private int countVirtualMachines(Tenant tenant, User user, VMState state) {
        // Without a CloudService bean every count is 0 rather than an error.
        if (cloudService == null) {
            return 0;
        }
        List<VM> vms;
        if (isAccountAdmin(user)) {
            vms = cloudService.listVirtualMachines(tenant.getDomainId(), state);
        } else {
            vms = cloudService.listVirtualMachines(tenant.getDomainId(), user.getUsername(), state);
        }
        // A null listing counts as 0.
        return vms == null ? 0 : vms.size();
    }

    private static boolean isAccountAdmin(User user) {
        // Compares authority names, so the role must be granted under exactly the name of the
        // ROLE_ACCOUNT_ADMIN constant.
        for (GrantedAuthority authority : user.getAuthorities()) {
            if (Authority.Type.ROLE_ACCOUNT_ADMIN.name().equals(authority.getAuthority())) {
                return true;
            }
        }
        return false;
    }
}
