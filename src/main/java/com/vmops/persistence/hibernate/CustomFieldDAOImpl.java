/*
 * Queries custom fields by prefix, by owning customizable object and by name, and maps a stored
 * valueCrypted back to the object that owns it. Every query starts from the private criteria
 * helper, and none adds an order.
 */
package com.vmops.persistence.hibernate;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.CustomField;
import com.vmops.model.Customizable;
import com.vmops.persistence.CustomFieldDAO;

/**
 * Hibernate implementation of {@link CustomFieldDAO}.
 */
@Repository
public class CustomFieldDAOImpl extends GenericDAOImpl<CustomField> implements CustomFieldDAO {

    @Override
    @SuppressWarnings("unchecked")
    public List<CustomField> findAllCustomFieldsByPrefix(String prefix) {
        // This prefix-only variant spans the fields of every customizable object.
        return criteria().add(Restrictions.eq("prefix", prefix)).list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<CustomField> findAllCustomFieldsByPrefix(String prefix, Customizable customizable) {
        return criteria().add(Restrictions.eq("prefix", prefix)).add(Restrictions.eq("customizable", customizable))
                .list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<CustomField> findAllCustomFieldsForCustomizableObject(Customizable customizable) {
        return criteria().add(Restrictions.eq("customizable", customizable)).list();
    }

    @Override
    public CustomField findCustomFieldByName(String name, Customizable customizable) {
        // A name can repeat across objects, so the customizable narrows the match to one field.
        // Returns null when absent.
        return (CustomField) criteria().add(Restrictions.eq("name", name))
                .add(Restrictions.eq("customizable", customizable)).setMaxResults(1).uniqueResult();
    }

    @Override
    public Customizable findCustomizableByFieldName(String name, String valueCrypted) {
        // valueCrypted is compared as stored, so the caller must pass it in that same form. The
        // first field found decides the owner.
        CustomField field = (CustomField) criteria().add(Restrictions.eq("name", name))
                .add(Restrictions.eq("valueCrypted", valueCrypted)).setMaxResults(1).uniqueResult();
        // A miss returns null rather than throwing.
        return field == null ? null : field.getCustomizable();
    }

    private Criteria criteria() {
        return getSession().createCriteria(CustomField.class);
    }
}
