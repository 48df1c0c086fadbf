package com.dradarex;

import android.os.Message;
import android.webkit.WebView;

import com.app.AlbumController;

/**
 * Implemented by an AlbumController host to receive navigation, window and loading events.
 */
public interface WebViewCallbacks {

    void openUrl(AlbumController webView, boolean pic, boolean input, boolean fromCreate);

    void onCreateWindowRequest(WebView webView, Message message);

    void onClose();

    void setNavigationListener(AlbumController object);

    void setProgress(int progress);

    void setLoading(boolean isLoading);

    void reload();

    void loadUrl2(String url);
}
