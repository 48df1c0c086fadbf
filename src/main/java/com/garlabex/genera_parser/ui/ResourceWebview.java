/*
 * Configures a WebView in its constructor: drawing caches, a white background with no drawable,
 * hidden scrollbars and touch focus, then settings that enable JavaScript, DOM and database
 * storage, caching under the app cache directory and gesture zoom while keeping images from
 * loading.
 */
package com.garlabex.genera_parser.ui;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dradarex.ColorIds;
import androidx.core.view.ViewCompat;

public final class ResourceWebview extends WebView {
    public ResourceWebview(Context context) {
        super(context);
        setAlwaysDrawnWithCacheEnabled(true);
        setAnimationCacheEnabled(true);
        setDrawingCacheBackgroundColor(0);
        setDrawingCacheEnabled(true);
        setWillNotCacheDrawing(false);
        setSaveEnabled(true);
        // Both this view's and its root view's background drawables are cleared before the white
        // colour is applied.
        ViewCompat.setBackground(this, null);
        ViewCompat.setBackground(getRootView(), null);
        setBackgroundColor(context.getResources().getColor(ColorIds.white));
        setFocusable(true);
        setFocusableInTouchMode(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setScrollbarFadingEnabled(true);
        WebSettings webSettings = getSettings();
        // Content and file access are allowed, but pages loaded from file URLs may reach neither
        // other files nor other origins.
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(context.getCacheDir().toString());
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationDatabasePath(context.getFilesDir().toString());
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Zoom works by pinch gesture only, since built-in controls are enabled but never
        // displayed.
        webSettings.setDisplayZoomControls(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // Images are held back twice, not loaded automatically and network images blocked, so
        // pages render without them unless both settings change.
        webSettings.setLoadsImagesAutomatically(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextZoom(100);
        webSettings.setUseWideViewPort(true);
        webSettings.setBlockNetworkImage(true);
        webSettings.setJavaScriptEnabled(true);
    }
}
