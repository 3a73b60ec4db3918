--liquibase formatted sql

--changeset portal:subscription-billing-1
CREATE TABLE tenant_extra_information (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    tenant_id BIGINT NULL,
    next_invoice_date DATETIME NULL
) ENGINE=InnoDB;
