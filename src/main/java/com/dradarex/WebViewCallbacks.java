package com.dradarex;

import android.os.Message;
import android.webkit.WebView;

import com.app.AlbumController;

/**
 * Implemented by an AlbumController host to receive navigation, window and loading events.
 */
public interface WebViewCallbacks {

    void showTab(AlbumController controller, boolean fadeInOut, boolean closePanel, boolean updateCover);

    void onCreateWindowRequest(WebView webView, Message message);

    void updateBookmarkIcon();

    void closeTab(AlbumController controller);

    void setProgress(int progress);

    void setLoading(boolean isLoading);

    void updateAutoComplete();

    void updateOmniboxUrl(String url);
}
