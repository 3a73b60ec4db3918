--liquibase formatted sql

--changeset portal:catalog-services-1
CREATE TABLE mediation_strategy_params (
    id BIGINT NOT NULL AUTO_INCREMENT,
    product_id BIGINT NOT NULL,
    target_discriminator VARCHAR(32) NOT NULL,
    discriminator_value VARCHAR(255),
    PRIMARY KEY (id)
) ENGINE=InnoDB;
