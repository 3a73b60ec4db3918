package com.vmops.adapter.cloudstack.model;

/**
 * A hypervisor type CloudStack supports in a zone.
 */
public class Hypervisor {
}
