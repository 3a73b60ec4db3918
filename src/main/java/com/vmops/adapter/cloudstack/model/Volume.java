package com.vmops.adapter.cloudstack.model;

/**
 * A CloudStack volume.
 */
public class Volume {
}
