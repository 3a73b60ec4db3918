package com.vmops.adapter.cloudstack.model;

/**
 * A CloudStack disk offering.
 */
public class DiskOffering {
}
