/*
 * A WebView tab that owns its switcher card (Album) and keeps two states: foreground, set by
 * activate and deactivate, and loadFinished, set by loadUrl and onLoadChanged. Progress, loading
 * and URL changes reach the browser controller only while foreground is true and a controller is
 * set. Title updates and history records happen in the background too. The user agent comes from a
 * preference: "1" picks the desktop string, and anything else picks the WebView's own default,
 * captured once at construction.
 */
package io.github.fensalio.Ninja.View;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.app.AlbumController;
import com.app.BrowserUtils;
import com.app.R;
import com.app.Record;
import com.dradarex.BaseWebViewClient;
import com.dradarex.Navigator;
import com.dradarex.ViewBrowserImageEvent;
import com.dradarex.WebViewCallbacks;
import com.dradarex.WebViewGestureListener;

import org.greenrobot.eventbus.EventBus;

/**
 * A web page tab (flag 259). Its clients report loading, progress, title and window requests to
 * the browser controller while the tab is the one shown; finished pages of a tab go to history.
 */
public class NinjaWebView extends WebView implements AlbumController {
    private static final String DESKTOP_USER_AGENT =
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";

    private final Album album;
    private final GestureDetector gestureDetector;
    private final String defaultUserAgent;
    private int flag = 0;
    /**
     * True only between activate and deactivate. It gates every report to the controller except
     * titles, window creation and window closing.
     */
    private boolean foreground = false;
    /**
     * Starts true for a tab that has loaded nothing; loadUrl clears it and onLoadChanged sets it
     * from the loading state.
     */
    private boolean loadFinished = true;

    public NinjaWebView(Context context) {
        this(context, null);
    }

    public NinjaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        album = new Album(context, this);
        gestureDetector = new GestureDetector(context, new WebViewGestureListener(this));
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Needed for onCreateWindow to be called when a page opens a new window.
        settings.setSupportMultipleWindows(true);
        // Must be read before the preference is applied: userAgentFromPreferences returns this
        // field, which would still be null if the two lines were swapped.
        defaultUserAgent = settings.getUserAgentString();
        settings.setUserAgentString(userAgentFromPreferences());
        setWebViewClient(new BaseWebViewClient(this));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                WebViewCallbacks controller = album.getBrowserController();
                if (foreground && controller != null) {
                    controller.setProgress(progress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The card's title follows the page even while the tab is in the background.
                album.setAlbumTitle(title);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebViewCallbacks controller = album.getBrowserController();
                if (controller == null) {
                    // Returning false with no controller tells the WebView that no window is
                    // opened.
                    return false;
                }
                // resultMsg is handed on, so the controller is the one that answers the window
                // request.
                controller.onCreateWindowRequest(view, resultMsg);
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                WebViewCallbacks controller = album.getBrowserController();
                if (controller != null) {
                    controller.closeTab(NinjaWebView.this);
                }
            }
        });
    }

    public void setBrowserController(WebViewCallbacks browserController) {
        album.setBrowserController(browserController);
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public int getFlag() {
        return flag;
    }

    @Override
    public View getAlbumView() {
        return album.getAlbumView();
    }

    @Override
    public void setAlbumCover(Bitmap bitmap) {
        album.setAlbumCover(bitmap);
    }

    @Override
    public String getAlbumTitle() {
        return album.getAlbumTitle();
    }

    public void setAlbumTitle(String title) {
        album.setAlbumTitle(title);
    }

    @Override
    public void activate() {
        foreground = true;
        requestFocus();
        album.activate();
    }

    @Override
    public void deactivate() {
        foreground = false;
        clearFocus();
        album.deactivate();
    }

    public boolean isLoadFinished() {
        return loadFinished;
    }

    /** Loads the text as typed; a text without a scheme is taken for a web address. */
    @Override
    public void loadUrl(String url) {
        // Null, empty or blank text loads nothing and leaves loadFinished as it was.
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        String target = url.trim();
        // Only text whose parsed Uri has no scheme is guessed at; text with a scheme, such as
        // about or javascript, is loaded as typed.
        if (Uri.parse(target).getScheme() == null) {
            target = URLUtil.guessUrl(target);
        }
        // Cleared before loading, so isLoadFinished reads false until the client reports that the
        // page finished.
        loadFinished = false;
        super.loadUrl(target);
    }

    /** Applies the user-agent setting, reloading the page when it changed. */
    public void reloadIfNeeded() {
        String userAgent = userAgentFromPreferences();
        // TextUtils.equals treats two nulls as equal. The reload runs only on a real change, so an
        // unchanged setting leaves the page as it is.
        if (!TextUtils.equals(userAgent, getSettings().getUserAgentString())) {
            getSettings().setUserAgentString(userAgent);
            reload();
        }
    }

    /** Called by the web view client when a page starts (loading) or finishes loading. */
    public void onLoadChanged(String url, boolean loading) {
        loadFinished = !loading;
        // A page is recorded only when the load has finished, the tab has flag 259, and the URL is
        // http or https.
        if (!loading && flag == 259 && URLUtil.isNetworkUrl(url)) {
            // A Navigator is opened and closed for each recorded page. getTitle can still be null,
            // in which case the URL serves as the title.
            Navigator navigator = new Navigator(getContext());
            navigator.open(true);
            navigator.addHistory(new Record(getTitle() == null ? url : getTitle(), url, System.currentTimeMillis()));
            navigator.close();
        }
        WebViewCallbacks controller = album.getBrowserController();
        if (foreground && controller != null) {
            controller.setLoading(loading);
            controller.updateOmniboxUrl(url);
            controller.updateBookmarkIcon();
            // Suggestions are refreshed only after a finish, when the history may have just grown.
            if (!loading) {
                controller.updateAutoComplete();
            }
        }
    }

    /** A long press on an image opens it in the image viewer; on a link it copies the URL. */
    public void handleLongPress() {
        HitTestResult result = getHitTestResult();
        // A missing hit result, or one with no URL in it, does nothing.
        if (result == null || result.getExtra() == null) {
            return;
        }
        int type = result.getType();
        // An image inside a link counts as an image, so only a plain link is copied; other hit
        // types are ignored.
        if (type == HitTestResult.IMAGE_TYPE || type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            EventBus.getDefault().post(new ViewBrowserImageEvent(result.getExtra()));
        } else if (type == HitTestResult.SRC_ANCHOR_TYPE) {
            BrowserUtils.copyUrl(getContext(), result.getExtra());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event, but its answer is ignored, so the WebView's own scrolling
        // and taps still get every event.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private String userAgentFromPreferences() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A missing preference defaults to "0", which, like any value but "1", gives the default
        // agent.
        String value = sp.getString(getContext().getString(R.string.sp_user_agent), "0");
        return "1".equals(value) ? DESKTOP_USER_AGENT : defaultUserAgent;
    }
}
