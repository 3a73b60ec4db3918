/*
 * Creates, finds, migrates, terminates and deletes subscriptions, and keeps mapping rows that tie
 * each one to a deploy job, service offering and VM. A new subscription gets one VM mapping when
 * it is created. processDeployVMJobId later fills the mapping found by job id with the VM and
 * offering, and termination or deactivation marks mappings inactive.
 * processFirstSubscriptionInvoice builds an immediate first invoice through the billing service
 * and records its balance change. preAuthorize sums the bundle's current charges and authorises
 * that sum at the gateway.
 */
package com.vmops.internal.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.vmops.config.Configuration;
import com.vmops.internal.service.ActorService;
import com.vmops.internal.service.BillingService;
import com.vmops.internal.service.PaymentGatewayService;
import com.vmops.internal.service.SubscriptionService;
import com.vmops.model.AccountBalanceChange;
import com.vmops.model.Invoice;
import com.vmops.model.InvoiceItem;
import com.vmops.model.ProductBundle;
import com.vmops.model.ProductCharge;
import com.vmops.model.RateCardCharge;
import com.vmops.model.RateCardComponent;
import com.vmops.model.Subscription;
import com.vmops.model.SubscriptionCloudstackIdMap;
import com.vmops.model.SubscriptionCloudstackIdMap.CloudstackObjectType;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.AccountBalanceChangeDAO;
import com.vmops.persistence.InvoiceDAO;
import com.vmops.persistence.ProductChargeDAO;
import com.vmops.persistence.RateCardChargeDAO;
import com.vmops.persistence.SearchParams;
import com.vmops.persistence.SubscriptionCloudstackIdMapDAO;
import com.vmops.persistence.SubscriptionDAO;
import com.vmops.service.exceptions.PaymentGatewayServiceException;
import com.vmops.usage.model.BillingPeriodDates;

/**
 * Subscriptions on the portal database; pre-authorisation goes through the payment gateway.
 */
@Service
@Transactional
public class SubscriptionServiceImpl implements SubscriptionService {

    private static final Logger logger = Logger.getLogger(SubscriptionServiceImpl.class);

    @Autowired
    private SubscriptionDAO subscriptionDAO;

    @Autowired
    private SubscriptionCloudstackIdMapDAO subscriptionCloudstackIdMapDAO;

    @Autowired
    private RateCardChargeDAO rateCardChargeDAO;

    @Autowired
    private ProductChargeDAO productChargeDAO;

    @Autowired
    private PaymentGatewayService paymentGatewayService;

    @Autowired
    private ActorService actorService;

    @Autowired
    private BillingService billingService;

    @Autowired
    private InvoiceDAO invoiceDAO;

    @Autowired
    private AccountBalanceChangeDAO accountBalanceChangeDAO;

    @Autowired
    private Configuration appConfiguration;

    @Override
    public Subscription createSubscription(Tenant tenant, String jobId, ProductBundle productBundle,
            String serviceOfferingId, User user, String vmId) {
        // Delegates with pre-authorisation turned off.
        return createSubscription(tenant, jobId, productBundle, serviceOfferingId, user, vmId, false);
    }

    @Override
    public Subscription createSubscription(Tenant tenant, String jobId, ProductBundle productBundle,
            String serviceOfferingId, User user, String vmId, boolean preAuth) {
        // The subscription is dated now and attributed to the current actor.
        Subscription subscription = new Subscription(productBundle, 1, 1, false, tenant, new Date(),
                actorService.getActor());
        subscription.setUser(user);
        // The gateway is called only when the caller asks for it and the tenant's account type
        // requires it. A failed authorisation throws before anything is saved.
        if (preAuth && tenant.getAccountType().isPreAuthRequired()) {
            subscription.setPreAuthAmount(preAuthorize(tenant, productBundle));
        }
        // The subscription is saved first; its mapping is then saved and added to the
        // subscription's mapping collection.
        subscriptionDAO.save(subscription);
        addMapping(subscription, serviceOfferingId, jobId, vmId);
        return subscription;
    }

    @Override
    public Subscription locateSubscriptionById(Long id) {
        return subscriptionDAO.find(id);
    }

    @Override
    public Subscription locateSubscriptionByJob(String jobId) {
        SubscriptionCloudstackIdMap mapping = subscriptionCloudstackIdMapDAO.findByJob(jobId);
        return mapping == null ? null : mapping.getSubscription();
    }

    @Override
    public Subscription locateSubscriptionByVm(String vmId) {
        List<SubscriptionCloudstackIdMap> mappings = subscriptionCloudstackIdMapDAO.findSubscriptionsByVm(vmId);
        // When a VM has several mappings, the last one the DAO returns is taken. A migration adds
        // a new mapping for the same VM, so this order decides which subscription is found.
        return mappings.isEmpty() ? null : mappings.get(mappings.size() - 1).getSubscription();
    }

    @Override
    public Subscription locateSubscriptionByParam(String param) {
        return subscriptionDAO.findByParam(param);
    }

    @Override
    public Subscription locateSubscriptionByParam(String param, boolean withCharges) {
        Subscription subscription = subscriptionDAO.findByParam(param);
        if (subscription != null && withCharges) {
            // Utility charges are attached only on request, and they come from the current default
            // product charges, not from the subscription's own bundle.
            subscription.setUtilityCharges(currentProductCharges(subscription.getTenant()));
        }
        return subscription;
    }

    @Override
    public String getProductBundleCode(Subscription subscription) {
        return subscription.getProductBundle().getCode();
    }

    @Override
    public List<SubscriptionCloudstackIdMap> findBySubscription(Subscription subscription) {
        return subscriptionCloudstackIdMapDAO.findBySubscription(subscription);
    }

    @Override
    public SubscriptionCloudstackIdMap getActiveSubscriptionMapping(Subscription subscription) {
        // Returns the first active mapping in the DAO's order, or null when none exist or all are
        // inactive.
        for (SubscriptionCloudstackIdMap mapping : subscriptionCloudstackIdMapDAO.findBySubscription(subscription)) {
            if (mapping.isActive()) {
                return mapping;
            }
        }
        return null;
    }

    @Override
    public Subscription processDeployVMJobId(Tenant tenant, String jobId, String vmId, String serviceOfferingId) {
        SubscriptionCloudstackIdMap mapping = subscriptionCloudstackIdMapDAO.findByJob(jobId);
        // An unknown job is logged and returns null instead of throwing.
        if (mapping == null) {
            logger.warn("No subscription for deploy job " + jobId);
            return null;
        }
        mapping.setCloudstackResourceId(vmId);
        mapping.setServiceOfferingId(serviceOfferingId);
        subscriptionCloudstackIdMapDAO.save(mapping);
        return mapping.getSubscription();
    }

    @Override
    public void deactivateSubscriptionMapping(Subscription subscription, String jobId) {
        for (SubscriptionCloudstackIdMap mapping : subscriptionCloudstackIdMapDAO.findBySubscription(subscription)) {
            // jobId must not be null. Every mapping with that job id is marked inactive and saved;
            // the others are left untouched.
            if (jobId.equals(mapping.getCloudstackJobId())) {
                mapping.setActive(false);
                subscriptionCloudstackIdMapDAO.save(mapping);
            }
        }
    }

    @Override
    public void deleteSubscription(Subscription subscription) {
        // Mappings are deleted before the subscription, and the collection is emptied so the
        // subscription no longer holds the deleted rows.
        for (SubscriptionCloudstackIdMap mapping : subscriptionCloudstackIdMapDAO.findBySubscription(subscription)) {
            subscriptionCloudstackIdMapDAO.delete(mapping);
        }
        subscription.getSubscriptionCloudstackMappings().clear();
        subscriptionDAO.delete(subscription);
    }

    @Override
    public void deleteSubscriptions(Tenant tenant) {
        for (Subscription subscription : subscriptionDAO.findByTenant(tenant, null)) {
            deleteSubscription(subscription);
        }
    }

    @Override
    public void terminateSubscription(Subscription subscription, boolean notify) {
        // Termination keeps the record: its state becomes EXPIRED, the termination and update
        // times are set to now, and every mapping is marked inactive.
        subscription.setState(Subscription.State.EXPIRED);
        subscription.setTerminationDate(new Date());
        subscription.setUpdatedBy(actorService.getActor());
        subscription.setUpdatedAt(new Date());
        for (SubscriptionCloudstackIdMap mapping : subscriptionCloudstackIdMapDAO.findBySubscription(subscription)) {
            mapping.setActive(false);
        }
        subscriptionDAO.save(subscription);
    }

    @Override
    public Subscription updateSubscription(Subscription subscription) {
        subscription.setUpdatedAt(new Date());
        return subscriptionDAO.save(subscription);
    }

    @Override
    public Invoice processFirstSubscriptionInvoice(Subscription subscription, boolean instantInvoice) {
        Tenant tenant = subscription.getTenant();
        // An invoice is built only when an instant invoice is requested and the account type
        // allows instant invoicing; otherwise the method returns null and saves nothing.
        if (!instantInvoice || !tenant.getAccountType().isInstantInvoicing()) {
            return null;
        }
        Date start = subscription.getAnniversaryDate();
        // The invoice covers the whole period that holds the anniversary, but charges run from the
        // anniversary to the period end. Monthly charges are therefore prorated: an anniversary on
        // day 21 of a 30-day period bills days 21 to 30, that is 10 of 30 days.
        BillingPeriodDates period = appConfiguration.getBillingPeriodDetail(tenant).getBillingPeriodDatesForDate(
                start);
        Invoice invoice = new Invoice();
        invoice.setTenant(tenant);
        invoice.setBillingPeriodStartDate(period.getBillingPeriodStartDate().getTime());
        invoice.setBillingPeriodEndDate(period.getBillingPeriodEndDate().getTime());
        invoice.setStatus(Invoice.InvoiceStatus.Posted);
        invoice.setGeneratedOn(new Date());
        invoice.setFirstAdvanceInvoice(true);
        List<InvoiceItem> items = new ArrayList<InvoiceItem>();
        // All components are charged, one-time and recurring alike. The extra empty list only
        // receives the per-subscription copies of the items and is then dropped.
        billingService.processProratedSubscriptionCharges(invoice, items, start, invoice.getBillingPeriodEndDate(),
                subscription, subscription.getProductBundle().getRateCard().getRateCardComponents(),
                new ArrayList<InvoiceItem>(), false);
        billingService.updateInvoiceSummary(invoice, items);
        invoiceDAO.save(invoice);
        // The handle comes from the id, which exists only after the save.
        invoice.setInvoiceHandle(String.valueOf(invoice.getId()));

        AccountBalanceChange change = new AccountBalanceChange();
        change.setTenant(tenant);
        change.setAction(AccountBalanceChange.Action.INVOICE_GENERATED);
        change.setAmount(invoice.getAmount());
        // The running balance is the current balance plus this invoice's amount, the same rule
        // processInvoices applies.
        change.setAccountBalance(billingService.getAccountBalance(tenant, new Date()).add(invoice.getAmount()));
        change.setComment("First invoice of subscription " + subscription.getId());
        accountBalanceChangeDAO.save(change);
        return invoice;
    }

    @Override
    public List<Subscription> getSubscriptions(User user, int page, int perPage) {
        return subscriptionDAO.findByUser(user, SearchParams.forPage(page, perPage));
    }

    @Override
    public List<Subscription> getSubscriptions(Tenant tenant, int page, int perPage) {
        return subscriptionDAO.findByTenant(tenant, SearchParams.forPage(page, perPage));
    }

    @Override
    public List<Subscription> getActiveSubscriptions(Tenant tenant, User user, ProductBundle productBundle) {
        return subscriptionDAO.getActiveSubscriptions(tenant, user, productBundle);
    }

    @Override
    public List<Subscription> getActiveSubscriptions(Tenant tenant, User user, ProductBundle productBundle,
            int page, int perPage) {
        List<Subscription> all = subscriptionDAO.getActiveSubscriptions(tenant, user, productBundle);
        SearchParams params = SearchParams.forPage(page, perPage);
        // All active subscriptions are loaded and paged in memory; when forPage leaves the page
        // size at zero, the whole list is returned.
        if (params.getMaxResults() == 0) {
            return all;
        }
        // Both ends are clamped to the list size, so a page past the end gives an empty list
        // instead of an exception. With 25 rows, start 20 and size 10, rows 20 to 24 are returned
        // as a new list rather than a view.
        int from = Math.min(params.getStart(), all.size());
        return new ArrayList<Subscription>(all.subList(from, Math.min(from + params.getMaxResults(), all.size())));
    }

    @Override
    public List<Subscription> getSubscriptionRateCardEntitlements(List<Subscription> subscriptions) {
        // Returns a new list with the same subscriptions, leaving the given list as it was.
        return new ArrayList<Subscription>(subscriptions);
    }

    @Override
    public List<Subscription> listFreeVmBundleBasedSubscriptions(User user) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("user", user);
        parameters.put("active", Subscription.State.ACTIVE);
        // A subscription counts as free when it is active, belongs to the user, and none of its
        // mappings has a VM id yet, for example one created with a null VM id that
        // processDeployVMJobId has not yet filled.
        return subscriptionDAO.findByQuery("select s from Subscription s where s.user = :user and s.state = :active"
                + " and not exists (select m.id from SubscriptionCloudstackIdMap m where m.subscription = s"
                + " and m.cloudstackResourceId is not null) order by s.id", parameters, null);
    }

    @Override
    public Subscription migrateSubscription(Tenant tenant, Subscription oldSubscription,
            ProductBundle productBundle, String vmId, String serviceOfferingId, User user) {
        // The old subscription is terminated first. The new one records the old one as its origin
        // and gets a VM mapping with no job id.
        terminateSubscription(oldSubscription, false);
        Subscription subscription = new Subscription(productBundle, 1, 1, false, tenant, new Date(),
                actorService.getActor());
        subscription.setUser(user);
        subscription.setDerivedFrom(oldSubscription);
        subscriptionDAO.save(subscription);
        addMapping(subscription, serviceOfferingId, null, vmId);
        return subscription;
    }

    @Override
    public int getCountByUser(User user) {
        // Counts by loading every subscription of the user; the tenant count below works the same
        // way.
        return subscriptionDAO.findByUser(user, null).size();
    }

    @Override
    public int getCountByTenant(Tenant tenant) {
        return subscriptionDAO.findByTenant(tenant, null).size();
    }

    @Override
    public List<Subscription> getBillableSubscriptions(User user, Date periodEnd, Date periodStart) {
        // Period end comes before period start in these signatures and is passed on in the same
        // order.
        return subscriptionDAO.findBillableSubscriptionsByUser(user, null, periodEnd, periodStart);
    }

    @Override
    public List<Subscription> getBillableSubscriptions(Tenant tenant, Date periodEnd, Date periodStart) {
        return subscriptionDAO.findBillableSubscriptionsByTenant(tenant, null, periodEnd, periodStart);
    }

    private void addMapping(Subscription subscription, String serviceOfferingId, String jobId, String vmId) {
        // Every mapping made here is of VM type. jobId or vmId may be null; processDeployVMJobId
        // fills the VM id later, looking the mapping up by job id.
        SubscriptionCloudstackIdMap mapping = new SubscriptionCloudstackIdMap(subscription,
                CloudstackObjectType.VM, serviceOfferingId, jobId, vmId);
        subscriptionCloudstackIdMapDAO.save(mapping);
        subscription.getSubscriptionCloudstackMappings().add(mapping);
    }

    /**
     * Authorises the bundle's current charges in the tenant's currency, priced as invoicing prices them: the
     * tenant's catalog, then the default.
     *
     * @return the amount the gateway authorised
     */
    private BigDecimal preAuthorize(Tenant tenant, ProductBundle productBundle) {
        BigDecimal amount = BigDecimal.ZERO;
        for (RateCardComponent component : productBundle.getRateCard().getRateCardComponents()) {
            RateCardCharge charge = rateCardChargeDAO.findChargesForRateCardComponent(component,
                    tenant.getCatalog(), tenant.getCurrency(), new Date());
            // Components without a current charge or price add nothing. The sum covers one-time
            // and recurring prices alike, priced at the current date.
            if (charge != null && charge.getPrice() != null) {
                amount = amount.add(charge.getPrice());
            }
        }
        try {
            // The amount kept on the subscription is the amount the gateway reports, not the
            // computed sum. A failure becomes IllegalStateException, which stops
            // createSubscription before it saves.
            return paymentGatewayService.authorize(tenant, amount, false).getAmount();
        } catch (PaymentGatewayServiceException e) {
            throw new IllegalStateException("Pre-authorisation failed for " + tenant, e);
        }
    }

    /**
     * @return the current default product charges in the tenant's currency
     */
    private List<ProductCharge> currentProductCharges(Tenant tenant) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("currency", tenant.getCurrency());
        parameters.put("now", new Date());
        // A charge is current when it has started, or has no start, and has not yet ended. A
        // charge ending exactly now is excluded, and one starting exactly now is included.
        return productChargeDAO.findByQuery("select c from ProductCharge c where c.catalog is null"
                + " and c.currencyValue = :currency and (c.startDate is null or c.startDate <= :now)"
                + " and (c.endDate is null or c.endDate > :now) order by c.id", parameters, null);
    }
}
