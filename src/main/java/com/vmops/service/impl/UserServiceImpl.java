/*
 * Manages portal users kept through UserDAO and Hibernate criteria, together with their ACL
 * entries and CloudStack accounts. createUserInTenant checks that the user is new and fills in the
 * tenant, profile and creator before saving. Operations users of the system tenant then get a
 * CloudStack account through setupUserForCloudOps, every new user gets an ACL, and a UserCreation
 * event is published. Most lookups go through found, so a missing user raises NoSuchUserException,
 * while tenant listing, counting and search build Criteria with filtered and page. deleteUser only
 * stamps removal dates, and verifyAuthorization checks a time-stamped authorization before marking
 * the email verified.
 */
package com.vmops.service.impl;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.security.acls.domain.BasePermission;
import org.springframework.security.acls.domain.GrantedAuthoritySid;
import org.springframework.security.acls.domain.ObjectIdentityImpl;
import org.springframework.security.acls.domain.PrincipalSid;
import org.springframework.security.acls.model.MutableAcl;
import org.springframework.security.acls.model.MutableAclService;
import org.springframework.security.acls.model.Permission;
import org.springframework.security.acls.model.Sid;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.vmops.adapter.cloudstack.client.CloudService;
import com.vmops.adapter.cloudstack.model.Account;
import com.vmops.adapter.cloudstack.model.UserKeys;
import com.vmops.event.PortalEvent;
import com.vmops.event.UserCreation;
import com.vmops.internal.service.ActorService;
import com.vmops.model.CloudAccount;
import com.vmops.model.Profile;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.CloudAccountDAO;
import com.vmops.persistence.ProfileDAO;
import com.vmops.persistence.SearchParams;
import com.vmops.persistence.UserDAO;
import com.vmops.service.UserService;
import com.vmops.service.exceptions.CloudServiceException;
import com.vmops.service.exceptions.NoSuchUserException;
import com.vmops.service.exceptions.TenantRequiredException;
import com.vmops.service.exceptions.UserAlreadyExistsException;
import com.vmops.service.exceptions.UserAuthorizationInvalidException;

/**
 * Users kept by Hibernate; ACLs through the mutable ACL service; cloud accounts through CloudStack.
 */
@Service
public class UserServiceImpl implements UserService {

    private static final Logger logger = Logger.getLogger(UserServiceImpl.class);

    /** Account id of the system tenant, whose operations users get a cloud account. */
    private static final String SYSTEM_TENANT_ACCOUNT_ID = "00000000";

    /** Profile given to a new user without one. */
    private static final String DEFAULT_PROFILE = "User";

    /** Authority granted full rights on every user. */
    private static final String USER_CRUD = "ROLE_USER_CRUD";

    /** CloudStack account type of an administrator. */
    private static final Long CLOUD_ADMIN_TYPE = 1L;

    /** How long a timed authorization stays valid, in milliseconds. */
    private static final long AUTHORIZATION_VALIDITY = 24L * 60 * 60 * 1000;

    /**
     * Shared by locateUser and found, so both report a missing user with the same message.
     */
    private static final String NO_SUCH_USER = "No such user";

    /** Ids of the system users ROOT and PORTAL. */
    private static final long ROOT_USER_ID = 1L;

    /**
     * getSystemUser returns this id for every handle other than ROOT.
     */
    private static final long PORTAL_USER_ID = 2L;

    @Autowired
    private UserDAO userDAO;

    @Autowired
    private ProfileDAO profileDAO;

    @Autowired
    private CloudAccountDAO cloudAccountDAO;

    @Autowired
    private ActorService actorService;

    @Autowired
    private MutableAclService aclService;

    @Autowired
    private CloudService cloudService;

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private ApplicationEventPublisher eventPublisher;

    @Override
    @Transactional
    public void createUserInTenant(User user, Tenant tenant) {
        // The tenant is checked before any lookup or change, so a missing tenant leaves the user
        // untouched.
        if (tenant == null) {
            throw new TenantRequiredException("A user needs a tenant");
        }
        // A user that already has an id counts as existing, as does one whose username the same
        // lookup that locateUser(username) uses already finds.
        if (user.getId() != null || userDAO.findByUsername(user.getUsername(), false) != null) {
            throw new UserAlreadyExistsException("User " + user.getUsername() + " already exists");
        }
        user.setTenant(tenant);
        if (user.getProfile() == null) {
            user.setProfile(profileDAO.findByName(DEFAULT_PROFILE));
        }
        if (user.getCreatedBy() == null) {
            user.setCreatedBy(actorService.getActor());
        }
        // The user is saved first because grantUserAcl builds the ACL's object identity from the
        // generated id, and setupUserForCloudOps saves the user again afterwards.
        userDAO.save(user);
        // Only a user of the system tenant whose profile is an operations profile gets a
        // CloudStack account.
        if (SYSTEM_TENANT_ACCOUNT_ID.equals(tenant.getAccountId()) && user.getProfile().isOperationsProfile()) {
            setupUserForCloudOps(user);
        }
        grantUserAcl(user, tenant);
        // The event is published after the ACL is written, inside the same transaction.
        eventPublisher.publishEvent(new PortalEvent(user, new UserCreation(user.getUsername())));
    }

    /**
     * The user may read and write itself; the tenant owner and ROLE_USER_CRUD get full rights.
     */
    private void grantUserAcl(User user, Tenant tenant) {
        // One ACL per user id; entries are appended in grant order: the user's READ and WRITE,
        // then the owner's four rights, then the role's four rights. updateAcl stores them.
        MutableAcl acl = aclService.createAcl(new ObjectIdentityImpl(User.class, user.getId()));
        Permission[] all = { BasePermission.READ, BasePermission.WRITE, BasePermission.DELETE,
                BasePermission.ADMINISTRATION };
        grant(acl, new PrincipalSid(user.getUsername()), BasePermission.READ, BasePermission.WRITE);
        if (tenant.getOwner() != null) {
            grant(acl, new PrincipalSid(tenant.getOwner().getUsername()), all);
        }
        grant(acl, new GrantedAuthoritySid(USER_CRUD), all);
        aclService.updateAcl(acl);
    }

    private void grant(MutableAcl acl, Sid sid, Permission... permissions) {
        for (Permission permission : permissions) {
            // Inserting at the current size appends each permission as its own granting entry, so
            // earlier entries keep their positions.
            acl.insertAce(acl.getEntries().size(), permission, sid, true);
        }
    }

    @Override
    @Transactional
    public void deleteUser(User actor, User user) {
        // Removal only sets dates. A cloud account is detached and marked removed by the actor,
        // and a CloudStack failure is only logged, so the local removal is still saved.
        user.setRemoved(new Date());
        CloudAccount cloudAccount = user.getCloudAccount();
        if (cloudAccount != null) {
            user.setCloudAccount(null);
            cloudAccount.setRemoved(new Date());
            cloudAccount.setRemovedBy(actor);
            try {
                cloudService.removeUser(cloudAccount.getCloudStackUserId());
            } catch (CloudServiceException e) {
                logger.warn("Could not remove cloud user of " + user.getUsername() + ": " + e.getMessage());
            }
        }
        userDAO.save(user);
    }

    @Override
    public User locateUser(String username) {
        return locateUser(username, false);
    }

    @Override
    public User locateUser(String username, boolean includeRemoved) {
        // A null username raises NoSuchUserException without querying.
        User user = username == null ? null : userDAO.findByUsername(username, includeRemoved);
        if (user == null) {
            throw new NoSuchUserException(NO_SUCH_USER);
        }
        return user;
    }

    @Override
    public User locateUserById(String id) {
        return locateUserById(id, false);
    }

    @Override
    public User locateUserById(String id, boolean includeRemoved) {
        try {
            // The parse only checks that the id is numeric; the string is passed on unchanged.
            // Unlike the other lookups, the result is returned without the found check.
            Long.parseLong(id);
        } catch (NumberFormatException e) {
            throw new NoSuchUserException("Invalid user ID");
        }
        return userDAO.findByUserId(id, includeRemoved);
    }

    @Override
    public User locateUserByParam(String param) {
        return found(userDAO.findByParam(param));
    }

    @Override
    public User locateUserBySfdcId(String sfdcId) {
        return found(userDAO.findDistinctByCriteria(Collections.<String, Object> singletonMap("sfdcId", sfdcId)));
    }

    @Override
    public User locateUserByEmail(String email) {
        return found(userDAO.findByEmail(email));
    }

    private User found(User user) {
        if (user == null) {
            throw new NoSuchUserException(NO_SUCH_USER);
        }
        return user;
    }

    @Override
    public User getSystemUser(Handle handle) {
        return userDAO.find(handle == Handle.ROOT ? ROOT_USER_ID : PORTAL_USER_ID);
    }

    @Override
    public List<User> getUsers(int page, int perPage) {
        return userDAO.findAll(SearchParams.forPage(page, perPage));
    }

    @Override
    @Transactional
    public User verifyAuthorization(Long userId, String authorization, long genTime)
            throws UserAuthorizationInvalidException {
        User user = userDAO.find(userId);
        // The stored value is computed for the given genTime, so a string made for another time
        // does not match; a missing user or a null authorization counts as invalid.
        if (user == null || authorization == null || !authorization.equals(user.getAuthorization(genTime))) {
            throw new UserAuthorizationInvalidException("Invalid authorization");
        }
        // A genTime of 0 skips the age check. Otherwise anything older than a day expires:
        // generated 25 hours ago means 90,000,000 ms, which exceeds 86,400,000.
        if (genTime != 0 && System.currentTimeMillis() - genTime > AUTHORIZATION_VALIDITY) {
            throw new UserAuthorizationInvalidException("Expired authorization");
        }
        // Only a valid, unexpired authorization marks the email verified.
        user.setEmailVerified(true);
        userDAO.save(user);
        return user;
    }

    @Override
    public List<User> getUsersInTenant(Tenant tenant, int page, int perPage) {
        return getUsersInTenantPaginated(tenant.getId(), page, perPage, null);
    }

    @Override
    public List<User> getUsersInTenant(Tenant tenant, int page, int perPage, Profile profile) {
        return getUsersInTenant(tenant, page, perPage);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<User> getUsersInTenantPaginated(Long tenantId, int page, int perPage, String filter) {
        Criteria criteria = filtered(tenantId, filter);
        page(criteria, page, perPage);
        // Ordering by id keeps pages stable between calls.
        return criteria.addOrder(Order.asc("id")).list();
    }

    @Override
    public int getCountOfUsersInTenant(Long tenantId, String filter) {
        return count(filtered(tenantId, filter));
    }

    @Override
    public int getCount(String filter) {
        return count(filtered(null, filter));
    }

    @Override
    public List<User> search(Tenant tenant, String text) {
        return search(tenant, text, 0, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<User> search(Tenant tenant, String text, int page, int perPage) {
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(User.class);
        if (tenant != null) {
            criteria.add(Restrictions.eq("tenant", tenant));
        }
        // Case-insensitive prefix match on the username; the short overloads pass 0 for perPage,
        // so page applies no limit.
        criteria.add(Restrictions.ilike("username", text, MatchMode.START));
        page(criteria, page, perPage);
        return criteria.addOrder(Order.asc("id")).list();
    }

    @Override
    public List<User> search(Tenant tenant, String text, Profile profile) {
        return search(tenant, text, 0, 0);
    }

    @Override
    public List<User> search(Tenant tenant, String text, Profile profile, int page, int perPage) {
        return search(tenant, text, page, perPage);
    }

    @Override
    @Transactional
    public void save(User user) {
        userDAO.save(user);
        // Flushing sends the SQL at once, unlike update, which leaves it to the transaction.
        userDAO.flush();
    }

    @Override
    @Transactional
    public void update(User user) {
        userDAO.save(user);
    }

    @Override
    public void refresh(User user) {
        userDAO.refresh(user);
    }

    @Override
    public User reload(User user) {
        return userDAO.find(user.getId());
    }

    @Override
    @Transactional
    public void activate(User user) {
        user.setEnabled(true);
        userDAO.save(user);
    }

    @Override
    @Transactional
    public void setupUserForCloudOps(User user) {
        String domainId = user.getTenant().getDomainId();
        // The account is created in the tenant's CloudStack domain with the administrator type.
        // The last user listed under that username and domain is taken as the new user, and
        // registering that user yields the API and secret keys kept in CloudAccount.
        Account account = cloudService.createUser(user.getUsername(), user.getPassword(), user.getFirstName(),
                user.getLastName(), user.getEmail(), domainId, CLOUD_ADMIN_TYPE, null, user.getTimeZone());
        List<com.vmops.adapter.cloudstack.model.User> cloudUsers = cloudService.listUsers(null, domainId,
                user.getUsername(), null);
        String cloudUserId = cloudUsers.get(cloudUsers.size() - 1).getId();
        UserKeys keys = cloudService.registerUser(cloudUserId).getUserKeys();
        CloudAccount cloudAccount = new CloudAccount(account.getId(), account.getName(), keys.getApiKey(),
                keys.getSecretKey(), user);
        cloudAccount.setCloudStackDomainId(domainId);
        cloudAccount.setCloudStackUserId(cloudUserId);
        cloudAccountDAO.save(cloudAccount);
        // The link is set on both sides and both entities are saved, so the user's cloud account
        // is stored with the user.
        user.setCloudAccount(cloudAccount);
        userDAO.save(user);
    }

    /**
     * Users of the tenant (all tenants when null) whose first name passes the filter.
     */
    private Criteria filtered(Long tenantId, String filter) {
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(User.class);
        if (tenantId != null) {
            criteria.add(Restrictions.eq("tenant.id", tenantId));
        }
        // A null filter or "All" adds no restriction. Otherwise the first and last characters
        // bound an inclusive range of first-name initials: "A-C" matches names starting with A, B
        // or C, and "M" matches only M.
        if (filter != null && !"All".equals(filter)) {
            Disjunction initials = Restrictions.disjunction();
            for (char c = filter.charAt(0); c <= filter.charAt(filter.length() - 1); c++) {
                initials.add(Restrictions.ilike("firstName", String.valueOf(c), MatchMode.START));
            }
            criteria.add(initials);
        }
        return criteria;
    }

    private int count(Criteria criteria) {
        // The row count is read through Number so that either an Integer or a Long result
        // converts.
        return ((Number) criteria.setProjection(Projections.rowCount()).uniqueResult()).intValue();
    }

    private void page(Criteria criteria, int page, int perPage) {
        // Same paging rule as the trial listing: 1-based pages, page 0 or below read as 1, and no
        // limit when perPage is 0 or less.
        if (perPage > 0) {
            criteria.setFirstResult((Math.max(page, 1) - 1) * perPage);
            criteria.setMaxResults(perPage);
        }
    }
}
