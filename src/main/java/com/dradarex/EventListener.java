/*
 * Single-method callback that receives a string and a Bundle for each event.
 */
package com.dradarex;

import android.os.Bundle;

public interface EventListener {
    void onEvent(String str, Bundle bundle);
}
