package com.vmops.adapter.cloudstack.model;

/**
 * A CloudStack global configuration entry (not com.vmops.config.Configuration).
 */
public class Configuration {
}
