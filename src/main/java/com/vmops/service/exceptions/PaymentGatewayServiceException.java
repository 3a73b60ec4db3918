package com.vmops.service.exceptions;

/**
 * Thrown when a request to the payment gateway fails or is refused.
 */
public class PaymentGatewayServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked: it extends Exception, so callers must catch or declare it.
     */
    public PaymentGatewayServiceException(String message) {
        super(message);
    }
}
