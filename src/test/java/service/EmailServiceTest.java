/*
 * Tests EmailService and EmailTemplateService inside the Spring context from ServiceTestsBase,
 * with outgoing mail captured by the inherited Wiser SMTP server. The storage tests set the
 * sent-email store option through ConfigurationService, call storeEmail, and then count what the
 * locate methods return. Because each test sets the option itself, no test depends on the order
 * tests run in. The send tests build a model map holding a marker link, send through a template,
 * and check the envelope, subject and body of every captured message. The class is also its own
 * Runnable, so two threads can call sendSupportEmail at the same time.
 */
package service;

import com.vmops.config.Configuration;
import com.vmops.config.EmailAlias;
import com.vmops.internal.service.EmailService;
import com.vmops.model.EmailTemplates;
import com.vmops.model.SentEmail;
import com.vmops.model.User;
import com.vmops.persistence.EmailTemplatesDAO;
import com.vmops.service.ConfigurationService;
import com.vmops.service.EmailTemplateService;

import common.ServiceTestsBase;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.annotation.Resource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.LocaleUtils;
import org.hamcrest.CoreMatchers;
import org.junit.Assert;
import org.junit.Test;
import org.junit.matchers.JUnitMatchers;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;
import org.subethamail.wiser.WiserMessage;

public class EmailServiceTest extends ServiceTestsBase implements Runnable {

    @Autowired
    EmailService service;
    
    @Autowired
    EmailTemplateService emailTemplateService;

    @Autowired
    EmailTemplatesDAO emailtemplateDAO;

    @Autowired
    Configuration config;

    /**
     * Resolves the expected subject lines from message keys, so the tests compare against the same
     * text the service should use.
     */
    @Resource(name = "messageSource")
    MessageSource messageSource;
    
    @Autowired
    ConfigurationService configurationService;

    /**
     * Used only by run(), which gives each send from a worker thread its own transaction.
     */
    @Autowired
    PlatformTransactionManager transactionManager;
    
    
    
    /**
     * Verify email sent is stored in DB
     */
    @Test
    public void testSentEmailWithStorageOn(){
        
        // The option name is the constant with underscores turned into dots. Setting it to true
        // makes storeEmail keep each mail, and every count below depends on that.
        com.vmops.model.Configuration conf = configurationService.locateConfigurationByName(Configuration.Names.sent_email_store_option.toString().replace('_', '.'));
        conf.setValue("true");
        configurationService.update(conf);
        
        // save a mail
        service.storeEmail("from@xyz.com", "to@xyz.com", "cc@xyz.com", "bcc@xyz.com", "subject", "This is email");
        // Only one mail with this subject exists so far, so exactly one record is expected. The
        // counts require that the store starts empty for this test.
        List<SentEmail> sentEmailList = service.locateSentEmailBySubject("subject");
        Assert.assertEquals(1, sentEmailList.size());
        Assert.assertEquals("from@xyz.com", sentEmailList.get(0).getFromAddress());
        Assert.assertEquals("to@xyz.com", sentEmailList.get(0).getToAddress());
        
        //save another email addressing same to address
        service.storeEmail("from1@xyz.com", "to@xyz.com", "cc1@xyz.com", "bcc@xyz.com", "subject", "This is email");
        sentEmailList = service.locateSentEmailByToEmailAddress("to@xyz.com");
        Assert.assertEquals(2, sentEmailList.size());
        System.err.println(sentEmailList.get(0));
        System.err.println(sentEmailList.get(1));
        
        //save one more email
        service.storeEmail("from1@xyz.com", "to@xyz.com", "cc1@xyz.com", "bcc@xyz.com", "subject", "This is email");
        // The third mail repeats the second one's fields but is still kept as a separate record,
        // so all 3 are counted.
        sentEmailList = service.locateAllSentEmail();
        Assert.assertEquals(3, sentEmailList.size());
        
    }
    
    
    /**
     * Verify storing mail is turned off
     */
    @Test
    public void testSentEmailWithStorageOff(){
        
        // With the option set to false, storeEmail keeps nothing, so every lookup below must
        // return an empty list, even after the repeated sends.
        com.vmops.model.Configuration conf = configurationService.locateConfigurationByName(Configuration.Names.sent_email_store_option.toString().replace('_', '.'));
        conf.setValue("false");
        configurationService.update(conf);
        
        // save a mail
        service.storeEmail("from@xyz.com", "to@xyz.com", "cc@xyz.com", "bcc@xyz.com", "subject", "This is email");
        List<SentEmail> sentEmailList = service.locateSentEmailBySubject("subject");
        Assert.assertEquals(0, sentEmailList.size());
        
        //save another email addressing same to address
        service.storeEmail("from1@xyz.com", "to@xyz.com", "cc1@xyz.com", "bcc@xyz.com", "subject", "This is email");
        sentEmailList = service.locateSentEmailByToEmailAddress("to@xyz.com");
        Assert.assertEquals(0, sentEmailList.size());
        
        //save one more email
        service.storeEmail("from1@xyz.com", "to@xyz.com", "cc1@xyz.com", "bcc@xyz.com", "subject", "This is email");
        sentEmailList = service.locateAllSentEmail();
        Assert.assertEquals(0, sentEmailList.size());
        
    }
        
    @Test
    public void testSendResetPassword() throws Exception {
        
        // Storage is turned on because validateSentEmail also expects exactly one stored record
        // after the send.
        com.vmops.model.Configuration conf = configurationService.locateConfigurationByName(Configuration.Names.sent_email_store_option.toString().replace('_', '.'));
        conf.setValue("true");
        configurationService.update(conf);
        
        // Loads the user with id 2, which must exist in the test data; the mail is expected at
        // that user's address.
        User user = userDAO.find( 2L);
        Map<String, Object> model = new HashMap<String, Object>();
        model.put("user", user);
        // The marker is later searched for in the mail body, which shows that the template placed
        // this model value into the text.
        model.put("resetPasswordLink", "RESET_LINK_MARKER");
        // The subject key is email.subject.reset_password, the template name in lower case, looked
        // up with no arguments and a null locale.
        String subject = messageSource.getMessage("email.subject." + EmailTemplates.EmailTemplate.RESET_PASSWORD.name().toLowerCase(),
                null, null);
        service.sendSupportEmail(EmailTemplates.EmailTemplate.RESET_PASSWORD, model, user);
        
        // Support mail must come from the OUTBOUND alias, whereas sendEmail in testSendEMail is
        // expected to use HELP_DESK.
        validateSentEmail(config.getEmailAlias(EmailAlias.OUTBOUND), user.getEmail(), subject, "RESET_LINK_MARKER"); 
        
    }

    @Test
    public void testSendVerifyEmail() throws Exception {
        
        com.vmops.model.Configuration conf = configurationService.locateConfigurationByName(Configuration.Names.sent_email_store_option.toString().replace('_', '.'));
        conf.setValue("true");
        configurationService.update(conf);
        
        User user = userDAO.find( 2L);
        Map<String, Object> model = new HashMap<String, Object>();
        model.put("user", user);
        model.put("verifyEmailLink", "VERIFY_LINK_MARKER");
        // Same subject derivation as above, giving the key email.subject.verify_email.
        String subject = messageSource.getMessage("email.subject." + EmailTemplates.EmailTemplate.VERIFY_EMAIL.name().toLowerCase(), null, null);
        service.sendSupportEmail(EmailTemplates.EmailTemplate.VERIFY_EMAIL, model, user);
        
        validateSentEmail(config.getEmailAlias(EmailAlias.OUTBOUND), user.getEmail(), subject, "VERIFY_LINK_MARKER"); 
        
    }

    @Test
    public void testInitializeTemplateSynchronization() {

        // Two threads send mail at once through run(); anything either throws fails the test.
        final List<Throwable> failures = new Vector<Throwable>();
        // An exception thrown inside a worker thread never reaches the JUnit thread, so the
        // handler collects it. A Vector is used because both threads may add to it at once.
        Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable e) {
                failures.add(e);
            }
        };
        // Both threads run this instance's run(), so they share the same injected services and
        // DAOs.
        Thread t1 = new Thread(this);
        Thread t2 = new Thread(this);
        t1.setUncaughtExceptionHandler(handler);
        t2.setUncaughtExceptionHandler(handler);

        t1.start();
        t2.start();

        try {
            // join waits for both ten-second loops to end, so this test takes at least about ten
            // seconds.
            t1.join();
            t2.join();

        } catch (InterruptedException e) {
            Assert.fail("Exception Occured :" + e.getMessage());
        }
        // The collected failures become the assertion message, so any exception from either thread
        // appears in the report.
        Assert.assertTrue(failures.toString(), failures.isEmpty());
    }

    @Test
    public void testgetEmailTemplateAsString() throws Exception {
        Map<String, Object> model = new HashMap<String, Object>();
        // An empty model is enough here; the test only requires that rendering WELCOME_EMAIL gives
        // a non-null string.
        String text = emailTemplateService.getEmailTemplateAsString(EmailTemplates.EmailTemplate.WELCOME_EMAIL, model);
       
        Assert.assertNotNull(text);
    }

    @Test
    public void testupdateTemplate() {

        String templateText = "TEST";
        EmailTemplates emailTemplate = emailTemplateService.getEmailTemplate(EmailTemplates.EmailTemplate.WELCOME_EMAIL);
        emailTemplate.setTemplateText(templateText);
        // getTemplateName returns the name as a String, so valueOf turns it back into the enum
        // constant. The new text is stored for the en_US locale.
        emailTemplateService.updateTemplate(EmailTemplates.EmailTemplate.valueOf(emailTemplate.getTemplateName()),
                emailTemplate.getTemplateText(),LocaleUtils.toLocale("en_US"));
        // This compares the local object, which setTemplateText has already changed; the re-fetch
        // below is what checks the stored text.
        Assert.assertEquals(templateText, emailTemplate.getTemplateText());

        emailTemplate = emailTemplateService.getEmailTemplate(EmailTemplates.EmailTemplate.WELCOME_EMAIL);
        Assert.assertEquals(emailTemplate.getTemplateText(), templateText);
    }

    @Test
    public void testgetTemplate() throws Exception {
        
        // This object is never saved. Only its name is used, to choose WELCOME_EMAIL for
        // getTemplate.
        EmailTemplates emailTemplate = new EmailTemplates();
        emailTemplate.setTemplateName(EmailTemplates.EmailTemplate.WELCOME_EMAIL);
        emailTemplate.setTemplateText("TEST");
        String templateText = emailTemplateService.getTemplate(EmailTemplates.EmailTemplate.valueOf(emailTemplate.getTemplateName()));
        Assert.assertNotNull(templateText);
    }

    @Test
    public void testgetAllTemplates() {

        // Each string filter tried here (ALL, 1 and 2) must return at least one template, with
        // both numeric arguments held at 1.
        List<EmailTemplates> list = emailTemplateService.getAllTemplates("ALL", 1, 1);
        Assert.assertNotNull(list);
        Assert.assertTrue(list.size() > 0);

        list = emailTemplateService.getAllTemplates("1", 1, 1);
        Assert.assertNotNull(list);
        Assert.assertTrue(list.size() > 0);

        list = emailTemplateService.getAllTemplates("2", 1, 1);
        Assert.assertNotNull(list);
        Assert.assertTrue(list.size() > 0);

    }

    /**
     *  validate mail content per test case
     */
    @SuppressWarnings("unchecked")
    private void validateSentEmail( String senderEmail, String receiverEmail, String subject, String contentMatchString) throws MessagingException, IOException {

        // Every message Wiser captured must carry the given sender, recipient, subject and marker.
        // getContent must return a String, or the cast fails the test.
        for (WiserMessage message : wiser.getMessages()) {
            MimeMessage msg = message.getMimeMessage();
            Assert.assertEquals(senderEmail, message.getEnvelopeSender());
            Assert.assertEquals(receiverEmail, message.getEnvelopeReceiver());
            Assert.assertEquals(subject, msg.getSubject());
            Assert.assertThat((String) msg.getContent(), JUnitMatchers.containsString(contentMatchString));
        }
        
        // validate if mail is also saved in DB
        List<SentEmail> sentEmailList = service.locateAllSentEmail();
        Assert.assertEquals(1, sentEmailList.size());
    }

    public void run() {
        // A thread of its own has no transaction, so each send gets one, as a request does.
        TransactionTemplate transaction = new TransactionTemplate(transactionManager);
        // The loop runs for 10000 ms of wall-clock time and sends as many mails as it can in that
        // span.
        Long currenttime = new Date().getTime();
        while (new Date().getTime() - currenttime < 10000) {
            transaction.execute(new TransactionCallbackWithoutResult() {
                @Override
                protected void doInTransactionWithoutResult(TransactionStatus status) {
                    // The user and model are rebuilt on each pass inside the transaction, so user
                    // 2 is loaded within the transaction that sends the mail.
                    User user = userDAO.find( 2L);
                    Map<String, Object> model = new HashMap<String, Object>();
                    model.put("user", user);
                    model.put("verifyEmailLink", "VERIFY_LINK_MARKER");

                    service.sendSupportEmail(EmailTemplates.EmailTemplate.VERIFY_EMAIL, model, user);
                }
            });
        }
    }

    @Test
    public void testSendEMail() throws MessagingException, IOException {

        User user = userDAO.find(2L);
        Map<String, Object> model = new HashMap<String, Object>();
        model.put("user", user);
        model.put("verifyEmailLink", "VERIFY_LINK_MARKER");
        String subject = messageSource.getMessage("email.subject." + EmailTemplates.EmailTemplate.VERIFY_EMAIL.name().toLowerCase(), null, null);

        // sendEmail takes the template name as a String and the subject as a message key rather
        // than as text. The mail is expected to come from the HELP_DESK alias.
        service.sendEmail("VERIFY_EMAIL",model, "email.subject.verify_email", user);
        
        for (WiserMessage message : wiser.getMessages()) {
            MimeMessage msg = message.getMimeMessage();
            Assert.assertEquals(config.getEmailAlias(EmailAlias.HELP_DESK), message.getEnvelopeSender());
            Assert.assertEquals(user.getEmail(), message.getEnvelopeReceiver());
            Assert.assertEquals(msg.getSubject(), subject);
            logger.debug(msg.getContent());
            Assert.assertThat((String) msg.getContent(), JUnitMatchers.containsString("VERIFY_LINK_MARKER"));
            // Neither ${baseUrl} nor ${imageURL} may remain in the body. The model supplies
            // neither value, so sendEmail must fill these placeholders itself.
            Assert.assertThat((String) msg.getContent(), CoreMatchers.not(JUnitMatchers.containsString("${baseUrl}")));
            Assert.assertThat((String) msg.getContent(), CoreMatchers.not(JUnitMatchers.containsString("${imageURL}")));
        }
    }
}
