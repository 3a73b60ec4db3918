package com.vmops.internal.service;

/**
 * Device fraud detection: rates the risk of a sign-up, login or payment from the device session. In tests
 * common.MockDeviceFraudDetectionService stands in.
 */
public interface DeviceFraudDetectionService {

    /**
     * The verdict of a risk assessment.
     */
    enum ReviewStatus {
    }
}
