package com.vmops.internal.service;

import com.vmops.config.ServiceIdentifier;
import com.vmops.model.DeviceFraudDetectionAudit;

import java.util.Map;

/**
 * Device fraud detection: rates the risk of a sign-up, login or payment from the device session. A null
 * ReviewStatus, or a disabled service, means no check. In tests common.MockDeviceFraudDetectionService stands in.
 */
public interface DeviceFraudDetectionService {

    ReviewStatus assessAccountCreationRisk(String sessionId, Map<String, String> threatMatricParametersMap);

    ReviewStatus assessLoginRisk(String sessionId, Map<String, String> threatMatricParametersMap);

    ReviewStatus assessPaymentRisk(String sessionId, Map<String, String> threatMatricParametersMap);

    DeviceFraudDetectionAudit getLastLog(String sessionId, String accountName);

    boolean isEnabled();

    ServiceIdentifier getServiceIdentifier();

    /**
     * The verdict of a risk assessment.
     */
    enum ReviewStatus {
        PASS, REVIEW, FAIL
    }
}
