package com.vmops.adapter.cloudstack.model;

/**
 * The capabilities CloudStack reports.
 */
public class Capability {
}
