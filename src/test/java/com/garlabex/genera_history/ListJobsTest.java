/*
 * Runs the home screen end to end under Robolectric against a local site that is started before
 * each test and stopped after it. A post is added to the site and its link pasted into the home
 * tab. The tests then pump the downloader until the download or history list shows the expected
 * row. One test hides the post's JSON file to force a parse error, then restores it so retry
 * succeeds. One follows a video into the app's files folder, the history list and a completion
 * notification. One checks an image's history row, its date header and badge, and its menu
 * actions.
 */
package com.garlabex.genera_history;

import static com.garlabex.genera_history.ListScreens.app;
import static com.garlabex.genera_history.ListScreens.items;
import static com.garlabex.genera_history.ListScreens.list;
import static com.garlabex.genera_history.ListScreens.menu;
import static com.garlabex.genera_history.ListScreens.row;
import static com.garlabex.genera_history.ListScreens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradarex.DownloadTask;
import com.dradarex.MediaDownloadManager;
import com.dradarex.MediaItem;
import com.garlabex.ig.home.MainActivity;
import com.garlabex.testing.Downloads;
import com.garlabex.testing.Site;
import com.garlabex.video.downloader.instagram.R;
import com.google.android.material.badge.BadgeDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Links given in the home tab, downloaded from the sites' stand-in, on the lists' tabs. */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {
    /**
     * Created in start and stopped in stop, so each test adds its posts to its own site.
     */
    private Site site;
    private ActivityController<MainActivity> home;

    @Before
    public void start() throws Exception {
        site = Site.start();
    }

    @After
    public void stop() {
        site.stop();
    }

    /**
     * Matches list entries by media URL. The lists also hold other entries, such as DownloadTask
     * rows and date header strings, hence the instanceof check.
     */
    private static boolean media(Object item, String url) {
        return item instanceof MediaItem && url.equals(((MediaItem) item).getUrl());
    }

    /** A post the site lacks gives an error row; visit site opens the link; once it is there, retry parses it. */
    @Test
    public void parsingRowErrorVisitAndRetry() throws Exception {
        String link = site.add("p", "erin", "e1.jpg");
        // The regex reduces a link such as ".../p/abc/" to "abc", the name of the post's JSON file
        // in the site folder. Moving that file away makes the site lack the post.
        File post = new File(site.folder, link.replaceAll(".*/p/(\\w+)/", "$1") + ".json");
        File away = new File(site.folder, "away");
        assertTrue(post.renameTo(away));
        home = ListScreens.startHome();
        Downloads.connect();
        ListScreens.paste(home, link);
        RecyclerView list = list(home.get(), "download");
        // Waits up to 20 seconds for a parsing row to exist and show "parse error". row() returns
        // null until the RecyclerView has a view holder for that position, so both checks are
        // repeated on each pump.
        assertTrue(Downloads.pumpUntil(() -> row(list, i -> i instanceof DownloadTask) != null
                && "parse error".equals(text(row(list, i -> i instanceof DownloadTask), R.id.status)), 20_000));
        View row = row(list, i -> i instanceof DownloadTask);
        assertEquals(link, text(row, R.id.title));

        // menu returns the titles the popup offered and taps "Visit site". The link appearing in
        // the home omnibox is how the test sees that the visit happened.
        assertEquals("Delete|Visit site", menu(row, "Visit site"));
        EditText omnibox = home.get().findViewById(R.id.main_omnibox_input);
        assertEquals(link, omnibox.getText().toString());

        // Back on the download tab, the post's file is restored before retry is tapped, so this
        // time the parse can succeed.
        ListScreens.tab(home.get(), "download");
        assertTrue(away.renameTo(post));
        row(list, i -> i instanceof DownloadTask).findViewById(R.id.retry).performClick();
        String image = Site.media("p", "e1.jpg");
        // Success means the parsing row has left the list and the download manager holds the
        // image's URL among its media.
        assertTrue(Downloads.pumpUntil(() -> items(list).stream().noneMatch(i -> i instanceof DownloadTask)
                && MediaDownloadManager.INSTANCE.getMediaByUrl().containsKey(image), 20_000));
    }

    /** The post's video downloads into the app's folder; when done it leaves the list for history, with a notification. */
    @Test
    public void downloadFinishesIntoHistory() throws Exception {
        String link = site.add("reel", "frank", "f1.mp4");
        String video = Site.media("reel", "f1.mp4");
        home = ListScreens.startHome();
        Downloads.connect();
        ListScreens.paste(home, link);
        RecyclerView downloading = list(home.get(), "download");
        // The history tab is shown before the wait so its RecyclerView lays out rows for row() to
        // find.
        ListScreens.tab(home.get(), "history");
        RecyclerView history = list(home.get(), "history");
        assertTrue(Downloads.pumpUntil(() -> row(history, i -> media(i, video)) != null, 20_000));
        // Once the video is in history, it must no longer have a row in the downloading list.
        assertNull(row(downloading, i -> media(i, video)));

        MediaItem item = (MediaItem) items(history).stream().filter(i -> media(i, video)).findFirst().get();
        File file = new File(item.getPath());
        // The file must lie under the app's private files/Download folder and hold exactly the
        // bytes the site served.
        assertTrue(file.getPath(), file.getPath().startsWith(new File(app().getFilesDir(), "Download").getPath()));
        assertArrayEquals(Site.bytes("f1.mp4"), Files.readAllBytes(file.toPath()));
        View row = row(history, i -> media(i, video));
        // A finished row shows the file's size, 5.9 KB for these bytes, and a share icon in place
        // of the play or pause control.
        assertEquals("5.9 KB", text(row, R.id.status));
        assertEquals(R.drawable.ic_share_white_24px,
                shadowOf(((ImageView) row.findViewById(R.id.controller)).getDrawable()).getCreatedFromResId());

        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted is expected to be the completion one, and its text names
        // the saved file.
        Notification done = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Download completed", shadowOf(done).getContentTitle().toString());
        assertEquals(file.getName(), shadowOf(done).getContentText().toString());
    }

    /** A finished image under today's header, with its thumbnail and "new" badge; opening it; the row menu's actions. */
    @Test
    public void historyRowAndItsMenu() throws Exception {
        // A package is installed under the photo app's name so the repost intent has a target,
        // which the test checks through getPackage.
        PackageInfo photoApp = new PackageInfo();
        photoApp.packageName = "com.instagram.android";
        shadowOf(app().getPackageManager()).installPackage(photoApp);
        String link = site.add("p", "gina", "g1.jpg");
        String image = Site.media("p", "g1.jpg");
        home = ListScreens.startHome();
        Downloads.connect();
        ListScreens.paste(home, link);
        ListScreens.tab(home.get(), "history");
        RecyclerView history = list(home.get(), "history");
        assertTrue(Downloads.pumpUntil(() -> row(history, i -> media(i, image)) != null, 20_000));
        // An extra half second lets the row's thumbnail and badge settle after the row first
        // appears.
        Downloads.pumpFor(500);
        // The image's position is looked up so the entry just above it can be checked: a header
        // string with today's date in yyyy-MM-dd form.
        int position = items(history).indexOf(items(history).stream().filter(i -> media(i, image)).findFirst().get());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()),
                items(history).get(position - 1));
        View row = row(history, i -> media(i, image));
        ImageView thumbnail = row.findViewById(R.id.thumbnail);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertNotNull(thumbnail.getDrawable());
        assertTrue(row.getForeground() instanceof BadgeDrawable);

        assertEquals("View picture|Delete|Visit site|Share|Repost on the photo site", menu(row, "Share"));
        // Share starts a chooser wrapping an ACTION_SEND intent. getNextStartedActivity consumes
        // it, so the next read sees only the repost intent.
        Intent share = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        menu(row, "Repost on the photo site");
        Intent repost = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.instagram.android", repost.getPackage());
        assertNotNull(repost.getParcelableExtra(Intent.EXTRA_STREAM));

        menu(row, "View picture");
        // A one-element array carries the started intent out of the lambda, since a lambda can
        // only capture effectively final locals. View picture's start is pumped for rather than
        // read at once.
        Intent[] viewer = new Intent[1];
        assertTrue(Downloads.pumpUntil(() -> (viewer[0] = shadowOf(app()).getNextStartedActivity()) != null, 10_000));
        assertEquals(ImageViewerActivity.class.getName(), viewer[0].getComponent().getClassName());
        assertArrayEquals(Site.bytes("g1.jpg"),
                Files.readAllBytes(new File(viewer[0].getStringExtra("com.garlabex.extra.path")).toPath()));
        // Opened from the menu, the viewer offers save. A plain tap on the row opens the same file
        // with save hidden, as the checks below show.
        assertFalse(viewer[0].getBooleanExtra("com.garlabex.extra.hide_save", false));

        row.performClick();
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(((MediaItem) items(history).get(position)).getPath(), open.getStringExtra("com.garlabex.extra.path"));
        assertTrue(open.getBooleanExtra("com.garlabex.extra.hide_save", false));

        // Visit site puts the post's link back in the home omnibox.
        menu(row, "Visit site");
        assertEquals(link, ((EditText) home.get().findViewById(R.id.main_omnibox_input)).getText().toString());
    }
}
