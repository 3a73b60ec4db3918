--liquibase formatted sql

--changeset portal:users-accounttypes-1
ALTER TABLE users
    ADD COLUMN cloud_account_id BIGINT NULL,
    ADD COLUMN sfdc_id VARCHAR(255) NULL,
    ADD COLUMN trial TINYINT(1) NOT NULL DEFAULT 0;

CREATE TABLE account_type_credit_exposures (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    account_type_id BIGINT NOT NULL,
    currency_id BIGINT NOT NULL,
    credit_exposure_limit DECIMAL(19,4) NULL,
    created_at DATETIME NULL,
    created_by BIGINT NULL,
    updated_at DATETIME NULL,
    updated_by BIGINT NULL
) ENGINE=InnoDB;

--changeset portal:users-accounttypes-2
ALTER TABLE users DROP INDEX uk_users_username, ADD INDEX idx_users_username (username);
