package com.dradarex;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.greenrobot.eventbus.EventBus;

import io.github.fensalio.Ninja.View.NinjaWebView;

/**
 * The browser's web view client: reports page loads to its NinjaWebView and hands every resource a
 * page loads to ResourceDetector.
 */
public class BaseWebViewClient extends WebViewClient {
    private final NinjaWebView webView;

    public BaseWebViewClient(NinjaWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webView.onLoadChanged(url, true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.onLoadChanged(url, false);
        EventBus.getDefault().post(new EmptyListEvent());
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        ResourceDetector.INSTANCE.onPageDetect(view, url);
    }

    /** Pages load in the web view itself. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
