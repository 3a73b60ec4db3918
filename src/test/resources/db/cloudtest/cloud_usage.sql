--liquibase formatted sql

--changeset usage:1
CREATE TABLE cloud_usage (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    zone_id BIGINT,
    account_id BIGINT NOT NULL,
    domain_id BIGINT,
    description VARCHAR(1024),
    usage_display VARCHAR(255),
    usage_type INT,
    raw_usage DOUBLE,
    vm_instance_id BIGINT,
    vm_name VARCHAR(255),
    offering_id BIGINT,
    template_id BIGINT,
    usage_id BIGINT,
    type VARCHAR(32),
    size BIGINT,
    network_id BIGINT,
    start_date DATETIME NOT NULL,
    end_date DATETIME NOT NULL
) ENGINE=InnoDB;
