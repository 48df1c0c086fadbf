package com.garlabex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.liulishuo.filedownloader.FileDownloadList;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the download library under Robolectric. Robolectric records the app's request to start
 * the library's in-process service (asset filedownloader.properties: process.non-separate=true) but runs no
 * service, and the library hands its callbacks to the main looper 10 ms later, which a paused looper whose
 * clock does not move never delivers. So: {@link #connect()} runs the service, {@link #pumpUntil} idles the
 * main looper in 50 ms steps of its clock (with a little real time for the library's own threads and the
 * app's IO threads) until a condition holds.
 *
 * <pre>
 *   Downloads.connect();                       // once the app has started (idempotent)
 *   ... the app starts a download ...
 *   assertTrue(Downloads.pumpUntil(() -> MediaDownloadManager.INSTANCE.getCompletedMedia().size() == 1, 20_000));
 *   Downloads.awaitEnd(id, path, 20_000);       // or: until the library is done with one task
 * </pre>
 *
 * The library's singletons (its context, service link, database) live as long as the test class's JVM: a
 * later test method finds the service still connected. Let a method's downloads end within it: one left
 * running into the next method (whose main looper starts empty) was seen to keep that method's later
 * downloads from ever reporting their end to the app.
 */
public final class Downloads {
    private static final long STEP_MS = 50;

    private Downloads() {
    }

    /**
     * Gives the disk room (Robolectric's file systems report no free space, and the library refuses a download
     * of known length that does not fit), runs the library's in-process service if it is not connected yet,
     * and waits until it is. Call it in each test method that downloads (the disk's room is reset per method).
     */
    public static void connect() {
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        if (FileDownloader.getImpl().isServiceConnected()) {
            return;
        }
        Application app = ApplicationProvider.getApplicationContext();
        // The request the library made (if the test did not take it from the shadow already) is not needed:
        // the service is started with the same component.
        Intent intent = new Intent(app, FileDownloadService.SharedMainProcessService.class);
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, intent).create()
                .startCommand(0, 1);
        if (!pumpUntil(() -> FileDownloader.getImpl().isServiceConnected(), 5_000)) {
            throw new AssertionError("the download service did not connect");
        }
    }

    /**
     * Idles the main looper with its clock moving until {@code done} holds; false if it still does not after
     * {@code timeoutMillis} of real time.
     */
    public static boolean pumpUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Pumps for about {@code millis} of the main looper's clock (no condition). */
    public static void pumpFor(long millis) {
        for (long t = 0; t < millis; t += STEP_MS) {
            step();
        }
    }

    /**
     * Waits until the library is done with the download {@code id} (completed, paused, failed or warned: its
     * status, which it returns) and its last callbacks have reached the main thread.
     */
    public static byte awaitEnd(int id, String path, long timeoutMillis) {
        connect();
        boolean ended = pumpUntil(() -> FileDownloadList.getImpl().get(id) == null
                && FileDownloadStatus.isOver(FileDownloader.getImpl().getStatus(id, path)), timeoutMillis);
        if (!ended) {
            throw new AssertionError("download " + id + " did not end; status "
                    + FileDownloader.getImpl().getStatus(id, path));
        }
        // the callbacks of the last message are posted with the library's 10 ms delay
        pumpFor(500);
        return FileDownloader.getImpl().getStatus(id, path);
    }

    /**
     * Robolectric clears the main looper after each method, but EventBus lives on in the JVM: a post from another
     * thread whose message was cleared (a download count, as a method ended) left its main poster waiting for
     * good, holding every later post from another thread. Sends the poster a message when it has none.
     */
    public static void freeEventBus() {
        try {
            Field field = EventBus.class.getDeclaredField("mainThreadPoster");
            field.setAccessible(true);
            Handler poster = (Handler) field.get(EventBus.getDefault());
            if (!poster.hasMessages(0)) {
                poster.sendMessage(poster.obtainMessage());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new AssertionError(e);
        }
    }
}
