--liquibase formatted sql

--changeset portal:misc-1
CREATE TABLE service_notifications (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    user_id BIGINT NULL,
    notification_type VARCHAR(32) NOT NULL,
    recorded_on DATETIME NOT NULL,
    planned_start DATETIME NULL,
    planned_end DATETIME NULL,
    subject VARCHAR(255) NULL,
    description VARCHAR(4096) NULL,
    zone VARCHAR(255) NULL,
    INDEX service_notifications_recorded_on (recorded_on)
) ENGINE=InnoDB;

CREATE TABLE email_templates (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    template_name VARCHAR(64) NOT NULL,
    template_text TEXT NULL,
    category INT NOT NULL DEFAULT 1,
    locale VARCHAR(16) NULL
) ENGINE=InnoDB;

CREATE TABLE sent_emails (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    from_address VARCHAR(255) NULL,
    to_address VARCHAR(255) NULL,
    cc_address VARCHAR(255) NULL,
    bcc_address VARCHAR(255) NULL,
    subject VARCHAR(255) NULL,
    body TEXT NULL,
    sent_at DATETIME NULL
) ENGINE=InnoDB;

CREATE TABLE spend_alert_subscriptions (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    subscription_type INT NOT NULL DEFAULT 0,
    data VARCHAR(255) NULL,
    tenant_id BIGINT NULL,
    user_id BIGINT NULL,
    percentage DECIMAL(19,4) NULL
) ENGINE=InnoDB;

CREATE TABLE scheduled_custom_reports (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    report_name VARCHAR(255) NULL,
    user_id BIGINT NULL
) ENGINE=InnoDB;
