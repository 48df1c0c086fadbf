/*
 * Finds the one media item of a highlight story. It reads the highlight id and title from the
 * page's shared data, then tries GraphQL query hashes in a fixed order: the hash cached in
 * preferences, the hash found in the preload script, then every candidate hash from that script.
 * Each try goes through fetchStories, and the first non-null list wins. fetchStories requests the
 * highlight reel with the WebView session cookie, picks the item whose id appears in the task URL,
 * builds a video or image MediaItem and caches the hash that worked. If every hash fails, a
 * NoMediaException is raised.
 */
package com.dradarex;

import android.webkit.CookieManager;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public final class HighlightStoryLoader extends InstagramStoryTask {
    public HighlightStoryLoader(final String url) {
        super(url);
    }

    @Override
    public List<MediaItem> extractMedia(final Document doc) {
        String query_hash;
        List<MediaItem> result = null;
        try {
            // entry_data holds either a StoriesPage array or a ProfilePage array, and the
            // highlight object sits at a different depth in each, so the presence of StoriesPage
            // decides which path is read.
            JSONObject dataJson = extractSharedData(doc).getJSONObject("entry_data");
            JSONObject highlightObj = dataJson.optJSONArray("StoriesPage") != null
                    ? dataJson.getJSONArray("StoriesPage").getJSONObject(0).getJSONObject("highlight")
                    : dataJson.getJSONArray("ProfilePage").getJSONObject(0).getJSONObject("graphql").getJSONObject("highlight");
            final String highLightId = highlightObj.getString("id");
            final String title = highlightObj.getString("title");
            // The cached hash is tried first; a missing hash or a null result falls through to
            // finding a hash in the script.
            if ((query_hash = PreferenceUtils.getPreferenceString("com.garlabex.sp.key.query_hash", null)) != null
                    && (result = this.fetchStories(query_hash, highLightId, title)) != null) {
                return result;
            }
            final String preloadUrl = this.findPreloadScriptUrl(doc);
            // Without a preload script no hash can be found, so extraction ends here with a bare
            // RuntimeException.
            if (preloadUrl == null) {
                throw new RuntimeException();
            }
            query_hash = this.findQueryHashInScript(preloadUrl);
            // A null hash skips straight to the candidate list.
            if (query_hash != null && (result = this.fetchStories(query_hash, highLightId, title)) != null) {
                return result;
            }
            final List<String> possibleQueryIds = this.findQueryHashes(preloadUrl);
            // Candidates are tried in list order, and the first one that yields media is returned.
            for (String possibleQueryId : possibleQueryIds) {
                if ((result = this.fetchStories(possibleQueryId, highLightId, title)) != null) {
                    return result;
                }
            }
            throw new NoMediaException();
        } catch (Throwable e) {
            // sneakyThrow rethrows the original throwable unwrapped, so checked ones such as
            // JSONException escape as they are; the throw here is only a statement form, since
            // sneakyThrow never returns.
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns a one-item list for the matching story, or null when no item matches or any
     * exception occurs.
     */
    private List<MediaItem> fetchStories(final String queryHash, final String highlightId, final String title) {
        try {
            Request.Builder builder = new Request.Builder();
            builder.get();
            builder.header("Accept-Encoding", "gzip, deflate, br");
            builder.header("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6");
            builder.header("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 11_4_1 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Mobile/15G77 Instagram 60.0.0.12.77 (iPhone10,6; iOS 11_4_1; ru_RU; ru-RU; scale=3.00; gamut=wide; 1125x2436)");
            builder.header("Accept", "*/*");
            builder.header("Referer", "https://www.instagram.com/");
            builder.header("authority", "i.instagram.com/");
            // Sends the cookies that the WebView holds for the task URL, so the request carries
            // the user's session.
            builder.header("Cookie", CookieManager.getInstance().getCookie(this.getUrlWithoutScheme()));
            builder.url("https://www.instagram.com/graphql/query/?query_hash=" + queryHash + "&variables={\"reel_ids\":[],\"tag_names\":[],\"location_ids\":[],\"highlight_reel_ids\":[\"" + highlightId + "\"],\"precomposed_overlay\":false,\"show_story_viewer_list\":false,\"story_viewer_fetch_count\":50,\"story_viewer_cursor\":\"\",\"stories_video_dash_manifest\":false}");
            Request request = builder.build();
            // A new client is built for each call; because Accept-Encoding is set by hand,
            // decompression is left to the added GzipInterceptor rather than done by OkHttp.
            ResponseBody response = new OkHttpClient.Builder().addInterceptor(new GzipInterceptor()).build().newCall(request).execute().body();
            String body = null;
            if (response != null) {
                body = response.string();
            }

            JSONObject resultJson = new JSONObject(body);
            // Only the items of the first reel are searched.
            JSONArray storiesArray = resultJson.getJSONObject("data").getJSONArray("reels_media").getJSONObject(0).getJSONArray("items");
            int length = storiesArray.length();

            for (int i = 0; i < length; i++) {
                JSONObject itemObj = storiesArray.getJSONObject(i);
                // An item matches when its id occurs anywhere in the task URL; for example, id 123
                // matches a URL that contains 123.
                if (this.getUrlWithoutScheme().contains(itemObj.getString("id"))) {
                    MediaItem media = new MediaItem();
                    media.setFolderName(title);
                    JSONArray videoResources = itemObj.optJSONArray("video_resources");
                    String thumbnailUrl;
                    // A video keeps the last display_resources entry as thumbnail (display_url if
                    // the array is empty), takes its url from the first video_resources entry and
                    // gets type 1; with three display resources, index 2 is used.
                    if (videoResources != null) {
                        JSONArray jsonArray = itemObj.getJSONArray("display_resources");
                        if (jsonArray.length() > 0) {
                            thumbnailUrl = jsonArray.getJSONObject(jsonArray.length() - 1).getString("src");
                        } else {
                            thumbnailUrl = itemObj.getString("display_url");
                        }

                        media.setThumbnailUrl(thumbnailUrl);
                        media.setUrl(videoResources.getJSONObject(0).getString("src"));
                        media.setResourceType(1);
                    } else {
                        // An image uses the same thumbnail choice as its download url and gets
                        // type 2.
                        JSONArray jsonArray = itemObj.getJSONArray("display_resources");
                        if (jsonArray.length() > 0) {
                            thumbnailUrl = jsonArray.getJSONObject(jsonArray.length() - 1).getString("src");
                        } else {
                            thumbnailUrl = itemObj.getString("display_url");
                        }

                        media.setThumbnailUrl(thumbnailUrl);
                        media.setUrl(thumbnailUrl);
                        media.setResourceType(2);
                    }

                    // Remember the query hash that produced a result
                    PreferenceUtils.putPreference("com.garlabex.sp.key.query_hash", queryHash);
                    // The loop stops at the first match, so at most one item is returned.
                    return Collections.singletonList(media);
                }
            }
        } catch (Exception e) {
            // A stored query hash that yields an unparsable response is dropped
            if (e instanceof JSONException && Objects.equals(queryHash, PreferenceUtils.getPreferenceString("com.garlabex.sp.key.query_hash", null))) {
                PreferenceUtils.removePreference("com.garlabex.sp.key.query_hash");
            }

            // Every exception is logged and swallowed, so the caller just sees null and moves on
            // to the next hash.
            Logger2.error("error", e);
        }

        return null;
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
