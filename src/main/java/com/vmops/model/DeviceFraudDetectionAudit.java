package com.vmops.model;

/**
 * The last assessment the device fraud detection service logged for a session.
 */
public class DeviceFraudDetectionAudit {
}
