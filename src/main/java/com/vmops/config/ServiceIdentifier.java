package com.vmops.config;

/**
 * Identifies an outside service (payment gateway, telephone verification, fraud detection) that the portal
 * talks to.
 */
public class ServiceIdentifier {
}
