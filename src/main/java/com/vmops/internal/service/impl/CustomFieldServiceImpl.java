/*
 * Keeps one named value per tenant and name through CustomFieldDAO. updateOrCreateCustomField
 * looks the field up first and either changes its value or builds a new field with a null id, so
 * repeated calls with the same name update one row instead of adding more. The other methods pass
 * straight through to the DAO.
 */
package com.vmops.internal.service.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.vmops.internal.service.CustomFieldService;
import com.vmops.model.CustomField;
import com.vmops.model.Tenant;
import com.vmops.persistence.CustomFieldDAO;

/**
 * Keeps the named custom fields of tenants.
 */
@Service
public class CustomFieldServiceImpl implements CustomFieldService {

    @Autowired
    private CustomFieldDAO customFieldDAO;

    @Override
    public CustomField updateOrCreateCustomField(String name, String value, Tenant tenant) {
        CustomField field = customFieldDAO.findCustomFieldByName(name, tenant);
        if (field == null) {
            // The null id marks a field that has not been saved yet; save returns the stored
            // field, which callers should use.
            field = new CustomField(null, name, value, tenant);
        } else {
            field.setValue(value);
        }
        return customFieldDAO.save(field);
    }

    @Override
    public CustomField findCustomFieldByName(String name, Tenant tenant) {
        return customFieldDAO.findCustomFieldByName(name, tenant);
    }

    @Override
    public CustomField save(CustomField field) {
        return customFieldDAO.save(field);
    }
}
