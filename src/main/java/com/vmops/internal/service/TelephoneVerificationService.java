package com.vmops.internal.service;

import com.vmops.config.ServiceIdentifier;
import com.vmops.service.exceptions.TelephoneVerificationServiceException;

/**
 * Telephone verification: sends a PIN to a phone by call or SMS and reports whether it was confirmed. In tests
 * common.MockTelephoneVerificationService stands in for it.
 */
public interface TelephoneVerificationService {

    boolean isEnabled();

    /**
     * @return the verification status code of the request
     */
    String getRequestStatus(String requestRefId, String PIN) throws TelephoneVerificationServiceException;

    /**
     * @return the reference id of the request
     */
    String requestCall(String countryCode, String phoneNumber, String PIN) throws TelephoneVerificationServiceException;

    /**
     * @return the reference id of the request
     */
    String requestSMS(String countryCode, String phoneNumber, String PIN) throws TelephoneVerificationServiceException;

    ServiceIdentifier getServiceIdentifier();
}
