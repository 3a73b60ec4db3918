--liquibase formatted sql

--changeset portal:usage-1
CREATE TABLE product_items (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    product_id BIGINT NOT NULL,
    item_id VARCHAR(255) NOT NULL
) ENGINE=InnoDB;
