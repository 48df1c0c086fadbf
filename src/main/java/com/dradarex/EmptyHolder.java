/*
 * Declares a final class with no fields or methods.
 */
package com.dradarex;

public final class EmptyHolder {
}
