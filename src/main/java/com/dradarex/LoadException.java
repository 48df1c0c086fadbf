/*
 * Checked exception that carries a message and, optionally, the exception that caused it.
 */
package com.dradarex;

public class LoadException extends Exception {
    public LoadException(String message) {
        super(message);
    }

    public LoadException(String message, Exception e) {
        super(message, e);
    }
}
