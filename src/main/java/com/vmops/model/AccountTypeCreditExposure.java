package com.vmops.model;

/**
 * The credit a tenant of an account type may run up in one currency.
 */
public class AccountTypeCreditExposure {
}
