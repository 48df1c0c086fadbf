package com.dradarex;

import android.graphics.Typeface;

/**
 * Hears when a text appearance's font has loaded (fallbackFont when it is the fallback), or the
 * reason it could not.
 */
public interface FontCallback {
    void onFontLoaded(Typeface typeface, boolean fallbackFont);

    void onFontLoadFailed(int reason);
}
