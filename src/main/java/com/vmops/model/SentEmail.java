/*
 * Records one outgoing message with its sender, recipients, subject, body and the moment the
 * object was built, compared field by field instead of by id.
 */
package com.vmops.model;

import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A copy of an e-mail the portal sent, kept when the sent.email.store.option setting is on.
 */
@Entity
@Table(name = "sent_emails")
public class SentEmail implements EntityBase {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "from_address")
    private String fromAddress;

    @Column(name = "to_address")
    private String toAddress;

    @Column(name = "cc_address")
    private String ccAddress;

    @Column(name = "bcc_address")
    private String bccAddress;

    @Column(name = "subject")
    private String subject;

    /**
     * Mapped to a TEXT column so that long bodies are not held to the default string column
     * length.
     */
    @Column(name = "body", columnDefinition = "TEXT")
    private String body;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "sent_at")
    private Date sentAt;

    /**
     * No-argument constructor for JPA; it leaves sentAt null, unlike the other constructor.
     */
    public SentEmail() {
    }

    public SentEmail(String fromAddress, String toAddress, String ccAddress, String bccAddress, String subject,
            String body) {
        this.fromAddress = fromAddress;
        this.toAddress = toAddress;
        this.ccAddress = ccAddress;
        this.bccAddress = bccAddress;
        this.subject = subject;
        this.body = body;
        // The timestamp is taken when the object is built, not when it is saved or delivered.
        this.sentAt = new Date();
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public String getSubject() {
        return subject;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SentEmail)) {
            return false;
        }
        SentEmail other = (SentEmail) obj;
        // All seven content fields take part, so two copies of the same message built a
        // millisecond apart are different; Objects.equals lets any field be null.
        return Objects.equals(fromAddress, other.fromAddress) && Objects.equals(toAddress, other.toAddress)
                && Objects.equals(ccAddress, other.ccAddress) && Objects.equals(bccAddress, other.bccAddress)
                && Objects.equals(subject, other.subject) && Objects.equals(body, other.body)
                && Objects.equals(sentAt, other.sentAt);
    }

    @Override
    public int hashCode() {
        // Hashes only the sender, recipient and subject, which equals also compares, so equal
        // e-mails always share a hash.
        return Objects.hash(fromAddress, toAddress, subject);
    }

    @Override
    public String toString() {
        return "SentEmail[from=" + fromAddress + ", to=" + toAddress + ", subject=" + subject + ", sentAt=" + sentAt
                + "]";
    }
}
