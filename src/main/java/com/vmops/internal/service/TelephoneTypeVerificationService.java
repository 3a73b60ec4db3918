package com.vmops.internal.service;

/**
 * Checks the type of a phone line (mobile, landline...) against the types the portal allows.
 */
public interface TelephoneTypeVerificationService {
}
