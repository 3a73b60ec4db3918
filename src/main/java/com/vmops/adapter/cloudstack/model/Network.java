package com.vmops.adapter.cloudstack.model;

/**
 * A CloudStack network.
 */
public class Network {
}
