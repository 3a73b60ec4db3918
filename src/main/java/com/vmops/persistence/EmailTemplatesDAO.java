package com.vmops.persistence;

import com.vmops.model.EmailTemplates;

/**
 * Data access to the stored e-mail templates.
 */
public interface EmailTemplatesDAO extends GenericDAO<EmailTemplates> {
}
