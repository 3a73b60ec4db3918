--liquibase formatted sql

--changeset portal:people-1
CREATE TABLE addresses (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    street1 VARCHAR(255),
    street2 VARCHAR(255),
    city VARCHAR(255),
    state VARCHAR(255),
    postal_code VARCHAR(64),
    country VARCHAR(64)
) ENGINE=InnoDB;

CREATE TABLE countries (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    country_code2 VARCHAR(2) NOT NULL,
    isd_code VARCHAR(16)
) ENGINE=InnoDB;

CREATE TABLE profiles (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    operations_profile TINYINT(1) NOT NULL DEFAULT 0
) ENGINE=InnoDB;

CREATE TABLE authorities (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    profile_id BIGINT,
    authority VARCHAR(64) NOT NULL
) ENGINE=InnoDB;

CREATE TABLE tenants (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    source_channel_id BIGINT NULL,
    name VARCHAR(255) NOT NULL,
    account_id VARCHAR(64),
    domain_id VARCHAR(255),
    param VARCHAR(64) NOT NULL,
    state VARCHAR(32) NOT NULL,
    account_type_id BIGINT NOT NULL,
    owner_id BIGINT NOT NULL,
    address_id BIGINT,
    sync_billing_address TINYINT(1) NOT NULL DEFAULT 0,
    currency_id BIGINT,
    cloud_account_id BIGINT,
    billing_id VARCHAR(255),
    legal_entity VARCHAR(255),
    sfdc_id VARCHAR(255),
    removed_by BIGINT,
    payment_alerts_counter INT NOT NULL DEFAULT 0,
    created_by BIGINT NOT NULL,
    updated_by BIGINT,
    created_at DATETIME NOT NULL,
    updated_at DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    CONSTRAINT uk_tenants_account_id UNIQUE (account_id)
) ENGINE=InnoDB;

CREATE TABLE users (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    cloud_account_id BIGINT NULL,
    sfdc_id VARCHAR(255) NULL,
    trial TINYINT(1) NOT NULL DEFAULT 0,
    locale VARCHAR(16) NULL,
    source_channel_id BIGINT NULL,
    first_name VARCHAR(255),
    last_name VARCHAR(255),
    email VARCHAR(512),
    username VARCHAR(255) NOT NULL,
    password VARCHAR(255),
    phone VARCHAR(64),
    time_zone VARCHAR(64),
    title VARCHAR(255),
    param VARCHAR(64) NOT NULL,
    tenant_id BIGINT,
    profile_id BIGINT,
    address_id BIGINT,
    enabled TINYINT(1) NOT NULL DEFAULT 0,
    locked TINYINT(1) NOT NULL DEFAULT 0,
    email_verified TINYINT(1) NOT NULL DEFAULT 0,
    created_by BIGINT NOT NULL,
    created_at DATETIME NOT NULL,
    updated_at DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    removed DATETIME,
    INDEX idx_users_username (username)
) ENGINE=InnoDB;

CREATE TABLE account_number_sequence (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY
) ENGINE=InnoDB AUTO_INCREMENT=1000;
