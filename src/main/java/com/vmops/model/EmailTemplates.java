/*
 * Maps one row of email_templates: the text of one template, stored with its name, category and
 * locale. The name is written only through setTemplateName, which takes an EmailTemplate constant.
 * Category and locale have getters but no setters, so their values come from the database. Two
 * rows are equal when name and locale match, so the same template in another category counts as
 * equal.
 */
package com.vmops.model;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A Velocity template of an e-mail the portal sends, stored per template name, category and locale.
 */
@Entity
@Table(name = "email_templates")
public class EmailTemplates implements EntityBase {

    private static final long serialVersionUID = 1L;

    /**
     * The e-mails the portal sends; the subject message key is "email.subject." plus the lower-case name.
     */
    public enum EmailTemplate {
        WELCOME_EMAIL, RESET_PASSWORD, VERIFY_EMAIL
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "template_name", nullable = false)
    private String templateName;

    /**
     * The TEXT column type lets the template body be longer than a default VARCHAR allows.
     */
    @Column(name = "template_text", columnDefinition = "TEXT")
    private String templateText;

    @Column(name = "category")
    private int category;

    @Column(name = "locale")
    private String locale;

    public EmailTemplates() {
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(EmailTemplate template) {
        // Stores the constant's name, e.g. RESET_PASSWORD becomes "RESET_PASSWORD". A null
        // argument throws NullPointerException.
        this.templateName = template.name();
    }

    public String getTemplateText() {
        return templateText;
    }

    public void setTemplateText(String templateText) {
        this.templateText = templateText;
    }

    public int getCategory() {
        return category;
    }

    public String getLocale() {
        return locale;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EmailTemplates)) {
            return false;
        }
        EmailTemplates other = (EmailTemplates) obj;
        return Objects.equals(templateName, other.getTemplateName()) && Objects.equals(locale, other.getLocale());
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so category does not affect the hash
        // either.
        return Objects.hash(templateName, locale);
    }
}
