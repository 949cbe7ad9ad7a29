/*
 * A DefaultException for reading or conversion failures. Its four constructors forward to
 * DefaultException unchanged, so a missing severity becomes ERROR and a missing cause stays null.
 */
package com.selnolia.core.exception;

/**
 * Exceção ocorrida durante a leitura/conversão de um valor
 */
public class ParsingException extends DefaultException {

    public ParsingException(String message) {
        super(message);
    }

    public ParsingException(ExceptionLevel severity, String message) {
        super(severity, message);
    }

    public ParsingException(String message, Throwable cause) {
        super(message, cause);
    }

    public ParsingException(ExceptionLevel severity, String message, Throwable cause) {
        super(severity, message, cause);
    }
}
