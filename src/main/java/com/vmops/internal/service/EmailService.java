package com.vmops.internal.service;

import java.util.List;
import java.util.Map;

import com.vmops.model.EmailTemplates.EmailTemplate;
import com.vmops.model.SentEmail;
import com.vmops.model.User;

/**
 * Sends the portal's e-mails, rendered from the stored templates, and keeps copies of them when the
 * sent.email.store.option setting is on.
 */
public interface EmailService {

    /**
     * Keeps a copy of a sent e-mail if the sent.email.store.option setting is "true".
     */
    void storeEmail(String from, String to, String cc, String bcc, String subject, String body);

    /**
     * Lists the stored copies with that subject. Mail sent while sent.email.store.option was off
     * has no copy.
     */
    List<SentEmail> locateSentEmailBySubject(String subject);

    /**
     * Lists the stored copies sent to that address.
     */
    List<SentEmail> locateSentEmailByToEmailAddress(String toAddress);

    /**
     * Lists every stored copy.
     */
    List<SentEmail> locateAllSentEmail();

    /**
     * Sends the template to the recipient from the OUTBOUND alias; the subject is the message
     * "email.subject." plus the lower-case template name.
     */
    void sendSupportEmail(EmailTemplate template, Map<String, Object> model, User recipient);

    /**
     * Sends the named template to the recipient from the HELP_DESK alias with the subject of the message key.
     */
    void sendEmail(String templateName, Map<String, Object> model, String subjectMessageKey, User recipient);
}
