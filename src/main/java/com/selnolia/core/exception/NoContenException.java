/*
 * A checked exception with only a message, extending Exception directly.
 */
package com.selnolia.core.exception;

public class NoContenException extends Exception {

    public NoContenException(String message) {
        super(message);
    }
}
