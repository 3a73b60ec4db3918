/*
 * Stands in for the payment gateway in tests. It records whether a tenant has a gateway account in
 * the tenant's custom field named by PAYMENT_GATEWAY_PROFILE_ID. createAccount,
 * updateBillingAddress and updateCreditCard write a fresh random id into that field. deleteAccount
 * clears it, and isAccountExistInPaymentGateway reads it. Billing address and card lookups return
 * static values for any tenant. Transaction calls return statuses with random handles, except
 * cancelAuthorization, which always throws.
 */
package common;

import com.vmops.config.ServiceIdentifier;
import com.vmops.internal.service.CustomFieldService;
import com.vmops.internal.service.PaymentGatewayService;
import com.vmops.model.Address;
import com.vmops.model.CreditCard;
import com.vmops.model.CustomField;
import com.vmops.model.Tenant;
import com.vmops.service.exceptions.PaymentGatewayServiceException;

import java.math.BigDecimal;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * A MOCK IMPLEMENTATION OF PAYMENT SERVICE
 */

public class MockPaymentGatewayService implements PaymentGatewayService {


    /**
     * Not final: updateBillingAddress reassigns it, and the new address is then returned for every
     * tenant and every instance in the JVM.
     */
    private static Address VALID_BILLING_ADDRESS =
            new Address("52 Vexford Lane", null, "Anaheim", "California", "92808", "US");

    /**
     * Built at class load with the address object present at that moment, so a later reassignment
     * of VALID_BILLING_ADDRESS does not change which address was passed here.
     */
    private static final CreditCard VALID_CREDIT_CARD =
            new CreditCard("VISA", "4111111111111111", 12, 2011, null, "Firstly Lastly", VALID_BILLING_ADDRESS);

    public static String PAYMENT_GATEWAY_PROFILE_ID = "paymentGateway.profileId";

    @Autowired
    private CustomFieldService customFieldService;

    /**
     * {@inheritDoc}
     */
    public Tenant createAccount(Tenant tenant, Address billingAddress, CreditCard creditCard) throws PaymentGatewayServiceException {
        // Each call writes a new UUID, so calling it twice for one tenant leaves a different
        // profile id each time.
        customFieldService.updateOrCreateCustomField(PAYMENT_GATEWAY_PROFILE_ID, UUID.randomUUID().toString(), tenant);
        return tenant;
    }

    /**
     * {@inheritDoc}
     */
    public void deleteAccount(Tenant tenant) throws PaymentGatewayServiceException {
        CustomField cField = customFieldService.findCustomFieldByName(PAYMENT_GATEWAY_PROFILE_ID, tenant);
        // A missing field, a null value and an empty string all count as "no account", the same
        // test isAccountExistInPaymentGateway uses.
        if (cField == null || cField.getValue() == null || cField.getValue().isEmpty()) {
            throw new PaymentGatewayServiceException("Tenant without gateway profile found");
        } else {
            // The field is kept but its value is nulled. Afterwards isAccountExistInPaymentGateway
            // returns false, and a second deleteAccount throws.
            cField.setValue(null);
            customFieldService.save(cField);
        }
    }

    /**
     * {@inheritDoc}
     */
    public Address getBillingAddress(Tenant tenant) {
        return VALID_BILLING_ADDRESS;
    }

    /**
     * {@inheritDoc}
     */
    public CreditCard getCreditCard(Tenant tenant) {
        return VALID_CREDIT_CARD;
    }

    /**
     * {@inheritDoc}
     */
    public Status chargeback(Tenant tenant, String transactionHandle, BigDecimal refund) throws PaymentGatewayServiceException {
        // The handle is the text of a random double, such as "0.4821…". The refund amount is not
        // echoed; the status carries null.
        return new Status(String.valueOf(Math.random()), null);
    }

    /**
     * {@inheritDoc}
     */
    public Tenant updateBillingAddress(Tenant tenant, Address billingAddress) throws PaymentGatewayServiceException {
        // Assigning the static field changes what getBillingAddress returns for all tenants from
        // now on.
        VALID_BILLING_ADDRESS = billingAddress;
        customFieldService.updateOrCreateCustomField(PAYMENT_GATEWAY_PROFILE_ID, UUID.randomUUID().toString(), tenant);
		return tenant;
    }

    /**
     * {@inheritDoc}
     */
    public Tenant updateCreditCard(Tenant tenant, CreditCard creditCard) throws PaymentGatewayServiceException {
        customFieldService.updateOrCreateCustomField(PAYMENT_GATEWAY_PROFILE_ID, UUID.randomUUID().toString(), tenant);
		return tenant;
    }

    /**
     * {@inheritDoc}
     */
    public ServiceIdentifier getServiceIdentifier() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public Status authorize(Tenant tenant, BigDecimal amount, boolean additionalConfirmation) throws PaymentGatewayServiceException {
        // Echoes the requested amount back, unchanged, with a random handle.
        return new Status(String.valueOf(Math.random()), amount);
    }

    /**
     * {@inheritDoc}
     */
    public void cancelAuthorization(Tenant tenant, String transactionHandle, BigDecimal preAuthAmount)
            throws PaymentGatewayServiceException {
        throw new PaymentGatewayServiceException("Unable to cancel authorization.");
    }

    /**
     * {@inheritDoc}
     */
    public Status capture(Tenant tenant, String transactionHandle, BigDecimal amount, BigDecimal preAmount)
            throws PaymentGatewayServiceException {
        // Reports a captured amount of zero whatever amount and preAmount are passed.
        return new Status(String.valueOf(Math.random()), new BigDecimal(0));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAccountExistInPaymentGateway(Tenant tenant) {
        CustomField cField = customFieldService.findCustomFieldByName(PAYMENT_GATEWAY_PROFILE_ID, tenant);
          if (cField == null || cField.getValue() == null || cField.getValue().isEmpty()) {
              return false;
          } else {
              return true;
          }
    }
}
