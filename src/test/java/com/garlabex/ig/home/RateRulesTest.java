/*
 * Checks that the rating prompt follows the counts stored in the rate preferences file. The test
 * seeds that file as if two prompts and one cancel had already happened. It then calls prompt()
 * with a chosen download count and looks up the dialog by its "rate" tag. A null result means no
 * prompt was shown. After each action the main looper is idled, so posted fragment work has landed
 * before anything is checked.
 */
package com.garlabex.ig.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import com.dradarex.MediaDownloadManager;
import com.dradarex.RateManager;
import com.garlabex.video.downloader.instagram.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** When the rating prompt may show, from the counts an earlier run kept. */
@RunWith(RobolectricTestRunner.class)
public class RateRulesTest {
    /**
     * Runs every task queued on Robolectric's paused main looper; without it a committed dialog
     * fragment or a click's posted work would not have happened yet.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the download count on the shared manager instance, so it stays set for the later calls,
     * and asks for a prompt on the given activity; the result is null when no "rate" dialog was
     * added.
     */
    private static DialogFragment prompt(MainActivity activity, int downloads) {
        MediaDownloadManager.INSTANCE.setDownloadCount(downloads);
        RateManager.instance.maybeShowRate(activity, false);
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rate");
    }

    @Test
    public void thresholdsAndCounts() {
        Application app = ApplicationProvider.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences("com.garlabex.sp_rate", 0);
        // Both the install time and the ask-later time are placed four days back, well before now.
        long fourDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4);
        // commit() writes at once, so the activity built next reads these seeded values.
        prefs.edit().putInt("com.garlabex.sp.key.rate_count", 2).putInt("com.garlabex.sp.key.rate_cancel_count", 1)
                .putLong("com.garlabex.sp.key.rate_install_time", fourDaysAgo)
                .putLong("com.garlabex.sp.key.rate_ask_later_time", fourDaysAgo).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Two earlier prompts: more than two downloads are needed.
        assertNull(prompt(main, 2));
        // Three downloads pass the threshold, and showing the dialog raises the stored prompt
        // count from 2 to 3.
        DialogFragment dialog = prompt(main, 3);
        assertNotNull(dialog);
        assertEquals(3, prefs.getInt("com.garlabex.sp.key.rate_count", 0));
        // Cancelling raises the stored cancel count from 1 to 2.
        dialog.requireView().findViewById(R.id.button_cancel).performClick();
        idle();
        assertEquals(2, prefs.getInt("com.garlabex.sp.key.rate_cancel_count", 0));
        // A second cancel ends the prompts.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh activity with four downloads still gets no dialog, so the stop comes from the
        // stored cancel count and not from the first activity's state.
        assertNull(prompt(other, 4));
    }
}
