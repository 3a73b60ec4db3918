package com.vmops.internal.service;

import com.vmops.model.CustomField;
import com.vmops.model.Tenant;

/**
 * Named string values kept per tenant, e.g. the payment gateway profile id.
 */
public interface CustomFieldService {

    /**
     * Sets the tenant's field of that name to value, creating the field if the tenant has none.
     */
    CustomField updateOrCreateCustomField(String name, String value, Tenant tenant);

    /**
     * @return the tenant's field of that name, or null
     */
    CustomField findCustomFieldByName(String name, Tenant tenant);

    /**
     * Writes the field as it is given, with no lookup by name. Changing a value by name goes
     * through updateOrCreateCustomField.
     */
    CustomField save(CustomField customField);
}
