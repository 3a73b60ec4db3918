package com.vmops.adapter.cloudstack.model;

/**
 * A CloudStack service (compute) offering.
 */
public class ServiceOffering {
}
