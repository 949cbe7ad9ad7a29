package com.selnolia.core.exception;

/**
 * Representa a gravidade de uma exceção
 */
public enum ExceptionLevel {
    /**
     * MessageException uses INFO; constructors without an explicit level use ERROR.
     */
    INFO,
    ERROR
}
