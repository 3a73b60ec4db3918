package com.vmops.internal.service;

import java.util.Date;
import java.util.List;

import com.vmops.model.Invoice;
import com.vmops.model.ProductBundle;
import com.vmops.model.Subscription;
import com.vmops.model.SubscriptionCloudstackIdMap;
import com.vmops.model.Tenant;
import com.vmops.model.User;

/**
 * Life cycle of subscriptions to product bundles and their links to CloudStack jobs and VMs. Pages are 1-based
 * (0 also means the first page); a page size of 0 means all rows.
 */
public interface SubscriptionService {

    /**
     * Creates an active subscription and maps it to the CloudStack deploy job and VM.
     */
    Subscription createSubscription(Tenant tenant, String jobId, ProductBundle productBundle,
            String serviceOfferingId, User user, String vmId);

    /**
     * As above; with preAuth, and when the tenant's account type requires it, the bundle's current charges are
     * pre-authorised through the payment gateway and the amount is kept on the subscription.
     */
    Subscription createSubscription(Tenant tenant, String jobId, ProductBundle productBundle,
            String serviceOfferingId, User user, String vmId, boolean preAuth);

    /**
     * Returns the subscription with that id.
     */
    Subscription locateSubscriptionById(Long id);

    /**
     * @return the subscription mapped to the CloudStack job, or null
     */
    Subscription locateSubscriptionByJob(String jobId);

    /**
     * @return the subscription last mapped to the VM, whether the mapping is active or not, or null
     */
    Subscription locateSubscriptionByVm(String vmId);

    /**
     * Same as the two-argument form without filling in the utility charges.
     */
    Subscription locateSubscriptionByParam(String param);

    /**
     * @param withCharges when true, the subscription's utility charges are filled in
     */
    Subscription locateSubscriptionByParam(String param, boolean withCharges);

    /**
     * Returns the code of the subscription's product bundle.
     */
    String getProductBundleCode(Subscription subscription);

    /**
     * Lists all of the subscription's CloudStack mappings, active or not.
     */
    List<SubscriptionCloudstackIdMap> findBySubscription(Subscription subscription);

    /**
     * Returns the subscription's active CloudStack mapping.
     */
    SubscriptionCloudstackIdMap getActiveSubscriptionMapping(Subscription subscription);

    /**
     * Binds the VM and service offering to the subscription of the deploy job.
     *
     * @param tenant may be null
     * @return the subscription of the job, or null when the job is unknown
     */
    Subscription processDeployVMJobId(Tenant tenant, String jobId, String vmId, String serviceOfferingId);

    /**
     * Deactivates the subscription's mapping to that CloudStack job.
     */
    void deactivateSubscriptionMapping(Subscription subscription, String jobId);

    /**
     * Removes the subscription and its mappings.
     */
    void deleteSubscription(Subscription subscription);

    /**
     * Removes all of the tenant's subscriptions.
     */
    void deleteSubscriptions(Tenant tenant);

    /**
     * Expires the subscription now and deactivates its mappings.
     */
    void terminateSubscription(Subscription subscription, boolean notify);

    /**
     * Saves the changed subscription and returns the saved one.
     */
    Subscription updateSubscription(Subscription subscription);

    /**
     * With instantInvoice, and when the tenant's account type invoices instantly, issues the first advance
     * invoice of the subscription: its charges from the anniversary to the end of that billing period.
     *
     * @return the invoice, or null when none is issued
     */
    Invoice processFirstSubscriptionInvoice(Subscription subscription, boolean instantInvoice);

    /**
     * Paging follows the class rule: page 0 or 1 is the first page, and perPage 0 returns every
     * row.
     */
    List<Subscription> getSubscriptions(User user, int page, int perPage);

    /**
     * Paging follows the class rule: page 0 or 1 is the first page, and perPage 0 returns every
     * row.
     */
    List<Subscription> getSubscriptions(Tenant tenant, int page, int perPage);

    /**
     * Same as the paged form, returning every row.
     */
    List<Subscription> getActiveSubscriptions(Tenant tenant, User user, ProductBundle productBundle);

    /**
     * Active subscriptions matching the tenant, user and bundle, paged as the class states.
     */
    List<Subscription> getActiveSubscriptions(Tenant tenant, User user, ProductBundle productBundle, int page,
            int perPage);

    /**
     * @return the subscriptions, for reading their bundles' rate cards and entitlements
     */
    List<Subscription> getSubscriptionRateCardEntitlements(List<Subscription> subscriptions);

    /**
     * @return the user's active subscriptions that are not bound to a VM yet
     */
    List<Subscription> listFreeVmBundleBasedSubscriptions(User user);

    /**
     * Expires the old subscription and starts one on the new bundle, derived from it, for the VM.
     */
    Subscription migrateSubscription(Tenant tenant, Subscription oldSubscription, ProductBundle productBundle,
            String vmId, String serviceOfferingId, User user);

    /**
     * Number of the user's subscriptions.
     */
    int getCountByUser(User user);

    /**
     * Number of the tenant's subscriptions.
     */
    int getCountByTenant(Tenant tenant);

    /**
     * @return the user's subscriptions activated by periodEnd and not terminated before the day of periodStart
     */
    List<Subscription> getBillableSubscriptions(User user, Date periodEnd, Date periodStart);

    /**
     * @return the tenant's subscriptions activated by periodEnd and not terminated before the day of periodStart
     */
    List<Subscription> getBillableSubscriptions(Tenant tenant, Date periodEnd, Date periodStart);
}
