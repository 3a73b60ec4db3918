package com.vmops.internal.service;

/**
 * Telephone verification: sends a PIN to a phone by call or SMS and reports whether it was confirmed. In tests
 * common.MockTelephoneVerificationService stands in for it.
 */
public interface TelephoneVerificationService {
}
