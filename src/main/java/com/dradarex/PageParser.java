/*
 * FacebookParser variant for pages that reads its user agent from the default preferences. It
 * wraps any error in a PageParseException that carries the url without its scheme. extractVideos
 * first tries JSON-based extraction on the page's HTML and falls back to parsing the document only
 * when that returns null.
 */
package com.dradarex;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import org.jsoup.nodes.Document;

public final class PageParser extends FacebookParser {
    public PageParser(String url) {
        super(url);
        Intrinsics.checkNotNullParameter(url, "url");
    }

    @Override // com.dradarex.FacebookParser
    protected String getDefaultUserAgent() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppHolder.instance.getContext());
        // A user agent stored under this key overrides the built-in default string.
        String string = sp.getString("com.garlabex.sp.key.ua", "Mozilla/5.0 (Linux; Android 7.1.2; Nexus 5 Build/NJH47F; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/60.0.3112.78 Mobile Safari/537.36");
        Intrinsics.checkNotNullExpressionValue(string, "sp.getString(KEY_UA, DEFAULT_ANDROID_UA)");
        return string;
    }

    @Override // com.dradarex.FacebookParser
    public void onError2(Throwable e) {
        Intrinsics.checkNotNullParameter(e, "e");
        // Always throws, so this error handler never returns normally.
        throw new PageParseException(getUrlWithoutScheme(), e);
    }

    @Override // com.dradarex.FacebookParser
    public List<MediaItem> extractVideos(Document element) throws Exception {
        Intrinsics.checkNotNullParameter(element, "doc");
        String html = element.toString();
        Intrinsics.checkNotNullExpressionValue(html, "doc.toString()");
        List<MediaItem> jsonVideos = parseJsonVideos(html, element);
        // Only null triggers the fallback; an empty list from the JSON pass is returned as is.
        if (jsonVideos == null) {
            return parseDocument(html, element);
        }
        return jsonVideos;
    }
}
