--liquibase formatted sql

--changeset portal:catalog-1
CREATE TABLE currency_values (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    currency_code VARCHAR(16) NOT NULL,
    currency_name VARCHAR(255) NULL,
    long_currency_name VARCHAR(255) NULL,
    sign VARCHAR(16) NULL,
    alt_sign VARCHAR(16) NULL,
    flag VARCHAR(255) NULL,
    fractional_unit VARCHAR(64) NULL,
    fractional_unit_active TINYINT(1) NOT NULL DEFAULT 0,
    number_to_basic INT NULL,
    currency_rank INT NULL,
    active TINYINT(1) NOT NULL DEFAULT 0
) ENGINE=InnoDB;

CREATE TABLE account_types (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    display_name VARCHAR(255) NULL,
    description VARCHAR(1024) NULL,
    trial TINYINT(1) NOT NULL DEFAULT 0,
    max_users BIGINT NULL,
    self_registration_allowed TINYINT(1) NOT NULL DEFAULT 0,
    manual_registration_allowed TINYINT(1) NOT NULL DEFAULT 0,
    manual_activation TINYINT(1) NOT NULL DEFAULT 0,
    notional_billing TINYINT(1) NOT NULL DEFAULT 0,
    payment_modes BIGINT NULL,
    auto_pay_required TINYINT(1) NOT NULL DEFAULT 0,
    default_self_registered TINYINT(1) NOT NULL DEFAULT 0,
    default_registered TINYINT(1) NOT NULL DEFAULT 0,
    payment_info_required TINYINT(1) NOT NULL DEFAULT 0,
    pre_auth_required TINYINT(1) NOT NULL DEFAULT 0,
    instant_invoicing TINYINT(1) NOT NULL DEFAULT 0
) ENGINE=InnoDB;

CREATE TABLE channels (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    type VARCHAR(32) NOT NULL,
    param VARCHAR(64) NOT NULL,
    catalog_id BIGINT NULL
) ENGINE=InnoDB;

CREATE TABLE cloud_accounts (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    cloud_stack_account_id VARCHAR(255) NULL,
    account_name VARCHAR(255) NULL,
    api_key VARCHAR(512) NULL,
    secret_key VARCHAR(512) NULL,
    cloud_stack_domain_id VARCHAR(255) NULL,
    cloud_stack_user_id VARCHAR(255) NULL,
    target_type INT NULL,
    target_id BIGINT NULL,
    removed DATETIME NULL,
    removed_by BIGINT NULL
) ENGINE=InnoDB;

CREATE TABLE products (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description VARCHAR(1024) NULL,
    code VARCHAR(255) NULL,
    product_type_id BIGINT NULL,
    sort_order BIGINT NOT NULL DEFAULT 0,
    created_at DATETIME NULL,
    updated_at DATETIME NULL,
    created_by BIGINT NULL,
    updated_by BIGINT NULL,
    removed DATETIME NULL,
    removed_by BIGINT NULL
) ENGINE=InnoDB;

CREATE TABLE product_bundles (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    product_type_id BIGINT NULL,
    rate_card_id BIGINT NULL,
    name VARCHAR(255) NOT NULL,
    description VARCHAR(1024) NULL,
    image_path VARCHAR(1024) NULL,
    code VARCHAR(255) NULL,
    sort_order BIGINT NOT NULL DEFAULT 0,
    created_at DATETIME NULL,
    updated_at DATETIME NULL,
    created_by BIGINT NULL,
    updated_by BIGINT NULL
) ENGINE=InnoDB;

CREATE TABLE catalogs (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    channel_id BIGINT NULL,
    name VARCHAR(255) NOT NULL,
    description VARCHAR(1024) NULL,
    created_at DATETIME NULL,
    updated_at DATETIME NULL,
    created_by BIGINT NULL,
    updated_by BIGINT NULL
) ENGINE=InnoDB;

CREATE TABLE supported_currencies (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    catalog_id BIGINT NOT NULL,
    currency_id BIGINT NOT NULL,
    created_at DATETIME NULL,
    created_by BIGINT NULL
) ENGINE=InnoDB;

CREATE TABLE catalog_product_bundles (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    catalog_id BIGINT NOT NULL,
    product_bundle_id BIGINT NOT NULL,
    start_date DATETIME NULL,
    created_at DATETIME NULL,
    created_by BIGINT NULL
) ENGINE=InnoDB;

CREATE TABLE product_charges (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    product_id BIGINT NULL,
    currency_id BIGINT NOT NULL,
    catalog_id BIGINT NULL,
    start_date DATETIME NULL,
    end_date DATETIME NULL,
    price DECIMAL(20,4) NULL,
    revision_id BIGINT NULL,
    created_at DATETIME NULL,
    created_by BIGINT NULL,
    updated_by BIGINT NULL
) ENGINE=InnoDB;
