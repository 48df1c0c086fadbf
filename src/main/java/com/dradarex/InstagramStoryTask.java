/*
 * Loads an Instagram page with jsoup and turns the story item named in its URL into a single
 * MediaItem. fetchResources downloads the page and calls extractMedia, which reads
 * window._sharedData for the user's id and name. It then tries sources in order: the reel_media
 * feed API, a graphql query hash saved in preferences, the hash found near loadStoryViewers in the
 * preloaded Consumer.js script, and each 32-digit hex string in that script. A graphql hash that
 * yields the item is saved for later runs, and one whose response fails as JSON is dropped.
 * Requests carry the WebView cookies for the page.
 */
package com.dradarex;

import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;

import com.garlabex.genera_base.base.AdConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import org.greenrobot.eventbus.EventBus;

/**
 * A task to download Instagram resources that also tries to match the resource with a username
 */
public class InstagramStoryTask extends ResourceDownloader {
    /**
     * Insertion-ordered map created empty for each task; the code here only exposes it through
     * getCache.
     */
    private final Map<Integer, Map<String, Object>> cache;

    public InstagramStoryTask(String url) {
        super(url);
        Intrinsics.checkNotNullParameter(url, "url");
        cache = new LinkedHashMap<>();
    }

    /**
     * Download resources and match them with a username
     *
     * @return A list of {@link MediaItem} that contain Instagram resources
     */
    @Override
    protected List<MediaItem> fetchResources() throws Exception {
        // Fetches the page at getUrlWithoutScheme with a desktop browser User-Agent and the
        // cookies from getCookies.
        Connection connection = Jsoup.connect(getUrlWithoutScheme());
        connection.header("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282.167 Safari/537.36");
        connection.cookies(getCookies());
        Document doc = connection.get();
        // Any failure while parsing the page logs the page text through CookieReporter, posts an
        // ErrorEvent for the listener on EventBus, and rethrows the original exception.
        try {
            Intrinsics.checkNotNullExpressionValue(doc, "doc");
            return extractMedia(doc);
        } catch (Exception ex) {
            CookieReporter cookieReporter = CookieReporter.INSTANCE;
            String page = doc.toString();
            Intrinsics.checkNotNullExpressionValue(page, "doc.toString()");
            cookieReporter.logCookies(page, this);

            DownloadTask listener = getListener();
            // With no listener, throwNpe throws before any event is posted.
            if (listener == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            EventBus.getDefault().post(new ErrorEvent(listener));
            throw ex;
        }
    }

    /**
     * True with a chance of one in getChosenOne; for example, a bound of 4 gives true about once
     * in four calls. Random.nextInt rejects a bound of zero or less with IllegalArgumentException.
     */
    public final boolean shouldSample() {
        return new Random().nextInt(AdConfig.INSTANCE.getChosenOne()) == 0;
    }

    protected final JSONObject extractSharedData(Document firstPage) throws IOException {
        Intrinsics.checkNotNullParameter(firstPage, "firstPage");
        try {
            // Scans the text/javascript scripts in document order and parses the first one whose
            // data contains the window._sharedData assignment.
            Iterator<Element> it = firstPage.select("script[type=text/javascript]").iterator();
            while (it.hasNext()) {
                Element script = it.next();
                String string = script.data();
                Intrinsics.checkNotNullExpressionValue(string, "script.data()");
                if (string.contains("window._sharedData = ")) {
                    String data = script.data();
                    Intrinsics.checkNotNullExpressionValue(data, "script.data()");
                    // Removes the assignment prefix and turns every "};" into "}" so the remaining
                    // text is a bare JSON object; both patterns are regexes, so the dots in the
                    // prefix match any character.
                    String firstStep = new Regex("window._sharedData = ").replace(data, "");
                    String sharedDataJSONText = new Regex("\\}\\;")
                            .replace(firstStep, "}");
                    return new JSONObject(sharedDataJSONText);
                }
            }
            // Both a missing script and malformed JSON surface as InstagramParseException, so callers
            // handle a single parse failure type.
            throw new InstagramParseException("Could not get JSON from page");
        } catch (JSONException e) {
            throw new InstagramParseException("Could not get JSON from page", e);
        }
    }

    /**
     * Asks the reel_media feed endpoint for the user's story items and builds a MediaItem for the
     * first item whose pk appears in the page URL, returning null when none matches. Network and
     * JSON errors propagate to the caller.
     */
    private final List<MediaItem> fetchFromUserFeed(
            String userId,
            String username) throws IOException, JSONException {
        List<MediaItem> res = null;

        Request.Builder builder = new Request.Builder();
        builder.get();
        builder.addHeader("Accept-Encoding", "gzip, deflate, br");
        builder.addHeader("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6");
        builder.addHeader("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 11_4_1 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Mobile/15G77 Instagram 60.0.0.12.77 (iPhone10,6; iOS 11_4_1; ru_RU; ru-RU; scale=3.00; gamut=wide; 1125x2436)");
        builder.addHeader("Accept", "*/*");
        builder.addHeader("Referer", "https://www.instagram.com/");
        builder.addHeader("authority", "i.instagram.com/");
        builder.addHeader("Cookie", CookieManager.getInstance().getCookie(getUrlWithoutScheme()));
        builder.url("https://i.instagram.com/api/v1/feed/user/" + userId + "/reel_media/");
        Request request = builder.build();

        // A new OkHttpClient with GzipInterceptor is built for each call, and the call runs
        // synchronously on the current thread.
        ResponseBody response = (new OkHttpClient.Builder())
                .addInterceptor(new GzipInterceptor())
                .build()
                .newCall(request)
                .execute()
                .body();

        String body = response != null ? response.string() : null;

        // The body must be a JSON object holding an items array; otherwise a JSONException reaches
        // the caller.
        JSONArray items = new JSONObject(body).getJSONArray("items");
        int i = 0;
        int l = items.length();
        while (i < l) {
            JSONObject itemObj = items.getJSONObject(i);
            // only the item whose id appears in the requested url is used
            if (StringsKt.contains(
                    getUrlWithoutScheme(),
                    itemObj.getString("pk"),
                    false))
            {
                MediaItem item = new MediaItem();
                item.setFolderName(username);
                // Video items take the last image candidate as the thumbnail and the first video
                // version as the download URL, with resource type 1; image items use the first
                // candidate for both, with type 2.
                JSONArray videoResources = itemObj.optJSONArray("video_versions");
                if (videoResources != null) {
                    JSONArray imgUrls = itemObj.getJSONObject("image_versions2")
                            .getJSONArray("candidates");
                    item.setThumbnailUrl(imgUrls.getJSONObject(imgUrls.length() - 1)
                            .getString("url"));
                    item.setUrl(videoResources.getJSONObject(0)
                            .getString("url"));
                    item.setResourceType(1);

                    Logger2.tag("videos")
                            .d("" + videoResources.getJSONObject(0)
                            .getString("url"));
                } else {
                    String imgUrl = itemObj.getJSONObject("image_versions2")
                            .getJSONArray("candidates")
                            .getJSONObject(0)
                            .getString("url");
                    item.setThumbnailUrl(imgUrl);
                    item.setUrl(imgUrl);
                    item.setResourceType(2);
                }
                // Only the first matching item is returned, as a one-element list.
                res = CollectionsKt.listOf(item);
                break;
            }
            i++;
        }
        return res;
    }

    /**
     * Static bridge to isRetryableError, called from the anonymous fetch function in
     * findPreloadScriptUrl.
     */
    public static final boolean accessShouldRetry(InstagramStoryTask task, Throwable e) {
        return task.isRetryableError(e);
    }

    /**
     * Runs a graphql reel query with the given hash for the user and builds a MediaItem for the
     * first item whose id appears in the page URL. Unlike the feed call, it catches and logs every
     * exception and returns null, so extractMedia can go on to the next hash.
     */
    private final List<MediaItem> fetchFromGraphql(
            String queryHash,
            String userId,
            String username) {
        try {
            Request.Builder builder = new Request.Builder();
            builder.get();
            builder.addHeader("Accept-Encoding", "gzip, deflate, br");
            builder.addHeader("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6");
            builder.addHeader("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 11_4_1 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Mobile/15G77 Instagram 60.0.0.12.77 (iPhone10,6; iOS 11_4_1; ru_RU; ru-RU; scale=3.00; gamut=wide; 1125x2436)");
            builder.addHeader("Accept", "*/*");
            builder.addHeader("Referer", "https://www.instagram.com/");
            builder.addHeader("authority", "i.instagram.com/");
            builder.addHeader("Cookie", CookieManager.getInstance().getCookie(getUrlWithoutScheme()));
            // The variables JSON is appended to the URL as is, with the user id as the only reel
            // id.
            builder.url("https://www.instagram.com/graphql/query/?query_hash=" + queryHash + "&variables={\"reel_ids\":[\""
                    + userId + "\"],\"precomposed_overlay\":false}");
            Request request = builder.build();

            ResponseBody response = (new OkHttpClient.Builder())
                    .addInterceptor(new GzipInterceptor())
                    .build()
                    .newCall(request)
                    .execute()
                    .body();

            String body = response != null ? response.string() : null;

            // Only the first entry of reels_media is read.
            JSONArray items = new JSONObject(body)
                    .getJSONObject("data")
                    .getJSONArray("reels_media")
                    .getJSONObject(0)
                    .getJSONArray("items");
            int i = 0;
            int l = items.length();
            while (i < l) {
                JSONObject itemObj = items.getJSONObject(i);
                // Matching here uses the item's id field rather than the feed's pk.
                if (StringsKt.contains(
                        getUrlWithoutScheme(),
                        itemObj.getString("id"),
                        false))
                {
                    MediaItem item = new MediaItem();
                    item.setFolderName(username);
                    JSONArray videoResources;
                    JSONArray displayResources;
                    if ((videoResources = itemObj.optJSONArray("video_resources")) != null) {
                        // The thumbnail is the last display resource when the array has any
                        // entries, and display_url otherwise; the same choice gives the image URL
                        // for non-video items.
                        displayResources = itemObj.getJSONArray("display_resources");
                        if (displayResources.length() > 0) {
                            item.setThumbnailUrl(displayResources.getJSONObject(displayResources.length() - 1)
                                    .getString("src"));
                        } else {
                            item.setThumbnailUrl(itemObj.getString("display_url"));
                        }
                        // The first video resource becomes the download URL, with resource type 1
                        // for video and 2 for an image.
                        item.setUrl(videoResources.getJSONObject(0)
                                .getString("src"));
                        item.setResourceType(1);
                    } else {
                        String imageURL;
                        displayResources = itemObj.getJSONArray("display_resources");
                        if (displayResources.length() > 0) {
                            imageURL = displayResources.getJSONObject(displayResources.length() - 1)
                                    .getString("src");
                        } else {
                            imageURL = itemObj.getString("display_url");
                        }
                        item.setThumbnailUrl(imageURL);
                        item.setUrl(imageURL);
                        item.setResourceType(2);
                    }
                    // remember the hash that worked for later requests
                    PreferenceUtils.putPreference("com.garlabex.sp.key.query_hash", queryHash);
                    return CollectionsKt.listOf(item);
                }
                i++;
            }
            return null;
        } catch (Exception e) {
            // A stored hash whose response cannot be read as the expected JSON is removed, so the
            // next run goes back to finding one; other errors keep it.
            if (e instanceof JSONException && Intrinsics.areEqual(queryHash, PreferenceUtils.getPreferenceString("com.garlabex.sp.key.query_hash", null))) {
                PreferenceUtils.removePreference("com.garlabex.sp.key.query_hash");
            }
            Logger2.error("error", e);
            return null;
        }
    }

    /**
     * Collects every quoted run of exactly 32 lowercase hex digits in the script text as a
     * candidate query hash, in order of appearance and with duplicates kept.
     */
    protected final List<String> findQueryHashes(String jsContent) {
        Intrinsics.checkNotNullParameter(jsContent, "jsContent");
        List<String> result = new ArrayList<>();
        Matcher matcher = Pattern.compile("\"([0-9a-f]{32})\"").matcher(jsContent);
        while (matcher.find()) {
            String group = matcher.group(1);
            Intrinsics.checkNotNullExpressionValue(group, "matcher.group(1)");
            result.add(group);
        }
        return result;
    }

    protected final String findQueryHashInScript(String jsContent) {
        // Matches a hash assigned as ="..." followed by a comma and, later on the same line,
        // loadStoryViewers; because . does not match line breaks, both must be on one line.
        Matcher matcher = Pattern.compile("=\"([0-9a-f]{32})\",.*loadStoryViewers").matcher(jsContent);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    /**
     * Returns the task's own map, so changes made by callers show up in the task.
     */
    public final Map<Integer, Map<String, Object>> getCache() {
        return this.cache;
    }

    protected final String findPreloadScriptUrl(Document doc) {
        Intrinsics.checkNotNullParameter(doc, "doc");
        Ref.ObjectRef result = new Ref.ObjectRef();
        result.element = null;
        Observable.fromIterable(doc.select("link[rel=preload]"))
                .map(HrefMapper.INSTANCE)
                .filter(ConsumerJsFilter.INSTANCE)
                .firstElement()
                .map(new Function() {
                    @Override
                    public Object apply(Object o) throws IOException {
                        return apply((String) o);
                    }

                    public final String apply(String link) throws IOException {
                        Intrinsics.checkNotNullParameter(link, "link");

                        Request.Builder builder = new Request.Builder();
                        builder.get();
                        builder.addHeader("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 11_4_1 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Mobile/15G77 Instagram 60.0.0.12.77 (iPhone10,6; iOS 11_4_1; ru_RU; ru-RU; scale=3.00; gamut=wide; 1125x2436)");
                        builder.addHeader("Cookie", CookieManager.getInstance().getCookie(getUrlWithoutScheme()));
                        builder.url("https://www.instagram.com" + link);
                        Request request = builder.build();

                        // Repeats the same request, at most three more times, while shouldRetry
                        // accepts the error; any other error goes to ErrorConsumer and result stays null.
                        int retries = 0;
                        while (true) {
                            try {
                                ResponseBody response = new OkHttpClient.Builder()
                                        .build()
                                        .newCall(request)
                                        .execute()
                                        .body();
                                result.element = response != null ? response.string() : null;
                            } catch (Exception e) {
                                if (!InstagramStoryTask.accessShouldRetry(InstagramStoryTask.this, e) || ++retries > 3) {
                                    throw e;
                                }
                                continue;
                            }
                            return (String) result.element;
                        }
                    }
                })
                .filter(NonEmptyFilter.INSTANCE)
                .subscribe(LogConsumer.INSTANCE, ErrorConsumer.INSTANCE);
        return (String) result.element;
    }

    /**
     * User data comes from StoriesPage when present, and otherwise from ProfilePage's graphql
     * object. A missing preload script raises a bare RuntimeException, and NoMediaException is
     * thrown when no source yields the item; every throwable, checked or not, leaves through
     * sneakyThrow.
     */
    public List<MediaItem> extractMedia(Document doc) {
        try {
            JSONObject user;
            Intrinsics.checkNotNullParameter(doc, "doc");
            JSONObject entryData = extractSharedData(doc).getJSONObject("entry_data");
            if (entryData.optJSONArray("StoriesPage") != null) {
                user = entryData.getJSONArray("StoriesPage")
                        .getJSONObject(0)
                        .getJSONObject("user");
                Intrinsics.checkNotNullExpressionValue(user, "entry_data.getJSONArray(\u2026(0).getJSONObject(\"user\")");
            } else {
                user = entryData.getJSONArray("ProfilePage")
                        .getJSONObject(0)
                        .getJSONObject("graphql")
                        .getJSONObject("user");
                Intrinsics.checkNotNullExpressionValue(user, "entry_data.getJSONArray(\u2026l\").getJSONObject(\"user\")");
            }
            String username = user.getString("username");
            String userId = user.getString("id");

            List<MediaItem> via1API = null;
            try {
                via1API = fetchFromUserFeed(userId, username);
            } catch (Exception e) {
                // A failed feed request falls through to the graphql sources.
                Logger2.error("error", e);
            }
            if (via1API != null) {
                return via1API;
            }
            // A hash saved by an earlier successful graphql call is tried before the script is
            // downloaded.
            String queryHash = PreferenceUtils.getPreferenceString("com.garlabex.sp.key.query_hash", null);
            if (queryHash != null) {
                Intrinsics.checkNotNullExpressionValue(userId, "userId");
                Intrinsics.checkNotNullExpressionValue(username, "username");
                List<MediaItem> res = fetchFromGraphql(queryHash, userId, username);
                if (res != null) {
                    return res;
                }
            }
            String consumer = findPreloadScriptUrl(doc);
            if (consumer == null) {
                throw new RuntimeException();
            }
            // The hash assigned next to loadStoryViewers is tried first, then every hash-like
            // string in the script, which includes that same hash again.
            String queryHash2 = findQueryHashInScript(consumer);
            if (queryHash2 != null) {
                Intrinsics.checkNotNullExpressionValue(userId, "userId");
                Intrinsics.checkNotNullExpressionValue(username, "username");
                List<MediaItem> res2 = fetchFromGraphql(queryHash2, userId, username);
                if (res2 != null) {
                    return res2;
                }
            }
            for (String candidateHash : findQueryHashes(consumer)) {
                Intrinsics.checkNotNullExpressionValue(userId, "userId");
                Intrinsics.checkNotNullExpressionValue(username, "username");
                List<MediaItem> res3 = fetchFromGraphql(candidateHash, userId, username);
                if (res3 != null) {
                    return res3;
                }
            }
            throw new NoMediaException();
        } catch (Throwable thrown) {
            // Rethrows the throwable unchanged, so checked exceptions such as IOException can
            // leave a method that declares none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Notifies the Handler registered in MessageRouter under this class's hashCode, with the task
     * as the message object, then always throws an InstagramParseException carrying the URL and
     * the original error.
     */
    @Override
    public void onError(Throwable e) {
        Intrinsics.checkNotNullParameter(e, "e");
        Handler handler = (Handler) MessageRouter.instance.getHandlers().get(InstagramStoryTask.class.hashCode());
        if (handler != null) {
            Message error = handler.obtainMessage();
            error.obj = this;
            error.sendToTarget();
        }
        throw new InstagramParseException(getUrlWithoutScheme(), e);
    }

    @Override
    public int getColorRes() {
        return ColorIds.background_instagram;
    }

    @Override
    public String getFolderName() {
        // Fixed folder name reported by this task; each item gets the username as its own folder
        // name.
        return "InstaSave";
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
