package com.vmops.adapter.cloudstack.model;

/**
 * A CloudStack zone.
 */
public class Zone {
}
