package com.vmops.adapter.cloudstack.model;

/**
 * A CloudStack template or ISO.
 */
public class VMTemplate {
}
