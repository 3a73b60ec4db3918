package com.vmops.adapter.cloudstack.model;

/**
 * A CloudStack network offering.
 */
public class NetworkOffering {
}
