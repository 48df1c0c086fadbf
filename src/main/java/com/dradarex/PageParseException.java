/*
 * Unchecked exception for page parsing failures; both the message and the cause are required to be
 * non-null.
 */
package com.dradarex;

import kotlin.jvm.internal.Intrinsics;

public final class PageParseException extends RuntimeException {

    public PageParseException(String message, Throwable cause) {
        super(message, cause);
        // The checks run after super, so a null message or cause makes construction fail rather
        // than produce the exception.
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(cause, "cause");
    }
}
