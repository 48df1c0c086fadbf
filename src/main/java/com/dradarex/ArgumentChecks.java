package com.dradarex;

/**
 * Checks of method arguments.
 */
final class ArgumentChecks {
    private ArgumentChecks() {
    }

    /**
     * Throws IllegalArgumentException with the message when the expression is false.
     */
    static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
