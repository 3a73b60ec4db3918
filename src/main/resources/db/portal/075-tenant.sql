--liquibase formatted sql

--changeset portal:tenant-1
CREATE TABLE trial_accounts (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    tenant_id BIGINT,
    state VARCHAR(32) NOT NULL,
    expiry_date DATETIME,
    last_change DATETIME
) ENGINE=InnoDB;

CREATE TABLE deposit_records (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    tenant_id BIGINT,
    received_on DATETIME,
    amount DOUBLE NOT NULL,
    recorded_by BIGINT
) ENGINE=InnoDB;
