package com.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import io.github.fensalio.Ninja.View.ToastHelper;

/**
 * URL helpers of the browser.
 */
public final class BrowserUtils {
    private static final String SCHEME_COLOR = "#808080";

    private BrowserUtils() {
    }

    /**
     * The URL as HTML with the scheme and the part after the host greyed, so the host stands out.
     */
    public static String highlightUrl(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(host)) {
            return TextUtils.htmlEncode(url);
        }
        int hostStart = url.indexOf(host);
        int hostEnd = hostStart + host.length();
        return grey(url.substring(0, hostStart)) + TextUtils.htmlEncode(host) + grey(url.substring(hostEnd));
    }

    private static String grey(String text) {
        if (text.isEmpty()) {
            return "";
        }
        return "<font color='" + SCHEME_COLOR + "'>" + TextUtils.htmlEncode(text) + "</font>";
    }

    public static void copyUrl(Context context, String url) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText(null, url));
        ToastHelper.showToast(context, R.string.toast_copy_successful);
    }
}
