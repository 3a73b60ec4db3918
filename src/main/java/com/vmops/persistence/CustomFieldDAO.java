package com.vmops.persistence;

import java.util.List;

import com.vmops.model.CustomField;
import com.vmops.model.Customizable;

/**
 * Data access to the custom fields of tenants and users.
 */
public interface CustomFieldDAO extends GenericDAO<CustomField> {

    /**
     * Returns fields whose name starts with the prefix, across every owner.
     */
    List<CustomField> findAllCustomFieldsByPrefix(String prefix);

    /**
     * Same prefix match, limited to the one tenant or user that owns the fields.
     */
    List<CustomField> findAllCustomFieldsByPrefix(String prefix, Customizable customizable);

    /**
     * Returns every field of the owner, whatever its name.
     */
    List<CustomField> findAllCustomFieldsForCustomizableObject(Customizable customizable);

    /**
     * @return the field of that name on the owner, or null
     */
    CustomField findCustomFieldByName(String name, Customizable customizable);

    /**
     * @return the owner of a field with that name and stored (encrypted) value, or null
     */
    Customizable findCustomizableByFieldName(String name, String valueCrypted);
}
