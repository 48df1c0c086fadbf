package com.garlabex.testing;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import sites.SiteServer;

/**
 * The two sites' stand-in ({@link SiteServer}) for a test: {@code site = Site.start()} in
 * {@code @Before} (its TLS must be made after Robolectric's set-up), {@code site.stop()} in
 * {@code @After}; {@code site.add(kind, owner, files...)} writes a post and its media files into the
 * site's folder and returns the post's link. A session cookie for a site (a logged-in user) is set
 * in the app's CookieManager: sessionid for site I, c_user for site F.
 */
public final class Site {
    public final File folder;
    private final SiteServer server;
    private int count;

    private Site(File folder, SiteServer server) {
        this.folder = folder;
        this.server = server;
    }

    /** Serves a new empty folder on port 443 of the address the sites' names resolve to. */
    public static Site start() throws Exception {
        File folder = Files.createTempDirectory("site").toFile();
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/tls/server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        SiteServer server = new SiteServer(folder);
        server.start(InetAddress.getByName("www.instagram.com"), 443, ssl);
        return new Site(folder, server);
    }

    public void stop() {
        server.stop();
    }

    /**
     * Adds a post of the given kind (see {@link SiteServer}) with one item per file: "x.jpg" an
     * image, "x.mp4" a video with the thumbnail "x.jpg". The files are written with made-up bytes.
     * Returns the link a user would copy: the post, the first story, the highlight's /s/ link
     * showing the first item, or the site-F video, post or story.php link.
     */
    public String add(String kind, String owner, String... files) throws IOException {
        return add(kind, owner, false, files);
    }

    /** The same, for a post the site shows only to a logged-in user when login is set. */
    public String add(String kind, String owner, boolean login, String... files) throws IOException {
        String code = (kind.startsWith("fb-") ? "10" : kind.equals("highlight") ? "179" : "C") + (1000 + ++count);
        JsonArray items = new JsonArray();
        for (int i = 0; i < files.length; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("id", String.valueOf(3_100_000_000_000_000_000L + count * 100L + i));
            String image = files[i].replaceFirst("\\.mp4$", ".jpg");
            item.addProperty("image", image);
            write(image);
            if (files[i].endsWith(".mp4")) {
                item.addProperty("video", files[i]);
                write(files[i]);
            }
            items.add(item);
        }
        JsonObject post = new JsonObject();
        post.addProperty("kind", kind);
        post.addProperty("code", code);
        post.addProperty("owner", owner);
        post.addProperty("title", kind.equals("highlight") ? "Best of " + owner : "A video by " + owner);
        post.addProperty("login", login);
        post.add("items", items);
        Files.write(new File(folder, code + ".json").toPath(), post.toString().getBytes(StandardCharsets.UTF_8));
        String first = items.size() > 0 ? items.get(0).getAsJsonObject().get("id").getAsString() : "";
        switch (kind) {
            case "story":
                return "https://www.instagram.com/stories/" + owner + "/" + first + "/";
            case "highlight":
                String share = Base64.getUrlEncoder().withoutPadding().encodeToString(("highlight:" + code).getBytes(StandardCharsets.UTF_8));
                return "https://www.instagram.com/s/" + share + "?story_media_id=" + first + "_" + SiteServer.userId(owner) + "&utm_medium=copy_link";
            case "fb-video":
                return "https://www.facebook.com/" + owner + "/videos/" + code + "/";
            case "fb-post":
                return "https://www.facebook.com/" + owner + "/posts/" + code;
            case "fb-story":
                return "https://m.facebook.com/story.php?story_fbid=" + code + "&id=" + SiteServer.userId(owner);
            default:
                return "https://www.instagram.com/" + kind + "/" + code + "/";
        }
    }

    /** The link a site-I (or, for a kind starting "fb-", site-F) media file is served at. */
    public static String media(String kind, String file) {
        return "https://" + (kind.startsWith("fb-") ? SiteServer.F_MEDIA_HOST : SiteServer.I_MEDIA_HOST) + "/media/" + file;
    }

    /** The bytes {@link #add} writes for a media file. */
    public static byte[] bytes(String file) {
        byte[] bytes = new byte[6000];
        byte[] name = file.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) bytes[i] = name[i % name.length];
        return bytes;
    }

    private void write(String file) throws IOException {
        Files.write(new File(folder, file).toPath(), bytes(file));
    }
}
