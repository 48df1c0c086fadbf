/*
 * Tests the lists' rules against an in-process HTTP server, which serve sets up before each test
 * along with the home screen and a connected downloader. Media rows are created directly through
 * save: it builds a MediaItem that points at the server and hands it to the parser. The tests
 * cover the status texts and spinner of parsing rows, and the icon, text and progress bar each
 * download status code gives a history row. They also cover pausing a half-served file and
 * resuming it with a Range request, and the confirmation dialog for deleting history and parsing
 * rows.
 */
package com.garlabex.genera_history;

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

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dradarex.DownloadTask;
import com.dradarex.MediaDownloadManager;
import com.dradarex.MediaItem;
import com.dradarex.MediaUrlParser;
import com.garlabex.genera_history.binder.MediaViewBinder;
import com.garlabex.genera_parser.room.MediaDatabase;
import com.garlabex.ig.home.MainActivity;
import com.garlabex.testing.Downloads;
import com.garlabex.video.downloader.instagram.R;
import com.google.android.material.badge.BadgeDrawable;
import com.liulishuo.filedownloader.FileDownloader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The lists' rules: the status codes' texts and icons, pause and resume, delete. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {
    /**
     * The whole file is 400,000 bytes; at 1024 bytes per KB that shows as 390.6 KB, the total the
     * tests match in status texts.
     */
    private static final byte[] BODY = new byte[400_000];
    /**
     * Holds back the second half of any answer that starts at byte 0. It is counted down by tests
     * that need whole files, before a resume, and always in stop.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Each request's Range header, with "null" for none. The list is thread-safe because the
     * server's threads add to it while the test reads it.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private ActivityController<MainActivity> home;

    /** A file server that answers ranges; a whole-file answer stops half-way until released. */
    @Before
    public void serve() throws Exception {
        // The fixed seed gives the same body in every run, so refilling it before each test
        // changes nothing between tests.
        new Random(7).nextBytes(BODY);
        // Port 0 lets the system pick a free port; save reads it back from server.getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // For "bytes=200000-", from is 200000 and to runs to the end, 399999. With no Range
            // header, from is 0, the whole body is sent and the status is 200 instead of 206.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            int to = range == null || range.endsWith("-") ? BODY.length - 1 : Integer.parseInt(range.replaceAll(".*-", ""));
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + BODY.length);
            ex.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            try (OutputStream out = ex.getResponseBody()) {
                // A request from byte 0 writes only bytes 0 to 199,999 and then waits on release.
                // Any other range is written in full at once; for example, "bytes=200000-" gives
                // half = 400000, so all 200,000 remaining bytes go out.
                int half = from == 0 && to > 0 ? BODY.length / 2 : to + 1;
                out.write(BODY, from, half - from);
                out.flush();
                // If release is not counted down within 20 seconds, the rest is never written and
                // the response stays short.
                if (half <= to && release.await(20, TimeUnit.SECONDS)) {
                    out.write(BODY, half, to + 1 - half);
                }
            } catch (Exception e) {
                // the downloader closed the connection (pause)
            }
        });
        server.start();
        home = ListScreens.startHome();
        Downloads.connect();
    }

    @After
    public void stop() {
        // Releasing before stopping lets a handler that is still waiting on the latch finish its
        // write.
        release.countDown();
        server.stop(0);
    }

    /** A media row the app downloads from the server, as the browser's sheet hands it over. */
    private MediaItem save(String name, int type) {
        MediaItem item = new MediaItem();
        // Every path is served the same BODY by the "/" context, so the name only tells the items
        // apart.
        item.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/" + name);
        item.setTitle(name);
        item.setMediaType(type);
        // The parser for a post link prepares the item for download, and saveMediaEntity stores
        // it; after that the tests wait for its row to appear.
        MediaUrlParser.INSTANCE.getParser("https://www.instagram.com/p/rules/", true).prepareDownload(item);
        MediaUrlParser.INSTANCE.saveMediaEntity(item);
        return item;
    }

    private static int icon(View row, int id) {
        // Reads which drawable resource the ImageView's drawable was created from, through
        // Robolectric's shadow.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Half a second of pumping lets the delete that the button confirms or cancels run before
        // the caller checks files and lists.
        Downloads.pumpFor(500);
    }

    @Test
    public void statusCodesToTextsAndIcons() {
        ListScreens.paste(home, "https://www.instagram.com/p/nosite1/");
        RecyclerView list = list(home.get(), "download");
        // The pasted link has no post to parse, so it yields a DownloadTask row ending in "parse
        // error". That task is then driven through statuses 1 to 4 directly.
        assertTrue(Downloads.pumpUntil(() -> row(list, i -> i instanceof DownloadTask) != null
                && "parse error".equals(text(row(list, i -> i instanceof DownloadTask), R.id.status)), 10_000));
        DownloadTask task = (DownloadTask) items(list).stream().filter(i -> i instanceof DownloadTask).findFirst().get();
        String[] texts = {"pending", "parsing the url", "new error", "parse error"};
        for (int status = 1; status <= 4; status++) {
            task.persistStatus(status);
            String expected = texts[status - 1];
            assertTrue(expected, Downloads.pumpUntil(() -> expected.equals(text(row(list, i -> i == task), R.id.status)), 5_000));
            View row = row(list, i -> i == task);
            Animation spin = row.findViewById(R.id.retry).getAnimation();
            // The retry icon's animation must be present and started only for statuses 1 and 2;
            // for 3 and 4 it must be absent or never started.
            assertEquals("spins at " + status, status <= 2, spin != null && spin.getStartTime() != Long.MIN_VALUE);
        }

        // Released here so the saved item downloads whole and reaches the history list.
        release.countDown();
        MediaItem item = save("codes.mp4", 1);
        ListScreens.tab(home.get(), "history");
        RecyclerView history = list(home.get(), "history");
        assertTrue(Downloads.pumpUntil(() -> row(history, i -> i == item) != null, 10_000));
        View row = row(history, i -> i == item);
        // The view holder is driven directly: updateProgress is called for each status code with
        // 1024 of 4096 bytes, and the row is read back each time.
        MediaViewBinder.MediaViewHolder holder = (MediaViewBinder.MediaViewHolder) history.getChildViewHolder(row);
        int play = R.drawable.ic_play_circle_outline_white_24px;
        int pause = R.drawable.ic_pause_circle_outline_white_24px;
        // Each rule is a status code, the controller icon and the status text. With 1024 of 4096
        // bytes the text is "1.0 KB/4.0 KB". Codes -4 to 0 show play; 1, 2 and 6 show pause with
        // "Pending"; 3 and 5 show pause with progress; -3 shows share with the file's 390.6 KB and
        // hides the progress bar.
        Object[][] rules = {{-4, play, "1.0 KB/4.0 KB"}, {-2, play, "1.0 KB/4.0 KB"}, {-1, play, "1.0 KB/4.0 KB"},
                {0, play, "1.0 KB/4.0 KB"}, {1, pause, "Pending"}, {2, pause, "Pending"}, {6, pause, "Pending"},
                {3, pause, "1.0 KB/4.0 KB"}, {5, pause, "1.0 KB/4.0 KB"}, {-3, R.drawable.ic_share_white_24px, "390.6 KB"}};
        for (Object[] rule : rules) {
            holder.updateProgress(holder, item, (int) rule[0], 1024, 4096);
            assertEquals("icon of " + rule[0], rule[1], icon(row, R.id.controller));
            assertEquals("text of " + rule[0], rule[2], text(row, R.id.status));
            assertEquals((int) rule[0] == -3 ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.progress).getVisibility());
        }
    }

    @Test
    public void pauseAndResume() throws Exception {
        ListScreens.tab(home.get(), "download");
        RecyclerView list = list(home.get(), "download");
        MediaItem item = save("big.mp4", 1);
        // The pattern accepts any downloaded size starting with a nonzero digit over the 390.6 KB
        // total, so the wait ends once the first half is arriving.
        assertTrue(Downloads.pumpUntil(() -> row(list, i -> i == item) != null
                && text(row(list, i -> i == item), R.id.status).matches("[1-9][0-9.]* KB/390.6 KB"), 10_000));
        assertEquals(R.drawable.ic_pause_circle_outline_white_24px, icon(row(list, i -> i == item), R.id.controller));
        // the downloads tab counts the file still downloading
        assertTrue(Downloads.pumpUntil(() -> downloadsBadge() != null && downloadsBadge().getNumber() == 1, 5_000));

        row(list, i -> i == item).findViewById(R.id.controller).performClick();
        // Tapping the pause control must end the download with status -2 within 10 seconds.
        assertEquals(-2, Downloads.awaitEnd(item.getDownloadId(), item.getPath(), 10_000));
        View paused = row(list, i -> i == item);
        // After the pause the row keeps the partial size rather than going back to zero.
        assertTrue(text(paused, R.id.status), text(paused, R.id.status).matches("[1-9][0-9.]* KB/390.6 KB"));

        // Released before the resume so the next request is served in full.
        release.countDown();
        paused.findViewById(R.id.controller).performClick();
        boolean resumed = Downloads.pumpUntil(() -> MediaDownloadManager.INSTANCE.getCompletedMedia().get(item.getId()) != null, 20_000);
        // On failure the message shows the downloader's status and every Range header seen, which
        // tells whether a resume was ever requested.
        assertTrue("status " + FileDownloader.getImpl().getStatus(item.getDownloadId(), item.getPath()) + ", ranges " + ranges, resumed);
        assertNull(row(list, i -> i == item));
        assertTrue(Downloads.pumpUntil(() -> downloadsBadge() == null, 5_000));
        assertArrayEquals(BODY, Files.readAllBytes(new File(item.getPath()).toPath()));
        // The last request must be an open-ended range from a nonzero byte, showing the download
        // resumed instead of starting over.
        assertTrue(ranges.toString(), ranges.get(ranges.size() - 1).matches("bytes=[1-9][0-9]*-"));
    }

    private BadgeDrawable downloadsBadge() {
        ViewGroup bar = home.get().findViewById(R.id.bottom_view);
        // The downloads tab is the bottom bar's third child, and its count badge is that item's
        // foreground; the pause test expects null once nothing is downloading.
        return (BadgeDrawable) ((FrameLayout) bar.getChildAt(2)).getForeground();
    }

    @Test
    public void deleteAsksThenDeletes() throws Exception {
        // Released first so the saved image downloads whole and reaches history.
        release.countDown();
        ListScreens.paste(home, "https://www.instagram.com/p/nosite2/");
        RecyclerView downloading = list(home.get(), "download");
        assertTrue(Downloads.pumpUntil(() -> row(downloading, i -> i instanceof DownloadTask) != null
                && "parse error".equals(text(row(downloading, i -> i instanceof DownloadTask), R.id.status)), 10_000));
        MediaItem item = save("gone.jpg", 2);
        ListScreens.tab(home.get(), "history");
        RecyclerView history = list(home.get(), "history");
        assertTrue(Downloads.pumpUntil(() -> row(history, i -> i == item) != null, 10_000));
        File file = new File(item.getPath());

        menu(row(history, i -> i == item), "Delete");
        // The negative button must leave both the file and the row. The positive button then
        // removes the file, the list entry and the database record.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(file.exists());
        assertNotNull(row(history, i -> i == item));
        menu(row(history, i -> i == item), "Delete");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(file.exists());
        assertFalse(items(history).contains(item));
        assertTrue(MediaDatabase.getInstance().getMediaDao().getAllMedia().stream().noneMatch(m -> m.getId() == item.getId()));

        ListScreens.tab(home.get(), "download");
        // Deleting the parse-error row must also empty the parsing table.
        menu(row(downloading, i -> i instanceof DownloadTask), "Delete");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(items(downloading).stream().noneMatch(i -> i instanceof DownloadTask));
        assertTrue(MediaDatabase.getInstance().getParsingDao().getAllTasks().isEmpty());
    }
}
