package com.vmops.adapter.cloudstack.model;

/**
 * A CloudStack public IP address.
 */
public class IpAddress {
}
