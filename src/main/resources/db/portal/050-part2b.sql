--liquibase formatted sql

--changeset portal:part2b-1
CREATE TABLE rate_cards (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    product_bundle_id BIGINT NULL,
    description VARCHAR(1024) NULL,
    charge_type_id BIGINT NULL,
    start_date DATETIME NULL,
    created_at DATETIME NULL,
    updated_at DATETIME NULL,
    created_by BIGINT NULL,
    updated_by BIGINT NULL
) ENGINE=InnoDB;

CREATE TABLE rate_card_components (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    rate_card_id BIGINT NULL,
    description VARCHAR(1024) NULL,
    is_recurring TINYINT(1) NOT NULL DEFAULT 0
) ENGINE=InnoDB;

CREATE TABLE rate_card_charges (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    rate_card_component_id BIGINT NULL,
    currency_id BIGINT NULL,
    catalog_id BIGINT NULL,
    start_date DATETIME NULL,
    end_date DATETIME NULL,
    price DECIMAL(19,4) NULL,
    description VARCHAR(1024) NULL,
    created_at DATETIME NULL,
    updated_at DATETIME NULL,
    created_by BIGINT NULL,
    updated_by BIGINT NULL
) ENGINE=InnoDB;

CREATE INDEX rate_card_charges_component ON rate_card_charges (rate_card_component_id);

CREATE TABLE subscriptions (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    uuid VARCHAR(64) NOT NULL,
    tenant_id BIGINT NULL,
    user_id BIGINT NULL,
    pre_auth_amount DECIMAL(19,4) NULL,
    product_bundle_id BIGINT NULL,
    quantity INT NOT NULL DEFAULT 0,
    term INT NOT NULL DEFAULT 0,
    auto_renew TINYINT(1) NOT NULL DEFAULT 0,
    state VARCHAR(32) NULL,
    activation_date DATETIME NULL,
    termination_date DATETIME NULL,
    anniversary_date DATETIME NULL,
    derived_from BIGINT NULL,
    created_at DATETIME NULL,
    updated_at DATETIME NULL,
    created_by BIGINT NULL,
    updated_by BIGINT NULL
) ENGINE=InnoDB;

CREATE TABLE subscription_cloudstack_id_maps (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    subscription_id BIGINT NULL,
    object_type VARCHAR(32) NULL,
    service_offering_id VARCHAR(255) NULL,
    cloudstack_job_id VARCHAR(255) NULL,
    cloudstack_resource_id VARCHAR(255) NULL,
    active TINYINT(1) NOT NULL DEFAULT 1
) ENGINE=InnoDB;
