/*
 * Starts a local HTTP server on a free port. It records each request method and answers with a
 * Content-Length of the path length times 1000, or with a redirect for paths under /moved/. load
 * opens a page in a NinjaWebView, feeds resource URLs to its client's onLoadResource, and reads
 * ResourceDetector's list for that page. The tests check which URLs are kept and the sizes filled
 * in later.
 */
package com.dradarex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebViewClient;

import androidx.test.core.app.ApplicationProvider;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import io.github.fensalio.Ninja.View.NinjaWebView;

/** Which resources a browser page loads count as files to offer, and their sizes from HEAD requests. */
@RunWith(RobolectricTestRunner.class)
public class ResourceDetectorTest {
    private HttpServer server;
    private String base;
    /**
     * Synchronized because the server's handler threads add to it while the test thread reads it.
     */
    private final Set<String> methods = Collections.synchronizedSet(new HashSet<>());

    @Before
    public void serve() throws Exception {
        // Port 0 asks for any free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            methods.add(exchange.getRequestMethod());
            if (path.startsWith("/moved/")) {
                // For /moved/v/b.mp4, substring(6) drops "/moved" and points to /v/b.mp4. A path
                // with "loop" in it points back at itself with a 307, so following it never ends.
                exchange.getResponseHeaders().set("Location", path.contains("loop") ? path : path.substring(6));
                exchange.sendResponseHeaders(path.contains("loop") ? 307 : 302, -1);
            } else {
                // "/v/clip.mp4" has 11 characters, giving 11000; "/v/b.mp4" has 8, giving 8000. A
                // length of -1 in sendResponseHeaders sends no body.
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(path.length() * 1000));
                exchange.sendResponseHeaders(200, -1);
            }
            exchange.close();
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Loads the page in a browser tab and reports the resources to its web view client. */
    private List<DetectedResource> load(String page, String... resources) {
        Context context = ApplicationProvider.getApplicationContext();
        NinjaWebView tab = new NinjaWebView(context);
        tab.loadUrl(page);
        WebViewClient client = shadowOf(tab).getWebViewClient();
        for (String resource : resources) {
            client.onLoadResource(tab, resource);
        }
        // Resources are keyed by the page URL. A page with none gives an empty list rather than
        // null.
        List<DetectedResource> found = ResourceDetector.INSTANCE.getDetectedResources().get(page);
        return found == null ? new ArrayList<>() : found;
    }

    private static String urls(List<DetectedResource> found) {
        StringBuilder urls = new StringBuilder();
        for (DetectedResource resource : found) {
            // The regex removes everything up to the last slash, keeping the file name and query,
            // so results compare as a short space-separated list.
            urls.append(resource.getUrl().replaceFirst("^.*/", "")).append(' ');
        }
        return urls.toString().trim();
    }

    @Test
    public void mediaFilesAndDocumentsCountOncePerPage() {
        String page = base + "/page.html";
        List<DetectedResource> found = load(page, base + "/clip.mp4", base + "/song.MP3?x=1", base + "/pic.jpg",
                base + "/app.js", base + "/style.css", base + "/clip.rm", base + "/a.pdf", base + "/a.zip",
                base + "/a.apk", base + "/clip.mp4", base + "/page.html");
        // Kept, in order of first detection: video, audio (the upper-case extension with a query
        // still counts), PDF, ZIP and APK. Dropped: the image, script, style sheet, .rm file, the
        // page itself and the repeated clip.mp4.
        assertEquals("clip.mp4 song.MP3?x=1 a.pdf a.zip a.apk", urls(found));

        String fbPage = "https://www.facebook.com/watch/?v=1";
        // On a video watch page of the second site, only the later of the two video loads is kept.
        assertEquals("b.mp4", urls(load(fbPage, base + "/a.mp4", base + "/b.mp4")));
    }

    @Test
    public void sizesComeFromHeadRequests() throws Exception {
        String page = base + "/sizes.html";
        List<DetectedResource> found = load(page, base + "/v/clip.mp4", base + "/moved/v/b.mp4",
                base + "/moved/loop.mp4");
        // Sizes are filled in asynchronously, so the loop polls for up to 20 seconds until all
        // three size texts are set.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end && (found.get(0).getSizeText() == null
                || found.get(1).getSizeText() == null || found.get(2).getSizeText() == null)) {
            Thread.sleep(50);
        }
        assertEquals(11_000, found.get(0).getSize());
        assertEquals(FileUtils.formatFileSize(11_000), found.get(0).getSizeText());
        assertEquals(8_000, found.get(1).getSize());
        // The self-redirecting link ends with Long.MAX_VALUE as its size and the unknown-size
        // text.
        assertEquals(Long.MAX_VALUE, found.get(2).getSize());
        Context context = ApplicationProvider.getApplicationContext();
        assertEquals(context.getString(R.string.unknown_size), found.get(2).getSizeText());
        // Only HEAD requests reached the server, including the redirect hops.
        assertEquals(Collections.singleton("HEAD"), methods);
    }
}
