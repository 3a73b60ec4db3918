package com.vmops.adapter.cloudstack.client;

import com.vmops.adapter.cloudstack.client.impl.responses.RegisterResponse;
import com.vmops.adapter.cloudstack.client.responses.CloudServiceResponse;
import com.vmops.adapter.cloudstack.client.responses.QueryAsyncJobResultResponse;
import com.vmops.adapter.cloudstack.model.Account;
import com.vmops.adapter.cloudstack.model.AsyncJob;
import com.vmops.adapter.cloudstack.model.Capability;
import com.vmops.adapter.cloudstack.model.Capacity;
import com.vmops.adapter.cloudstack.model.Configuration;
import com.vmops.adapter.cloudstack.model.DiskOffering;
import com.vmops.adapter.cloudstack.model.Domain;
import com.vmops.adapter.cloudstack.model.Event;
import com.vmops.adapter.cloudstack.model.Hypervisor;
import com.vmops.adapter.cloudstack.model.IpAddress;
import com.vmops.adapter.cloudstack.model.Network;
import com.vmops.adapter.cloudstack.model.NetworkOffering;
import com.vmops.adapter.cloudstack.model.Pod;
import com.vmops.adapter.cloudstack.model.ResourceLimit;
import com.vmops.adapter.cloudstack.model.ServiceOffering;
import com.vmops.adapter.cloudstack.model.User;
import com.vmops.adapter.cloudstack.model.VM;
import com.vmops.adapter.cloudstack.model.VMTemplate;
import com.vmops.adapter.cloudstack.model.Volume;
import com.vmops.adapter.cloudstack.model.Zone;
import com.vmops.platform.service.CloudManagementService;
import com.vmops.service.exceptions.CloudServiceException;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Client of the CloudStack management API: domains, accounts and users, virtual machines, offerings, networks,
 * zones and resource limits. In tests the in-memory common.MockCloudService stands in for it.
 * CloudServiceException is unchecked.
 */
public interface CloudService {

    Domain createDomain(String name, String parentId) throws CloudServiceException;

    List<Domain> listDomains() throws CloudServiceException;

    List<ServiceOffering> listServiceOfferings() throws CloudServiceException;

    List<ServiceOffering> listServiceOfferings(String virtualmachineid) throws CloudServiceException;

    List<DiskOffering> listDiskOfferings() throws CloudServiceException;

    List<IpAddress> listPublicIpAddresses();

    List<Volume> listVolumes();

    Account createUser(String username, String password, String firstName, String lastName, String email,
            String domainId, Long type, Long vmLimit, String timezone) throws CloudServiceException;

    AsyncJob removeAccount(String userId) throws CloudServiceException;

    List<User> listUsers(String id, String domainId, String username, CloudManagementService.UserState state);

    AsyncJob disableAccount(String account, String domainId) throws CloudServiceException;

    AsyncJob lockAccount(String accountName, String domainId) throws CloudServiceException;

    List<Account> listAccounts(Long cloudAccountId, String name, String domainId,
            CloudManagementService.AccountState state) throws CloudServiceException;

    Capability listCapabilities() throws CloudServiceException;

    List<VMTemplate> listTemplates(CloudManagementService.VMTemplateFilter filter, String zoneId,
            String templateId) throws CloudServiceException;

    List<VMTemplate> listTemplates(CloudManagementService.VMTemplateFilter filter, String zoneId, String templateId,
            Integer page, Integer perPage) throws CloudServiceException;

    List<VMTemplate> listIsos(CloudManagementService.VMTemplateFilter filter,
            String zoneId) throws CloudServiceException;

    List<VMTemplate> listIsos(CloudManagementService.VMTemplateFilter filter, String zoneId, Integer page,
            Integer perPage) throws CloudServiceException;

    void enableAccount(String accountName, String domainId) throws CloudServiceException;

    String getLoginUrl(String username, String password, String domainId) throws CloudServiceException;

    AsyncJob deleteDomain(String domainId, boolean cleanup) throws CloudServiceException;

    List<VM> listVirtualMachines(String domainId, CloudManagementService.VMState state) throws CloudServiceException;

    List<ServiceOffering> listServiceOfferings(String virtualmachineid, Integer page,
            Integer perPage) throws CloudServiceException;

    List<ServiceOffering> listServiceOfferings(Integer page, Integer perPage) throws CloudServiceException;

    List<DiskOffering> listDiskOfferings(Integer page, Integer perPage) throws CloudServiceException;

    List<IpAddress> listPublicIpAddresses(Integer page, Integer perPage);

    List<Volume> listVolumes(Integer page, Integer perPage);

    List<VM> listVirtualMachines(String domainId, CloudManagementService.VMState state, Integer page,
            Integer perPage) throws CloudServiceException;

    List<VM> listVirtualMachineById(String vmId) throws CloudServiceException;

    List<VM> listVirtualMachineById(String vmId, Integer page, Integer perPage) throws CloudServiceException;

    String stopVirtualMachine(String id) throws CloudServiceException;

    String startVirtualMachine(String id) throws CloudServiceException;

    String rebootVirtualMachine(String id) throws CloudServiceException;

    String destroyVirtualMachine(String id) throws CloudServiceException;

    VM recoverVirtualMachine(String id) throws CloudServiceException;

    VM updateVirtualMachine(String id, String displayname, String group, Boolean haenable,
            String ostypeid) throws CloudServiceException;

    String attachIso(String id, String virtualmachineid) throws CloudServiceException;

    String detachIso(String virtualmachineid) throws CloudServiceException;

    String resetPasswordForVirtualMachine(String id) throws CloudServiceException;

    VM changeServiceForVirtualMachine(String id, String serviceofferingid) throws CloudServiceException;

    List<VM> listVirtualMachines(String domainId, String account,
            CloudManagementService.VMState state) throws CloudServiceException;

    List<VM> listVirtualMachines(String domainId, String account, CloudManagementService.VMState state,
            Integer page, Integer perPage) throws CloudServiceException;

    Network createNetwork(String zoneId, String networkOfferingId, String name, String displayText, String account,
            Long domainId) throws CloudServiceException;

    List<NetworkOffering> listNetworkOfferings() throws CloudServiceException;

    List<NetworkOffering> listNetworkOfferings(Integer page, Integer perPage) throws CloudServiceException;

    List<AsyncJob> listAsyncJobs() throws CloudServiceException;

    QueryAsyncJobResultResponse queryAsyncJobResult(String jobid) throws CloudServiceException;

    List<Zone> listZones() throws CloudServiceException;

    List<Zone> listZones(Integer page, Integer perPage) throws CloudServiceException;

    List<Hypervisor> listHypervisors(String zoneId) throws CloudServiceException;

    List<Zone> listZones(String domainId, String zoneId, Boolean available) throws CloudServiceException;

    List<Zone> listZones(String domainId, String zoneId, Boolean available, Integer page,
            Integer perPage) throws CloudServiceException;

    String getSSOParams(String username, String key, String domainId);

    List<Event> listEvents(Integer page, Integer perPage, String endDate) throws CloudServiceException;

    List<Pod> listPods(String accountName, String domainId, String zoneId);

    List<Pod> listPods(String accountName, String domainId, String zoneId, Integer page, Integer pagesize);

    List<Capacity> listCapacity(String hostId, String podId, String zoneId, String type);

    List<Capacity> listCapacity(String hostId, String podId, String zoneId, String type, Integer page, Integer perPage);

    void updateResourceLimit(String resourceType, String account, String domainId, Long max);

    CloudServiceResponse invokeCSApi(String command, List<NameValuePair> params, String signature, String key);

    User createUserWithExistingAccount(String user, String password, String firstName, String lastName,
            String emailName, String domainId, String account, String timeZone) throws CloudServiceException;

    List<Network> listNetworks(String account, String domainId, String type) throws CloudServiceException;

    List<Network> listNetworks(String account, String domainId, String type, Integer page,
            Integer perPage) throws CloudServiceException;

    AsyncJob deployVirtualMachine(String serviceofferingid, String templateId, String zoneId, String networkIds,
            String securityGroupIds, String domainId, String account, String displayName, String name, String group,
            String hypervisor, String diskOfferingId, String keypair, String diskSize,
            String keyboard) throws CloudServiceException;

    RegisterResponse registerUser(String id);

    Boolean removeUser(String userId);

    List<Configuration> listConfigurations(String name);

    List<ResourceLimit> listResourceLimits(String domainId, String resourceType) throws CloudServiceException;

    List<ResourceLimit> listResourceLimits(String domainId, String account,
            String resourceType) throws CloudServiceException;

    Network createDefaultNetwork(String zoneId, String networkOfferingId, String name, String displayText,
            String account, String domainId) throws CloudServiceException;

    Network createNetwork(String zoneId, String networkOfferingId, String name, String displayText, String account,
            String domainId) throws CloudServiceException;

    String getSSOParams(String username, String key, String domainId, String domainPath);

    List<Account> listAccounts(String cloudAccountId, String name, String domainId,
            CloudManagementService.AccountState state) throws CloudServiceException;

    String restoreVirtualMachine(String id) throws CloudServiceException;
}
