package com.vmops.service;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.vmops.model.EmailTemplates;
import com.vmops.model.EmailTemplates.EmailTemplate;

/**
 * The e-mail templates stored in the database and their rendering with Velocity.
 */
public interface EmailTemplateService {

    /**
     * @return the template of the default locale rendered with the model
     */
    String getEmailTemplateAsString(EmailTemplate template, Map<String, Object> model);

    /**
     * @return the stored template of the default locale
     */
    EmailTemplates getEmailTemplate(EmailTemplate template);

    /**
     * Replaces the text of the template for the locale.
     */
    void updateTemplate(EmailTemplate template, String templateText, Locale locale);

    /**
     * @return the text of the template of the default locale
     */
    String getTemplate(EmailTemplate template);

    /**
     * @param filter "ALL" or a category number
     * @param page 1-based page
     * @param perPage page size, 0 for all
     */
    List<EmailTemplates> getAllTemplates(String filter, int page, int perPage);
}
