/*
 * Android Handler that keeps a NinjaWebView reference; handleMessage defers to the base Handler,
 * whose handleMessage does nothing.
 */
package com.dradarex;

import android.os.Handler;
import android.os.Message;

import io.github.fensalio.Ninja.View.NinjaWebView;

public class WebViewHandler extends Handler {
    private NinjaWebView webView;
    public WebViewHandler(NinjaWebView webView) {
        this.webView = webView;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
