package com.dradarex;

/**
 * Holds the base class of the task adapters.
 */
final class TaskBase {
    private TaskBase() {
    }

    /**
     * A task adapter; it declares nothing of its own.
     */
    abstract static class TaskAdapter {
    }
}
