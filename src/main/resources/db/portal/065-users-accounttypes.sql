--liquibase formatted sql

--changeset portal:users-accounttypes-1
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
