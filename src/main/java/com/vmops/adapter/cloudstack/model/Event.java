package com.vmops.adapter.cloudstack.model;

/**
 * A CloudStack event.
 */
public class Event {
}
