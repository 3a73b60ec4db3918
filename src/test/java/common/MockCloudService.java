/*
 * An in-memory CloudService for tests that keeps domains, users and per-domain resource limits in
 * plain collections, and makes up VM lists and job ids from one shared Random. afterPropertiesSet
 * seeds the root domain, then createDomain and createUser add entries. Lookups, state changes and
 * removals walk the per-domain user lists, while a second map keyed by user id is kept in step on
 * create and remove. Resource limits are maps from enum ordinal to maximum, built lazily for any
 * domain that lacks one. Most other operations return null or fixed values.
 */
package common;

import com.vmops.adapter.cloudstack.client.CloudService;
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
import com.vmops.adapter.cloudstack.model.UserKeys;
import com.vmops.adapter.cloudstack.model.VM;
import com.vmops.adapter.cloudstack.model.VMTemplate;
import com.vmops.adapter.cloudstack.model.Volume;
import com.vmops.adapter.cloudstack.model.Zone;
import com.vmops.platform.service.CloudManagementService;
import com.vmops.service.exceptions.CloudServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.springframework.beans.factory.InitializingBean;

/**
 * Holds mutable state in unsynchronized collections, and the instance is meant to be set up by
 * Spring, which calls afterPropertiesSet before use.
 */
public class MockCloudService implements InitializingBean, CloudService {

	/**
	 * Id of the root domain, which top-level domains name as their parent.
	 */
	private static final String ROOT_ID = "Test";

	/**
	 * Domains in creation order. Once afterPropertiesSet has run, the root is first.
	 */
	private List<Domain> domains = new ArrayList<Domain>();

	/**
	 * Domain id to the users created in that domain. User lookups and removals search these lists.
	 */
	private Map<String, List<User>> users = new HashMap<String, List<User>>();

	/**
	 * User id to user, updated alongside users. listUsers reads it only when filtering by username
	 * without a domain.
	 */
	private Map<String, User> allUsers = new HashMap<String, User>();

	/**
	 * Domain id to that domain's limits map, keyed by Resource_Limit_Enum ordinal.
	 */
	private Map<String, Map<Long, Long>> domResLimMap = new HashMap<String, Map<Long, Long>>();
	
	/**
	 * Shared source for job ids and the number and ids of generated VMs, so those values differ
	 * between calls.
	 */
	private Random random = new Random();
	
	/**
	 * Ordinals 0 to 4, in declaration order, are the numeric resource types used as map keys and
	 * as the resourceType strings in limits.
	 */
	public static enum Resource_Limit_Enum {
		VM_LIMIT,
		PUBLIC_IP_LIMIT,
		VOLUME_LIMIT,
		SNAPSHOT_LIMIT,
		TEMPLATE_LIMIT;
	}
	

	/**
	 * Without this call listDomains has no root, though users and limits are still created lazily
	 * for any domain id. The root has no parent id and level 1.
	 */
	public void afterPropertiesSet() {
		Domain root = new Domain();
		root.setId(ROOT_ID);
		root.setLevel(1);
		root.setName("ROOT");
		domains.add(root);
		users.put(root.getId(), new ArrayList<User>());
		domResLimMap.put(root.getId(), generateDomainLimitsMap());
	}

	/**
	 * The name doubles as the id. Reusing a name adds a second domain entry and replaces that id's
	 * user list and limits with fresh empty ones.
	 */
	public Domain createDomain(String name, String parentId)
			throws CloudServiceException {
		Domain domain = new Domain();
		domain.setId(name);
		domain.setName(name);

		// The level is fixed by whether a parent is given: 2 directly under the root, otherwise 3,
		// whatever the parent's own level is.
		if (parentId == null) {
			domain.setLevel(2);
			domain.setParentId(ROOT_ID);
		} else {
			domain.setLevel(3);
			domain.setParentId(parentId);
		}
		domains.add(domain);
		users.put(domain.getId(), new ArrayList<User>());
		domResLimMap.put(domain.getId(), generateDomainLimitsMap());
		return domain;
	}

	/**
	 * Returns the backing list itself, so changes made by the caller alter the mock's domains.
	 */
	public List<Domain> listDomains() throws CloudServiceException {
		return domains;
	}

	public List<ServiceOffering> listServiceOfferings()
			throws CloudServiceException {
		return null;
	}

	public List<ServiceOffering> listServiceOfferings(String virtualmachineid)
			throws CloudServiceException {
		return null;
	}

	public List<DiskOffering> listDiskOfferings() throws CloudServiceException {
		return null;
	}

	public List<IpAddress> listPublicIpAddresses() {
		return null;
	}

	public List<Volume> listVolumes() {
		return null;
	}

	/**
	 * The account and user ids are both "Test" plus the current millisecond, read separately. Two
	 * calls within one millisecond can therefore give the same user id, and a later user then
	 * replaces the earlier one in allUsers. type must be non-null because it is converted with
	 * toString.
	 */
	public Account createUser(String username, String password,
			String firstName, String lastName, String email, String domainId,
			Long type, Long vmLimit, String timezone)
			throws CloudServiceException {
		Account account = new Account();
		account.setAccountType(type.toString());
		account.setDomainId(domainId);
		account.setId("Test" + System.currentTimeMillis());
		// The account name is the username. getUserByAccountName relies on this by comparing
		// account names against usernames.
		account.setName(username);
		if (vmLimit != null) {
			account.setVMLimit(vmLimit.toString());
		}

		User user = new User();
		user.setAccount(account.getId() + "");
		user.setDomainId(domainId);
		user.setFirstname(firstName);
		user.setLastname(lastName);
		user.setEmail(email);
		user.setId("Test" + System.currentTimeMillis());
		user.setUsername(username);
		// getDomainUsers creates the list if domainId has no entry, so users can be added to
		// domains never created here.
		getDomainUsers(domainId).add(user);
		allUsers.put(user.getId(), user);
		return account;
	}

	/**
	 * Lazily adds an empty list for an unknown domain and returns the stored list, not a copy.
	 */
	private List<User> getDomainUsers(String domainId) {
		List<User> domUsers = users.get(domainId);
		if (domUsers == null) {
			domUsers = new ArrayList<User>();
			users.put(domainId, domUsers);
		}
		return domUsers;
	}

	/**
	 * Removes the user from its domain list and from allUsers, then returns a job with a random
	 * id. An unknown id raises CloudServiceException.
	 */
	public AsyncJob removeAccount(String userId) throws CloudServiceException {
		User user = getUserById(userId, true);
		if (user != null) {
			allUsers.remove(user.getId());
			AsyncJob job = new AsyncJob();
			job.setJobId("1111" + random.nextLong()+random.nextLong());

			return job;
		}
		throw new CloudServiceException("user not found");
	}

	/**
	 * Matches ids ignoring case and returns the first hit across all domains. With remove set, the
	 * user is removed through the iterator, so the list is never changed while being iterated in
	 * any other way.
	 */
	private User getUserById(String userId, boolean remove) {
		for (Map.Entry<String, List<User>> entry : users.entrySet()) {
			Iterator<User> userList = entry.getValue().iterator();
			while (userList.hasNext()) {
				User user = userList.next();
				if (user.getId().equalsIgnoreCase(userId)) {
					if (remove) {
						userList.remove();
					}
					return user;
				}
			}
		}
		return null;
	}

	/**
	 * Objects.equals lets a null username match a user whose username is null, instead of
	 * throwing.
	 */
	private User getUserByUsername(String username, boolean remove) {
		for (Map.Entry<String, List<User>> entry : users.entrySet()) {
			Iterator<User> userList = entry.getValue().iterator();
			while (userList.hasNext()) {
				User user = userList.next();
				if (Objects.equals(user.getUsername(), username)) {
					if (remove) {
						userList.remove();
					}
					return user;
				}
			}
		}
		return null;
	}

	/**
	 * Compares the username to the account name, which createUser sets equal. A user with a null
	 * username makes this throw NullPointerException.
	 */
	private User getUserByAccountName(String accountName, boolean remove) {
		for (Map.Entry<String, List<User>> entry : users.entrySet()) {
			Iterator<User> userList = entry.getValue().iterator();
			while (userList.hasNext()) {
				User user = userList.next();
				if (user.getUsername().equals(accountName)) {
					if (remove) {
						userList.remove();
					}
					return user;
				}
			}
		}
		return null;
	}

	/**
	 * id and state are ignored. With a domain and no username, the live domain list is returned,
	 * and an empty one is stored for an unknown domain. With a username and no domain, allUsers is
	 * searched. With neither, all domain lists are merged into a new list.
	 */
	public List<User> listUsers(String id, String domainId, String username,
			CloudManagementService.UserState state) {
		if (domainId != null) {
			if (username == null) {
				return getDomainUsers(domainId);
			} else {
				ArrayList<User> ret = new ArrayList<User>();
				for (User user : getDomainUsers(domainId)) {
					if (user.getUsername().equals(username)) {
						ret.add(user);
					}
				}
				return ret;
			}
		} else if (username != null) {
			ArrayList<User> ret = new ArrayList<User>();
			for (User user : allUsers.values()) {
				if (user.getUsername().equals(username)) {
					ret.add(user);
				}
			}
			return ret;
		} else {
			ArrayList<User> ret = new ArrayList<User>();
			for (List<User> list : users.values()) {
				ret.addAll(list);
			}
			return ret;
		}
	}

	/**
	 * Finds the user by username in any domain, ignoring domainId, marks it "disabled" and returns
	 * a job with a random id.
	 */
	public AsyncJob disableAccount(String account, String domainId)
			throws CloudServiceException {

		User user = getUserByUsername(account, false);
		if (user != null) {
			user.setState("disabled");
			AsyncJob job = new AsyncJob();
			job.setJobId("1111-" + random.nextLong());
			return job;
		}
		throw new CloudServiceException("user not found");
	}

	/**
	 * Marks the first user whose username equals accountName as "locked". It returns null on
	 * success rather than a job, and throws if there is no match.
	 */
	public AsyncJob lockAccount(String accountName, String domainId)
			throws CloudServiceException {
		User user = getUserByAccountName(accountName, false);
		if (user != null) {
			user.setState("locked");
		} else {
			throw new CloudServiceException("user not found");
		}
		return null;
	}

	public List<Account> listAccounts(Long cloudAccountId, String name,
			String domainId, CloudManagementService.AccountState state)
			throws CloudServiceException {
		return null;
	}

	public Capability listCapabilities() throws CloudServiceException {
		return null;
	}

	public List<VMTemplate> listTemplates(CloudManagementService.VMTemplateFilter filter,
			String zoneId, String templateId) throws CloudServiceException {
		return null;
	}

	public List<VMTemplate> listTemplates(CloudManagementService.VMTemplateFilter filter,
			String zoneId, String templateId, Integer page, Integer perPage) throws CloudServiceException {
		return null;
	}

	public List<VMTemplate> listIsos(CloudManagementService.VMTemplateFilter filter, String zoneId)
			throws CloudServiceException {
		return null;
	}

	public List<VMTemplate> listIsos(CloudManagementService.VMTemplateFilter filter, String zoneId,
			Integer page, Integer perPage) throws CloudServiceException {
		return null;
	}

	/**
	 * Same lookup as lockAccount, setting the state to "enabled". domainId is ignored.
	 */
	public void enableAccount(String accountName, String domainId)
			throws CloudServiceException {
		User user = getUserByAccountName(accountName, false);
		if (user != null) {
			user.setState("enabled");
		} else {
			throw new CloudServiceException("user not found");
		}
	}

	/**
	 * Concatenates the arguments into a login query string against a local address, exactly as
	 * given.
	 */
	public String getLoginUrl(String username, String password, String domainId)
			throws CloudServiceException {
		return "http://localhost:8080/client/api" + "?command=login&username=" + username +
				"&password=" + password + "&domainid=" + domainId;
	}

	/**
	 * Removes every domain whose id, or whose parent id, matches domainId ignoring case. So
	 * deleting "a" also removes its direct children, but not grandchildren. Only users stored
	 * under domainId, with exact case, are dropped from both user maps. A job with a random id is
	 * returned even if nothing matched.
	 */
	public AsyncJob deleteDomain(String domainId, boolean cleanup)
			throws CloudServiceException {
		Iterator<Domain> domainIterator = domains.iterator();
		while (domainIterator.hasNext()) {
			Domain domain = domainIterator.next();
			if (domain.getId().equalsIgnoreCase(domainId)
					|| (domain.getParentId() != null && domain.getParentId()
							.equalsIgnoreCase(domainId))) {
				synchronized (domains) {
					domainIterator.remove();
					// On a second match in the same call this remove returns null, so the null
					// check below is needed.
					List<User> dUsers = this.users.remove(domainId);
					if (dUsers != null) {
						for (User user : dUsers) {
							allUsers.remove(user.getId());
						}
					}
				}
			}
		}
		AsyncJob job = new AsyncJob();
		job.setJobId("1111=" + random.nextLong());
		return job;
	}

	/**
	 * Generates between 1 and 10 VMs on every call. For example, nextInt(10) giving 3 yields 4 VMs
	 * named "VM 0" to "VM 3". state must be non-null because its name is copied into each VM.
	 */
	public List<VM> listVirtualMachines(String domainId, CloudManagementService.VMState state)
			throws CloudServiceException {
		
		int num = random.nextInt(10);
		num++;
		List<VM> vms =  new ArrayList<VM>();

		for (int i = 0; i < num; i++) {
			VM vm = new VM();
			vm.setId("1111-" + Math.abs(random.nextLong()));
			vm.setDisplayName("VM " + i);
			vm.setName("VM " + i);
			vm.setDomainId(domainId);
			vm.setDomain("Domain " + domainId);
			vm.setState(state.name());
			vms.add(vm);
		}
		return vms;
	}

	public List<ServiceOffering> listServiceOfferings(String virtualmachineid,
			Integer page, Integer perPage) throws CloudServiceException {
		return null;
	}

	public List<ServiceOffering> listServiceOfferings(Integer page,
			Integer perPage) throws CloudServiceException {
		return null;
	}

	public List<DiskOffering> listDiskOfferings(Integer page, Integer perPage)
			throws CloudServiceException {
		return null;
	}

	public List<IpAddress> listPublicIpAddresses(Integer page, Integer perPage) {
		return null;
	}

	public List<Volume> listVolumes(Integer page, Integer perPage) {
		return null;
	}

	/**
	 * Slices a freshly generated random list, so separate page calls do not come from the same
	 * list. For example, with page 2, perPage 3 and 5 VMs, offset is 3 and lastIndex 6 is capped
	 * to 5, giving elements 3 and 4. If offset is past the end, the result is empty. page and
	 * perPage must be non-null.
	 */
	public List<VM> listVirtualMachines(String domainId, CloudManagementService.VMState state,
			Integer page, Integer perPage) throws CloudServiceException {
		List<VM> allVMLst = listVirtualMachines(domainId, state);
		List<VM> returnVMLst = new ArrayList<VM>(perPage);
		// pages are 1-based
		int offset = (page - 1)*perPage;
		int lastIndex = page * perPage;
		if(allVMLst.size() < lastIndex){
			lastIndex = allVMLst.size();
		}
		for(int i = offset; i < lastIndex; i++){
			returnVMLst.add(allVMLst.get(i));
		}
		return returnVMLst;
	}

	public List<VM> listVirtualMachineById(String vmId)
			throws CloudServiceException {
		return null;
	}

	public List<VM> listVirtualMachineById(String vmId, Integer page, Integer perPage) throws CloudServiceException{
		return null;
	}

	/**
	 * Only a job id is returned, and queryAsyncJobResult returns null for it.
	 */
	public String stopVirtualMachine(String id) throws CloudServiceException {
		return "1111-" + random.nextLong();
	}

	public String startVirtualMachine(String id) throws CloudServiceException {
		return null;
	}

	public String rebootVirtualMachine(String id) throws CloudServiceException {
		return null;
	}

	public String destroyVirtualMachine(String id) throws CloudServiceException {
		return null;
	}

	public VM recoverVirtualMachine(String id) throws CloudServiceException {
		return null;
	}

	public VM updateVirtualMachine(String id, String displayname, String group,
			Boolean haenable, String ostypeid) throws CloudServiceException {
		return null;
	}

	public String attachIso(String id, String virtualmachineid)
			throws CloudServiceException {
		return null;
	}

	public String detachIso(String virtualmachineid)
			throws CloudServiceException {
		return null;
	}

	public String resetPasswordForVirtualMachine(String id)
			throws CloudServiceException {
		return null;
	}

	public VM changeServiceForVirtualMachine(String id,
			String serviceofferingid) throws CloudServiceException {
		return null;
	}

	public List<VM> listVirtualMachines(String domainId, String account,
			CloudManagementService.VMState state) throws CloudServiceException {
		return null;
	}

	public List<VM> listVirtualMachines(String domainId, String account,
			CloudManagementService.VMState state, Integer page, Integer perPage) throws CloudServiceException {
		return null;
	}

	public Network createNetwork(String zoneId, String networkOfferingId,
			String name, String displayText, String account, Long domainId)
			throws CloudServiceException {
		return null;
	}

	public List<NetworkOffering> listNetworkOfferings()
			throws CloudServiceException {
		return null;
	}

	public List<NetworkOffering> listNetworkOfferings(
			Integer page, Integer perPage) throws CloudServiceException {
		return null;
	}

	public List<AsyncJob> listAsyncJobs() throws CloudServiceException {
		return null;
	}

	/**
	 * Always null, so job ids from the methods above never resolve to a result.
	 */
	public QueryAsyncJobResultResponse queryAsyncJobResult(String jobid)
			throws CloudServiceException {
		return null;
	}

	public List<Zone> listZones() throws CloudServiceException {
		return null;
	}

	public List<Zone> listZones(Integer page, Integer perPage) throws CloudServiceException {
		return null;
	}

	public List<Hypervisor> listHypervisors(String zoneId)
			throws CloudServiceException {
		return null;
	}

	public List<Zone> listZones(String domainId, String zoneId,
			Boolean available) throws CloudServiceException {
		return null;
	}

	public List<Zone> listZones(String domainId, String zoneId,
			Boolean available, Integer page, Integer perPage) throws CloudServiceException {
		return null;
	}

	public String getSSOParams(String username, String key, String domainId) {
		return null;
	}

	public List<Event> listEvents(Integer page, Integer perPage, String endDate)
			throws CloudServiceException {
		return null;
	}

	public List<Pod> listPods(String accountName, String domainId, String zoneId) {
		return null;
	}

	public List<Pod> listPods(String accountName, String domainId, String zoneId, 
			Integer page, Integer pagesize) {
		return null;
	}

	public List<Capacity> listCapacity(String hostId, String podId,
			String zoneId, String type) {
		return null;
	}

	public List<Capacity> listCapacity(String hostId, String podId,
			String zoneId, String type, Integer page, Integer perPage){
		return null;
	}

	/**
	 * account is ignored. resourceType must parse as a long, or Long.valueOf throws
	 * NumberFormatException. For example, "0" sets the VM_LIMIT entry. Any other number adds a new
	 * key that listResourceLimits with a null type never reports.
	 */
	public void updateResourceLimit(String resourceType, String account,
			String domainId, Long max) {

		// The returned map is the stored one, so the put below already changes the domain's limits
		// in place.
		Map<Long, Long> resLimMap = getDomainLimitsMap(domainId);
		resLimMap.put(Long.valueOf(resourceType), max);
		domResLimMap.put(domainId, resLimMap);
		return;
	}

	/**
	 * Ignores every argument and answers status 200 with body "{}" as text/plain.
	 */
	public CloudServiceResponse invokeCSApi(String command,
			List<NameValuePair> params, String signature, String key) {
		
		CloudServiceResponse cloudServiceResponse = new CloudServiceResponse(200,"{}");
		cloudServiceResponse.setHttpMimeType("text/plain");
		return cloudServiceResponse;
	}

	public User createUserWithExistingAccount(String user, String password,
			String firstName, String lastName, String emailName,
			String domainId, String account, String timeZone)
			throws CloudServiceException {
		return null;
	}

	public List<Network> listNetworks(String account, String domainId,
			String type) throws CloudServiceException {
		return null;
	}

	public List<Network> listNetworks(String account, String domainId,
			String type, Integer page, Integer perPage) throws CloudServiceException {
		return null;
	}

	public AsyncJob deployVirtualMachine(String serviceofferingid,
			String templateId, String zoneId, String networkIds,
			String securityGroupIds, String domainId, String account,
			String displayName, String name, String group, String hypervisor,
			String diskOfferingId, String keypair, String diskSize,
			String keyboard) throws CloudServiceException {
		return null;
	}

	/**
	 * Returns the same fixed key pair for any id, without looking the user up.
	 */
	public RegisterResponse registerUser(String id) {
		
		UserKeys userKeys = new UserKeys();
		userKeys.setApiKey("TEST-API-KEY");
		userKeys.setSecretKey("TEST-SECRET-KEY");
		RegisterResponse registerResponse = new RegisterResponse();
		registerResponse.setUserKeys(userKeys);
		return registerResponse;
	}

	/**
	 * Returns true or throws, never false. It is declared without throws, which the language
	 * allows only for an unchecked exception, so CloudServiceException must be one.
	 */
	public Boolean removeUser(String userId) {
		User user = getUserById(userId, true);
		if (user != null) {
			allUsers.remove(user.getId());
			return true;
		}
		throw new CloudServiceException("user not found");
	}

	// limits are keyed by the ordinal of Resource_Limit_Enum; -1 means unlimited
	private Map<Long, Long> generateDomainLimitsMap() {

		// Yields five entries, keys 0 to 4, each -1.
		Map<Long, Long> domLimValMap = new HashMap<Long, Long>();
		for (Resource_Limit_Enum resLim : Resource_Limit_Enum.values()) {
			domLimValMap.put((long) resLim.ordinal(), -1L);
		}
		return domLimValMap;
	}

	/**
	 * An unknown domain gets a default map stored on first access, so listing limits for it
	 * reports -1 for every type.
	 */
	private Map<Long, Long> getDomainLimitsMap(String domainId) {
		Map<Long, Long> domLimMap = domResLimMap.get(domainId);
		if (domLimMap == null) {
			domLimMap = generateDomainLimitsMap();
			domResLimMap.put(domainId, domLimMap);
		}
		return domLimMap;
	}

	private ResourceLimit getResLimitConstructed(String resType,
			String domainId, String maxLimit) {

		ResourceLimit resLim = new ResourceLimit();
		// The account is always the literal "domain", because limits here exist only per domain.
		resLim.setAccount("domain");
		resLim.setDomainId(domainId);
		resLim.setResourceType(resType);
		resLim.setMax(maxLimit);
		return resLim;
	}

	public List<Configuration> listConfigurations(String name) {
		return null;
	}

	/**
	 * domainId must be non-null because it is converted with toString. A non-null resourceType
	 * must parse as a long and be one of the keys 0 to 4. Otherwise the lookup gives null and its
	 * toString throws.
	 */
	public List<ResourceLimit> listResourceLimits(String domainId, String resourceType) throws CloudServiceException {

		Map<Long, Long> resLimMap = getDomainLimitsMap(domainId);
		List<ResourceLimit> resLimitsList = new ArrayList<ResourceLimit>();

		// With no type given, all five limits are returned in enum order, each with its ordinal as
		// the resourceType string.
		if (resourceType == null) {
			ResourceLimit vmLimitResLim = getResLimitConstructed(
					Integer.toString(Resource_Limit_Enum.VM_LIMIT.ordinal()),
					domainId.toString(), resLimMap.get(
							(long) Resource_Limit_Enum.VM_LIMIT.ordinal())
							.toString());
			ResourceLimit ipLimitResLim = getResLimitConstructed(
					Integer.toString(Resource_Limit_Enum.PUBLIC_IP_LIMIT
							.ordinal()), domainId.toString(), resLimMap
							.get(
									(long) Resource_Limit_Enum.PUBLIC_IP_LIMIT
											.ordinal()).toString());
			ResourceLimit volumeLimitResLim = getResLimitConstructed(
					Integer.toString(Resource_Limit_Enum.VOLUME_LIMIT
							.ordinal()), domainId.toString(), resLimMap
							.get(
									(long) Resource_Limit_Enum.VOLUME_LIMIT
											.ordinal()).toString());
			ResourceLimit snapshotLimitResLim = getResLimitConstructed(
					Integer.toString(Resource_Limit_Enum.SNAPSHOT_LIMIT
							.ordinal()), domainId.toString(), resLimMap
							.get(
									(long) Resource_Limit_Enum.SNAPSHOT_LIMIT
											.ordinal()).toString());
			ResourceLimit templateLimitResLim = getResLimitConstructed(
					Integer.toString(Resource_Limit_Enum.TEMPLATE_LIMIT
							.ordinal()), domainId.toString(), resLimMap
							.get(
									(long) Resource_Limit_Enum.TEMPLATE_LIMIT
											.ordinal()).toString());

			resLimitsList.add(vmLimitResLim);
			resLimitsList.add(ipLimitResLim);
			resLimitsList.add(volumeLimitResLim);
			resLimitsList.add(snapshotLimitResLim);
			resLimitsList.add(templateLimitResLim);
		} else {
			ResourceLimit defaultLimitResLim = getResLimitConstructed(
					resourceType, domainId.toString(), resLimMap.get(
							Long.valueOf(resourceType)).toString());
			resLimitsList.add(defaultLimitResLim);
		}
		return resLimitsList;
	}

	/**
	 * account is ignored, and limits are per domain only.
	 */
	public List<ResourceLimit> listResourceLimits(String domainId,
			String account, String resourceType) throws CloudServiceException{
		return listResourceLimits(domainId, resourceType);
	}

	public Network createDefaultNetwork(String zoneId,
			String networkOfferingId, String name, String displayText,
			String account, String domainId) throws CloudServiceException{
		return null;
	}

	public Network createNetwork(String zoneId, String networkOfferingId,
			String name, String displayText, String account, String domainId) throws CloudServiceException {
		return null;
	}

	public String getSSOParams(String username, String key, String domainId,
			String domainPath) {
		return null;
	}

	public List<Account> listAccounts(String cloudAccountId, String name,
			String domainId, CloudManagementService.AccountState state) throws CloudServiceException {
		return null;
	}

	public String restoreVirtualMachine(String id)
			throws CloudServiceException {
		return null;
	}
}
