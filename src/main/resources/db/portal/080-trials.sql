--liquibase formatted sql

--changeset portal:trials-1
CREATE TABLE tenant_promotions (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    tenant_id BIGINT NOT NULL,
    promotion_token_id BIGINT NOT NULL,
    start_date DATETIME NOT NULL,
    end_date DATETIME NULL
) ENGINE=InnoDB;
