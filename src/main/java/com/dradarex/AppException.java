/*
 * Unchecked exception that carries a message and the cause it wraps.
 */
package com.dradarex;

public class AppException extends RuntimeException {

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }
}
