package com.selnolia.core.exception;

/**
 * A checked exception with a message only, extending Exception directly.
 */
public class ServerIpNotFound extends Exception {

    public ServerIpNotFound(String message) {
        super(message);
    }
}
