package com.vmops.internal.service;

import com.vmops.service.exceptions.TelephoneVerificationServiceException;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Checks the type of a phone line (mobile, landline...) against the types the portal allows.
 */
public interface TelephoneTypeVerificationService {

    /**
     * @return the allowed phone type codes; empty means every type
     */
    List<String> getAllowedTypes();

    /**
     * @return a map with "result" ("true"/"false") and "message"
     */
    Map<String, String> verifyPhoneType(String countryCode, String phoneNumber, Locale locale)
            throws TelephoneVerificationServiceException;
}
