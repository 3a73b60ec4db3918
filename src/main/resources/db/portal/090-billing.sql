--liquibase formatted sql

--changeset portal:billing-1
CREATE TABLE invoice_items (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    invoice_id BIGINT NULL,
    charge VARCHAR(255) NULL,
    charge_amount DECIMAL(19,4) NULL,
    service_start_date DATETIME NULL,
    service_end_date DATETIME NULL,
    KEY idx_invoice_items_invoice (invoice_id)
) ENGINE=InnoDB;

CREATE TABLE billing_transactions (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    tenant_id BIGINT NULL,
    billing_ref_id BIGINT NULL,
    transaction_id VARCHAR(255) NULL,
    amount DECIMAL(19,4) NULL,
    status VARCHAR(32) NULL,
    external TINYINT(1) NOT NULL DEFAULT 0,
    comment VARCHAR(1024) NULL,
    captured_at DATETIME NULL,
    created_at DATETIME NULL,
    created_by BIGINT NULL,
    KEY idx_billing_transactions_tenant (tenant_id)
) ENGINE=InnoDB;

CREATE TABLE account_balance_changes (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    tenant_id BIGINT NULL,
    action VARCHAR(32) NULL,
    amount DECIMAL(19,4) NULL,
    account_balance DECIMAL(19,4) NULL,
    comment VARCHAR(1024) NULL,
    created_at DATETIME NULL,
    created_by BIGINT NULL,
    KEY idx_account_balance_changes_tenant (tenant_id, created_at)
) ENGINE=InnoDB;

CREATE TABLE tenant_usages (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    tenant_id BIGINT NOT NULL,
    billing_period_start_date DATETIME NULL,
    billing_period_end_date DATETIME NULL,
    product_id BIGINT NULL,
    usage_to_date DECIMAL(19,4) NULL,
    spend_to_date DECIMAL(19,4) NULL,
    rated INT NULL,
    KEY idx_tenant_usages_tenant (tenant_id)
) ENGINE=InnoDB;

CREATE TABLE user_usages (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    user_id BIGINT NOT NULL,
    tenant_id BIGINT NULL,
    billing_period_start_date DATETIME NULL,
    billing_period_end_date DATETIME NULL,
    last_updated DATETIME NULL,
    billing_period_sequence INT NULL,
    product_id BIGINT NULL,
    product_type_id BIGINT NULL,
    usage_to_date DECIMAL(19,4) NULL,
    usage_unit VARCHAR(64) NULL,
    spend_to_date DECIMAL(19,4) NULL,
    rated INT NULL,
    KEY idx_user_usages_user (user_id)
) ENGINE=InnoDB;
