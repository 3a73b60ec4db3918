--liquibase formatted sql

--changeset portal:part1-1
CREATE TABLE allowed_conversions (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    source_account_type_id BIGINT NULL,
    target_account_type_id BIGINT NULL
) ENGINE=InnoDB;

CREATE TABLE async_post_processing_jobs (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    async_job_id VARCHAR(255) NULL,
    status VARCHAR(255) NULL,
    description VARCHAR(1024) NULL,
    process_date DATETIME NULL
) ENGINE=InnoDB;

CREATE TABLE audit_logs (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    creation_date DATETIME NULL,
    current_state TEXT NULL,
    action VARCHAR(255) NULL,
    user_id BIGINT NULL,
    auditable_type VARCHAR(64) NULL,
    auditable_id BIGINT NULL,
    INDEX audit_logs_auditable (auditable_type, auditable_id)
) ENGINE=InnoDB;

CREATE TABLE campaign_promotions (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    code VARCHAR(255) NULL,
    title VARCHAR(255) NULL,
    promo_code VARCHAR(255) NULL,
    customer_type VARCHAR(255) NULL,
    duration_days INT NULL,
    max_accounts INT NULL,
    percent_off DECIMAL(19,4) NULL,
    enabled TINYINT(1) NOT NULL DEFAULT 0,
    trial TINYINT(1) NOT NULL DEFAULT 0,
    start_date DATETIME NULL,
    end_date DATETIME NULL,
    create_by BIGINT NULL,
    create_date DATETIME NULL,
    update_by BIGINT NULL,
    update_date DATETIME NULL
) ENGINE=InnoDB;

CREATE TABLE campaign_promotion_discount_amounts (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    campaign_promotion_id BIGINT NULL,
    currency_value_id BIGINT NULL,
    discount DECIMAL(19,4) NULL
) ENGINE=InnoDB;

CREATE TABLE charge_recurrence_frequencies (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NULL,
    display_name VARCHAR(255) NULL,
    frequency_in_months BIGINT NULL,
    description VARCHAR(1024) NULL
) ENGINE=InnoDB;

CREATE TABLE charge_revisions (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    catalog_id BIGINT NULL,
    revision_id BIGINT NULL,
    start_date DATETIME NULL
) ENGINE=InnoDB;

CREATE TABLE configurations (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    module VARCHAR(255) NULL,
    component VARCHAR(255) NULL,
    name VARCHAR(255) NULL,
    value VARCHAR(4096) NULL,
    is_currently_encrypted TINYINT(1) NOT NULL DEFAULT 0,
    is_encryption_required TINYINT(1) NOT NULL DEFAULT 0,
    is_read_only TINYINT(1) NOT NULL DEFAULT 0,
    is_restart_required TINYINT(1) NOT NULL DEFAULT 0
) ENGINE=InnoDB;

CREATE TABLE credit_balance_histories (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    tenant_id BIGINT NULL,
    created_at DATETIME NULL,
    created_by BIGINT NULL,
    comment VARCHAR(1024) NULL,
    posted_amount DECIMAL(19,4) NULL,
    credit_balance DECIMAL(19,4) NULL
) ENGINE=InnoDB;

CREATE TABLE custom_fields (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    prefix VARCHAR(255) NULL,
    name VARCHAR(255) NULL,
    value_crypted VARCHAR(1024) NULL,
    customizable_type VARCHAR(64) NULL,
    customizable_id BIGINT NULL,
    INDEX custom_fields_customizable (customizable_type, customizable_id)
) ENGINE=InnoDB;

CREATE TABLE entitlements (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    product_id BIGINT NULL,
    product_bundle_id BIGINT NULL,
    included_units INT NOT NULL DEFAULT 0,
    start_date DATETIME NULL,
    end_date DATETIME NULL,
    created_at DATETIME NULL,
    created_by BIGINT NULL,
    updated_at DATETIME NULL,
    updated_by BIGINT NULL
) ENGINE=InnoDB;

CREATE TABLE events (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    uuid VARCHAR(64) NULL,
    account_holder_type VARCHAR(64) NULL,
    account_holder_id BIGINT NULL,
    source_event_id VARCHAR(255) NULL,
    generated_at DATETIME NULL,
    message VARCHAR(4096) NULL,
    description VARCHAR(4096) NULL,
    source VARCHAR(32) NULL,
    scope VARCHAR(32) NULL,
    category VARCHAR(32) NULL,
    severity VARCHAR(32) NULL,
    use_message_key TINYINT(1) NOT NULL DEFAULT 0,
    INDEX events_account_holder (account_holder_type, account_holder_id),
    INDEX events_uuid (uuid)
) ENGINE=InnoDB;
