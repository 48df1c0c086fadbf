/*
 * Turns a fetched page into media items. extractVideos unescapes the page text and has the
 * inherited findVideoJsons collect embedded JSON blocks. With none, it tries a photo permalink
 * before falling back to parseDocument. With one, it makes a single titled item whose thumbnail
 * comes from the first inline-video element. With several, it makes one item per block, titled
 * "Facebook". Each block's video URL is its "src" field, read through parseJson. Errors reported
 * through onError2 are rethrown as ExtractorException carrying the scheme-less URL.
 */
package com.dradarex;

import android.preference.PreferenceManager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import kotlin.jvm.internal.Intrinsics;

public final class FacebookVideoExtractor extends FacebookParser {

    public FacebookVideoExtractor(String url) {
        super(url);
        Intrinsics.checkNotNullParameter(url, "url");
    }

    @Override
    protected String getDefaultUserAgent() {
        // A user agent saved under this preference key wins; the literal is used only when the key
        // is absent.
        String result = PreferenceManager.getDefaultSharedPreferences(AppHolder.instance.getContext()).getString("com.garlabex.sp.key.ua", "Mozilla/5.0 (Linux; Android 7.1.2; Nexus 5 "
                + "Build/NJH47F; wv) AppleWebKit/537.36 "
                + "(KHTML, like Gecko) Version/4.0 Chrome/60.0.3112.78 Mobile Safari/537.36");
        if (result == null) {
            Intrinsics.throwNpe();
        }

        return result;
    }

    @Override
    public void onError2(Throwable e) {
        Intrinsics.checkNotNullParameter(e, "e");
        // Throws rather than returning, so any error routed here stops extraction.
        throw new ExtractorException(this.getUrlWithoutScheme(), e);
    }

    // Tries the fully unescaped text first, then the slash-unescaped text, then the raw text.
    private JSONObject parseJson(String sourceJson) throws JSONException {
        String json = PageText.unescapeSlashes(PageText.unescapeJson(sourceJson));
        JSONObject result = null;

        try {
            result = new JSONObject(json);
        } catch (Exception ignored) {
        }

        if (result != null) {
            return result;
        }

        json = PageText.unescapeSlashes(sourceJson);

        try {
            result = new JSONObject(json);
        } catch (Exception ignored) {
        }

        // If all three forms fail, the JSONException from the raw text reaches the caller.
        return result != null ? result : new JSONObject(sourceJson);
    }

    @Override
    public List<MediaItem> extractVideos(Document doc) throws Exception {
        Intrinsics.checkNotNullParameter(doc, "doc");
        String title = PageText.truncate(doc.title(), 80);

        String content = PageText.unescapeJson(doc.toString());
        Element body = doc.body();

        // 视频
        ArrayList<String> jsons = new ArrayList<>();
        // Fills jsons in place; the offset 0 starts the search at the beginning of the content.
        this.findVideoJsons(content, 0, jsons);
        if (jsons.isEmpty()) {
            // Tries the quoted-key form first, then the bare-key form, since the page text can
            // carry either.
            Pattern p = Pattern.compile("\"permalink\":\"(.*?)\",\"setToken\":\".*?\",\"targetPhoto\":(.*?)\\}]");
            Matcher m = p.matcher(content);
            boolean match = m.find();

            if (!match) {
                p = Pattern.compile("permalink:\"(.*?)\",setToken:\".*?\",targetPhoto:(.*?)\\}]");
                m = p.matcher(content);
                match = m.find();
            }

            if (match && m.groupCount() == 2) {
                // Group 1 is the permalink path and group 2 the targetPhoto value, which becomes
                // the photo_id query parameter.
                String url = "https://m.facebook.com" + PageText.unescapeUrl(m.group(1)) + "?photo_id=" + m.group(2);
                List<MediaItem> list = parseEscapedPhotoUrls(url);

                // A null or empty photo result does not end extraction; it falls through to
                // parsing the whole document.
                if (list != null && !list.isEmpty()) {
                    return list;
                }
            }

            return this.parseDocument(content, doc);
        }

        if (jsons.size() == 1) {
            MediaItem item = new MediaItem();

            ArrayList<Element> videoItems = body.getElementsByAttributeValue("data-sigil", "playInlineVideo");
            // With no inline-video element, the item keeps no thumbnail but still gets its URL and
            // title.
            if (videoItems.size() > 0) {
                String style = videoItems.get(0).attr("style");

                String background_url = style;
                // The thumbnail is taken from the first single-quoted span in the style, as in a
                // background-image url('...'); with no quote, the src attribute is used instead.
                int start = style.indexOf("'");
                if (start != -1) {
                    int end = style.indexOf("'", start + 1);
                    background_url = style.substring(start + 1, end);
                    Intrinsics.checkNotNullExpressionValue(background_url, "(this as java.lang.Strin…ing(startIndex, endIndex)");
                    int startIndex = 0;
                    end = background_url.length() - 1;
                    boolean startFound = false;

                    // trim leading and trailing characters <= ' '
                    while (startIndex <= end) {
                        char ch;
                        if (!startFound) {
                            ch = background_url.charAt(startIndex);
                        } else {
                            ch = background_url.charAt(end);
                        }

                        boolean asciiWhitespace = ch <= 32;
                        if (!startFound) {
                            if (!asciiWhitespace) {
                                startFound = true;
                            } else {
                                ++startIndex;
                            }
                        } else {
                            if (!asciiWhitespace) {
                                break;
                            }

                            --end;
                        }
                    }

                    String tmpUrl = background_url.subSequence(startIndex, end + 1).toString();

                    tmpUrl = tmpUrl.replace("\\", "%");
                    tmpUrl = tmpUrl.replace(" ", "");
                    background_url = URLDecoder.decode(tmpUrl, "utf-8");
                    item.setThumbnail(background_url);
                } else {
                    item.setThumbnail(videoItems.get(0).attr("src"));
                }
            }

            // Throws if the block lacks a "src" string, so a page with one malformed block yields
            // no items.
            item.setVideoUrl(this.parseJson(jsons.get(0)).getString("src"));
            item.setTitle(title);
            return Collections.singletonList(item);
        } else {
            List<MediaItem> resultList = new ArrayList<>();

            MediaItem item;
            // each video is tracked after it has been added
            for (Iterator json = jsons.iterator(); json.hasNext(); AdTracker.Companion.trackEvent("multi_videos", Collections.singletonMap("url", this.getUrlWithoutScheme()))) {
                String v = (String) json.next();
                item = new MediaItem();
                // The item is added before its fields are set, so the list holds the same object
                // that the following lines fill.
                resultList.add(item);
                item.setVideoUrl(this.parseJson(v).getString("src"));
                item.setTitle("Facebook");
            }

            return resultList;
        }
    }

    @Override
    protected String getUserAgent() {
        // Fixed value, unlike getDefaultUserAgent, which preferences can override.
        return "Mozilla/5.0 (Linux; Android 7.1.2; Nexus 5 Build/NJH47F; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/60.0.3112.78 Mobile Safari/537.36";
    }

}
