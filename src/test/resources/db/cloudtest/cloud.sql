--liquibase formatted sql

--changeset cloud:1
CREATE TABLE account (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    uuid VARCHAR(40),
    account_name VARCHAR(100),
    type INT NOT NULL DEFAULT 0,
    domain_id BIGINT,
    state VARCHAR(10) NOT NULL DEFAULT 'enabled',
    removed DATETIME
) ENGINE=InnoDB;

--changeset cloud:2
CREATE TABLE vm_template (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    uuid VARCHAR(40),
    unique_name VARCHAR(255),
    name VARCHAR(255),
    format VARCHAR(32),
    source_template_id BIGINT,
    account_id BIGINT,
    removed DATETIME
) ENGINE=InnoDB;

--changeset cloud:3
CREATE TABLE service_offering (
    id BIGINT NOT NULL PRIMARY KEY,
    cpu INT,
    speed INT,
    ram_size INT
) ENGINE=InnoDB;

--changeset cloud:4
CREATE TABLE vm_instance (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    uuid VARCHAR(40),
    instance_name VARCHAR(255),
    hypervisor_type VARCHAR(32),
    vm_template_id BIGINT,
    service_offering_id BIGINT,
    account_id BIGINT,
    state VARCHAR(32),
    removed DATETIME
) ENGINE=InnoDB;

--changeset cloud:5
CREATE TABLE volumes (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    uuid VARCHAR(40),
    account_id BIGINT,
    pool_id BIGINT,
    instance_id BIGINT,
    volume_type VARCHAR(64),
    size BIGINT,
    removed DATETIME
) ENGINE=InnoDB;

--changeset cloud:6
CREATE TABLE storage_pool_details (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    pool_id BIGINT NOT NULL,
    name VARCHAR(255) NOT NULL,
    value VARCHAR(255)
) ENGINE=InnoDB;
