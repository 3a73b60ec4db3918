package com.vmops.event;

import java.io.File;
import java.util.Arrays;

/**
 * Payload of a {@link PortalEvent} asking for a report to be e-mailed: recipients, subject, text and either a
 * chart image or an attached file.
 */
public class SendReport {

    private final String[] recipients;

    private final String subject;

    private final String text;

    private final String image;

    private final File attachment;

    /**
     * Nothing is checked, so image and attachment may both be set or both be null.
     */
    public SendReport(String[] recipients, String subject, String text, String image, File attachment) {
        // The array is kept as given, not copied, so changing it later changes the recipients.
        this.recipients = recipients;
        this.subject = subject;
        this.text = text;
        this.image = image;
        this.attachment = attachment;
    }

    public String[] getRecipients() {
        return recipients;
    }

    public String getSubject() {
        return subject;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public File getAttachment() {
        return attachment;
    }

    @Override
    public String toString() {
        // Text, image and attachment are left out of the string.
        return "SendReport[to=" + Arrays.toString(recipients) + ", subject=" + subject + "]";
    }
}
