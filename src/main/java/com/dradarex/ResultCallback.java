/*
 * Callback interface with a single method that receives a CallbackResult.
 */
package com.dradarex;

public interface ResultCallback {
    void onResult(CallbackResult result);
}
