package com.selnolia.core.exception;

/**
 * Exceção ocorrida durante a integração com um sistema externo
 */
public class IntegrationException extends DefaultException {

    /**
     * Always created at ERROR level with no cause.
     */
    public IntegrationException(String message) {
        super(message);
    }
}
