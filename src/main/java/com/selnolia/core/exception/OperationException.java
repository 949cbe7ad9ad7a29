/*
 * A DefaultException for operation failures. Its four constructors mirror DefaultException's, so
 * omitting severity gives ERROR and omitting the cause leaves it null.
 */
package com.selnolia.core.exception;

/**
 * Exceção ocorrida durante uma operação
 */
public class OperationException extends DefaultException {

    public OperationException(String message) {
        super(message);
    }

    public OperationException(ExceptionLevel severity, String message) {
        super(severity, message);
    }

    public OperationException(String message, Throwable cause) {
        super(message, cause);
    }

    public OperationException(ExceptionLevel severity, String message, Throwable cause) {
        super(severity, message, cause);
    }
}
