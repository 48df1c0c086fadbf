/*
 * Forwards long presses to the web view unless a double tap has happened since the last
 * show-press. onDoubleTapEvent clears the flag, onShowPress sets it again, and onLongPress reads
 * it.
 */
package com.dradarex;

import android.view.GestureDetector;
import android.view.MotionEvent;

import io.github.fensalio.Ninja.View.NinjaWebView;

public class WebViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    private boolean longPressAllowed = true;
    private NinjaWebView webView;

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        this.longPressAllowed = false;
        // Returns false so the event is not consumed.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        if (this.longPressAllowed) {
            this.webView.handleLongPress();
        }

    }

    @Override
    public void onShowPress(MotionEvent event) {
        this.longPressAllowed = true;
    }

    public WebViewGestureListener(NinjaWebView webView) {
        this.webView = webView;
    }
}
