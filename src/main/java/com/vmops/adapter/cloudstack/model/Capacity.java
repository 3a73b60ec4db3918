package com.vmops.adapter.cloudstack.model;

/**
 * A CloudStack capacity record of a zone, pod or host.
 */
public class Capacity {
}
