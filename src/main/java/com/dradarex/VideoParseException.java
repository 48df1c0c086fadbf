/*
 * Unchecked exception for parse failures that requires both a message and a cause.
 */
package com.dradarex;

import kotlin.jvm.internal.Intrinsics;

public final class VideoParseException extends RuntimeException {
	public VideoParseException(
			final String message,
			final Throwable cause
	) {
		super(message, cause);
		// These checks run after super because super must come first.
		Intrinsics.checkNotNullParameter(message, "message");
		Intrinsics.checkNotNullParameter(cause, "cause");
	}
}
