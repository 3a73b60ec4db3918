/*
 * Declares the calls the portal makes to CloudStack to create domains and accounts, list users and
 * virtual machines, change an account's state, register a user's API keys and remove a user.
 * Disabling and locking return an AsyncJob that carries only a job id, while enabling returns
 * nothing.
 */
package com.vmops.adapter.cloudstack.client;

import com.vmops.adapter.cloudstack.client.impl.responses.RegisterResponse;
import com.vmops.adapter.cloudstack.model.Account;
import com.vmops.adapter.cloudstack.model.AsyncJob;
import com.vmops.adapter.cloudstack.model.Domain;
import com.vmops.adapter.cloudstack.model.User;
import com.vmops.adapter.cloudstack.model.VM;
import com.vmops.platform.service.CloudManagementService;
import com.vmops.service.exceptions.CloudServiceException;

import java.util.List;

/**
 * Client of the CloudStack management API: domains, accounts and users, and virtual machines. In tests the
 * in-memory common.MockCloudService stands in for it. CloudServiceException is unchecked.
 */
public interface CloudService {

    Domain createDomain(String name, String parentId) throws CloudServiceException;

    /**
     * Returns an Account rather than a User; vmLimit goes in as a Long, but Account keeps it as a
     * String.
     */
    Account createUser(String username, String password, String firstName, String lastName, String email,
            String domainId, Long type, Long vmLimit, String timezone) throws CloudServiceException;

    List<User> listUsers(String id, String domainId, String username, CloudManagementService.UserState state);

    AsyncJob disableAccount(String account, String domainId) throws CloudServiceException;

    AsyncJob lockAccount(String accountName, String domainId) throws CloudServiceException;

    void enableAccount(String accountName, String domainId) throws CloudServiceException;

    List<VM> listVirtualMachines(String domainId, CloudManagementService.VMState state) throws CloudServiceException;

    /**
     * Overload of the listing above that also names one account within the domain.
     */
    List<VM> listVirtualMachines(String domainId, String account,
            CloudManagementService.VMState state) throws CloudServiceException;

    /**
     * The new key pair is reached through RegisterResponse.getUserKeys().
     */
    RegisterResponse registerUser(String id);

    Boolean removeUser(String userId);
}
