/*
 * Renders e-mail templates with Velocity and edits the stored ones. Rendering reads the en_US text
 * of a template from EmailTemplatesDAO by name and locale, then evaluates it against a copy of the
 * caller's model; an edit looks up the stored row for the given locale and saves new text. Listing
 * filters by category and pages by hand.
 */
package com.vmops.service.impl;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.vmops.model.EmailTemplates;
import com.vmops.model.EmailTemplates.EmailTemplate;
import com.vmops.persistence.EmailTemplatesDAO;
import com.vmops.persistence.SearchParams;
import com.vmops.service.EmailTemplateService;

/**
 * Loads templates from {@link EmailTemplatesDAO} on every call and renders them with the Velocity engine.
 */
@Service
@Transactional
public class EmailTemplateServiceImpl implements EmailTemplateService {

    /**
     * Locale of the templates the portal sends.
     */
    private static final String DEFAULT_LOCALE = "en_US";

    @Autowired
    private EmailTemplatesDAO emailTemplatesDAO;

    @Autowired
    private VelocityEngine velocityEngine;

    @Override
    public String getEmailTemplateAsString(EmailTemplate template, Map<String, Object> model) {
        StringWriter writer = new StringWriter();
        // The model is copied into a fresh map so anything put into the Velocity context leaves
        // the caller's map untouched; the template's enum name is the name Velocity reports errors
        // under.
        velocityEngine.evaluate(new VelocityContext(new HashMap<String, Object>(model)), writer, template.name(),
                getTemplate(template));
        return writer.toString();
    }

    @Override
    public EmailTemplates getEmailTemplate(EmailTemplate template) {
        return find(template, DEFAULT_LOCALE);
    }

    @Override
    public void updateTemplate(EmailTemplate template, String templateText, Locale locale) {
        // The locale is matched by its toString form, so Locale.US becomes en_US, the same form as
        // DEFAULT_LOCALE.
        EmailTemplates stored = find(template, locale.toString());
        stored.setTemplateText(templateText);
        emailTemplatesDAO.save(stored);
    }

    @Override
    public String getTemplate(EmailTemplate template) {
        return getEmailTemplate(template).getTemplateText();
    }

    @Override
    public List<EmailTemplates> getAllTemplates(String filter, int page, int perPage) {
        Map<String, Object> conditions = new HashMap<String, Object>();
        // Any filter other than ALL must parse as an integer category, or Integer.valueOf throws
        // NumberFormatException.
        if (!"ALL".equals(filter)) {
            conditions.put("category", Integer.valueOf(filter));
        }
        SearchParams params = new SearchParams();
        if (perPage > 0) {
            // Page 3 with 10 per page starts at row 20; page 0 is treated like page 1, and perPage
            // of 0 or below leaves the rows unpaged.
            params.setStart(Math.max(page - 1, 0) * perPage);
            params.setMaxResults(perPage);
        }
        return emailTemplatesDAO.findByCriteria(params, conditions);
    }

    private EmailTemplates find(EmailTemplate template, String locale) {
        Map<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("templateName", template.name());
        conditions.put("locale", locale);
        return emailTemplatesDAO.findDistinctByCriteria(conditions);
    }
}
