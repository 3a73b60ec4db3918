package com.vmops.adapter.cloudstack.model;

/**
 * A CloudStack pod.
 */
public class Pod {
}
