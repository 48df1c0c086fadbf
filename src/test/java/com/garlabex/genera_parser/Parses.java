package com.garlabex.genera_parser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.dradarex.DownloadTask;
import com.dradarex.MediaItem;
import com.garlabex.genera_history.ListScreens;
import com.garlabex.genera_parser.room.MediaDatabase;
import com.garlabex.ig.home.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the parsing tests share: the app's start, waiting for parses, the rows they leave. */
public final class Parses {
    private Parses() {
    }

    /** Starts the app as the launcher does and returns the home screen (its first tab showing). */
    public static MainActivity startHome() {
        return ListScreens.startHome().get();
    }

    /** Pumps the main looper while the parses run on their threads, until done (20 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The parsing rows. */
    public static List<DownloadTask> rows() {
        return MediaDatabase.getInstance().getParsingDao().getAllTasks();
    }

    /** The media rows' URLs. */
    public static List<String> mediaUrls() {
        List<String> urls = new ArrayList<>();
        for (MediaItem media : MediaDatabase.getInstance().getMediaDao().getAllMedia()) urls.add(media.getUrl());
        return urls;
    }

    /** The links the home screen was asked to open with (com.garlabex.extra.url), as far as started. */
    public static List<String> homeOpenings() {
        Application app = ApplicationProvider.getApplicationContext();
        List<String> urls = new ArrayList<>();
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (MainActivity.class.getName().equals(started.getComponent().getClassName())
                    && started.getStringExtra("com.garlabex.extra.url") != null) {
                urls.add(started.getStringExtra("com.garlabex.extra.url"));
            }
        }
        return urls;
    }
}
