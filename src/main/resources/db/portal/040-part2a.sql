--liquibase formatted sql

--changeset portal:part2a-1
CREATE TABLE invoices (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    uuid VARCHAR(36) NOT NULL,
    tenant_id BIGINT,
    status VARCHAR(32),
    invoice_handle VARCHAR(255),
    generated_on DATETIME,
    amount DECIMAL(19,4),
    balance DECIMAL(19,4),
    rounded_balance DECIMAL(19,4),
    amount_due DECIMAL(19,4),
    discount_amount DECIMAL(19,4),
    tax_amount DECIMAL(19,4),
    billing_period_start_date DATETIME,
    billing_period_end_date DATETIME,
    first_advance_invoice BOOLEAN NOT NULL DEFAULT FALSE,
    created_by BIGINT,
    updated_by BIGINT,
    UNIQUE KEY uk_invoices_uuid (uuid),
    KEY idx_invoices_tenant (tenant_id)
) ENGINE=InnoDB;

--changeset portal:part2a-2
CREATE TABLE job_status (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    job_name VARCHAR(255) NOT NULL,
    start_time DATETIME,
    end_time DATETIME,
    state VARCHAR(64)
) ENGINE=InnoDB;

--changeset portal:part2a-3
CREATE TABLE pending_changes (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    tenant_id BIGINT,
    change_type VARCHAR(32),
    state VARCHAR(32),
    target_payment_info VARCHAR(255),
    target_account_type_id BIGINT,
    memo VARCHAR(1024),
    target_date DATETIME,
    create_date DATETIME,
    state_changed_at DATETIME,
    state_changed_by BIGINT,
    KEY idx_pending_changes_tenant (tenant_id)
) ENGINE=InnoDB;

--changeset portal:part2a-4
CREATE TABLE product_types (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    is_dynamic BOOLEAN NULL,
    base_type VARCHAR(32)
) ENGINE=InnoDB;

--changeset portal:part2a-5
CREATE TABLE promotion_tokens (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    campaign_promotion_id BIGINT,
    code VARCHAR(255) NOT NULL,
    create_by BIGINT
) ENGINE=InnoDB;

CREATE TABLE promotion_signups (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    company VARCHAR(255),
    email VARCHAR(255),
    phone VARCHAR(64),
    currency VARCHAR(3),
    promotion_token_id BIGINT,
    campaign_promotion_id BIGINT,
    create_by BIGINT
) ENGINE=InnoDB;

--changeset portal:part2a-6
CREATE TABLE resource_limit (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    tenant_id BIGINT,
    type VARCHAR(64) NOT NULL,
    max_value INT NOT NULL,
    KEY idx_resource_limit_tenant (tenant_id)
) ENGINE=InnoDB;

--changeset portal:part2a-7
CREATE TABLE tenant_changes (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    tenant_id BIGINT,
    old_state VARCHAR(32),
    new_state VARCHAR(32),
    old_account_type_id BIGINT,
    new_account_type_id BIGINT,
    action VARCHAR(255),
    created_by BIGINT,
    created_at DATETIME NOT NULL,
    KEY idx_tenant_changes_tenant (tenant_id)
) ENGINE=InnoDB;

--changeset portal:part2a-8
ALTER TABLE job_status MODIFY start_time DATETIME(3), MODIFY end_time DATETIME(3);
