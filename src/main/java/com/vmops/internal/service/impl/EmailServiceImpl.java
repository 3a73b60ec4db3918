/*
 * Sends templated e-mails, and stores and searches copies of them. sendSupportEmail and sendEmail
 * each resolve a subject from the message source and pick a sender alias. send then renders the
 * template with portal URL values added, mails it as UTF-8 HTML when a mail sender is configured,
 * and hands it to storeEmail. storeEmail saves a SentEmail only when the store setting reads as
 * true. The locate methods query saved copies by a single property.
 */
package com.vmops.internal.service.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.mail.MailPreparationException;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.vmops.config.Configuration;
import com.vmops.config.EmailAlias;
import com.vmops.internal.service.EmailService;
import com.vmops.model.EmailTemplates.EmailTemplate;
import com.vmops.model.SentEmail;
import com.vmops.model.User;
import com.vmops.persistence.SearchParams;
import com.vmops.persistence.SentEmailDAO;
import com.vmops.service.EmailTemplateService;

/**
 * Renders templates with {@link EmailTemplateService} and sends them synchronously through the JavaMailSender.
 */
@Service
@Transactional
public class EmailServiceImpl implements EmailService {

    private static final Logger logger = Logger.getLogger(EmailServiceImpl.class);

    @Autowired
    private SentEmailDAO sentEmailDAO;

    @Autowired
    private EmailTemplateService emailTemplateService;

    @Autowired
    private Configuration appConfiguration;

    @Autowired
    private MessageSource messageSource;

    /**
     * Absent from contexts that send no mail.
     */
    @Autowired(required = false)
    private JavaMailSender mailSender;

    @Override
    public void storeEmail(String from, String to, String cc, String bcc, String subject, String body) {
        // Boolean.parseBoolean ignores case and gives false for null or any other text, so copies
        // are only kept when the value is "true" in some casing.
        if (Boolean.parseBoolean(appConfiguration.getValue(Configuration.Names.sent_email_store_option))) {
            sentEmailDAO.save(new SentEmail(from, to, cc, bcc, subject, body));
        }
    }

    @Override
    public List<SentEmail> locateSentEmailBySubject(String subject) {
        return locate("subject", subject);
    }

    @Override
    public List<SentEmail> locateSentEmailByToEmailAddress(String toAddress) {
        return locate("toAddress", toAddress);
    }

    @Override
    public List<SentEmail> locateAllSentEmail() {
        return sentEmailDAO.findAll(new SearchParams());
    }

    @Override
    public void sendSupportEmail(EmailTemplate template, Map<String, Object> model, User recipient) {
        // The key is built from the enum constant name in lower case, so a constant ABC_DEF gives
        // email.subject.abc_def. With no default message, a missing key makes MessageSource throw.
        String subject = messageSource.getMessage("email.subject." + template.name().toLowerCase(), null, null);
        send(appConfiguration.getEmailAlias(EmailAlias.OUTBOUND), template, model, subject, recipient);
    }

    @Override
    public void sendEmail(String templateName, Map<String, Object> model, String subjectMessageKey, User recipient) {
        String subject = messageSource.getMessage(subjectMessageKey, null, null);
        // valueOf throws IllegalArgumentException unless templateName exactly matches an
        // EmailTemplate constant name.
        send(appConfiguration.getEmailAlias(EmailAlias.HELP_DESK), EmailTemplate.valueOf(templateName), model,
                subject, recipient);
    }

    private void send(String from, EmailTemplate template, Map<String, Object> model, String subject,
            User recipient) {
        // The caller's map is copied, so the added keys never appear in it. baseUrl and imageURL
        // replace any values the caller supplied under those keys.
        Map<String, Object> fullModel = new HashMap<String, Object>(model);
        String baseUrl = appConfiguration.getValue(Configuration.Names.portal_url);
        fullModel.put("baseUrl", baseUrl);
        fullModel.put("imageURL", baseUrl + "/images");
        String body = emailTemplateService.getEmailTemplateAsString(template, fullModel);
        // Without a mail sender the message is only logged, yet it is still stored below, so a
        // stored copy does not show that it was delivered.
        if (mailSender == null) {
            logger.warn("No mail sender; not sending " + template + " to " + recipient.getEmail());
        } else {
            MimeMessage message = mailSender.createMimeMessage();
            try {
                MimeMessageHelper helper = new MimeMessageHelper(message, false, "UTF-8");
                helper.setFrom(from);
                helper.setTo(recipient.getEmail());
                helper.setSubject(subject);
                helper.setText(body, true);
            } catch (MessagingException e) {
                // Address, subject and body errors surface here before anything is sent; failures
                // during sending propagate from the mail sender itself.
                throw new MailPreparationException(e);
            }
            mailSender.send(message);
        }
        // The stored copy holds the rendered body and only the To address; cc and bcc are always
        // null on this path.
        storeEmail(from, recipient.getEmail(), null, null, subject, body);
    }

    /**
     * Builds a one-entry condition map per call, so the DAO filters on that single property equal
     * to value.
     */
    private List<SentEmail> locate(String property, String value) {
        Map<String, Object> conditions = new HashMap<String, Object>();
        conditions.put(property, value);
        return sentEmailDAO.findByCriteria(new SearchParams(), conditions);
    }
}
