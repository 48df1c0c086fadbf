package com.dradarex;

import kotlin.jvm.internal.Intrinsics;

public final class ChainedException extends RuntimeException {

    public ChainedException(String message, Throwable cause) {
        super(message, cause);
        // These null checks run only after super has stored both values.
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(cause, "cause");
    }
}
