/*
 * A device fraud detection service that does nothing: every risk check and audit lookup returns
 * null, and the service reports itself as disabled.
 */
package common;

import com.vmops.config.ServiceIdentifier;
import com.vmops.internal.service.DeviceFraudDetectionService;
import com.vmops.model.DeviceFraudDetectionAudit;

import java.util.Map;

public class MockDeviceFraudDetectionService implements
		DeviceFraudDetectionService {

	public ReviewStatus assessAccountCreationRisk(String sessionId,
			Map<String, String> threatMatricParametersMap) {
		return null;
	}

	public ReviewStatus assessLoginRisk(String sessionId,
			Map<String, String> threatMatricParametersMap) {
		return null;
	}

	public ReviewStatus assessPaymentRisk(String sessionId,
			Map<String, String> threatMatricParametersMap) {
		return null;
	}

	public DeviceFraudDetectionAudit getLastLog(String sessionId,
			String accountName) {
		return null;
	}

	/**
	 * Always false, so callers that check this can skip the null-returning assessments.
	 */
	public boolean isEnabled() {
		return false;
	}

	public ServiceIdentifier getServiceIdentifier() {
		return null;
	}
}
