/*
 * Follows the star dialog from app start to its two outcomes. A download count of 1 makes
 * LauncherActivity start MainActivity with the show_rate extra, and that activity opens the "rate"
 * dialog. Three stars there open the feedback dialog. The dialog is then reopened from the
 * drawer's rate item, and five stars open the store's market link. The stored prompt count and the
 * rate_clicked flag show that both showings and the click were kept.
 */
package com.garlabex.ig.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.test.core.app.ApplicationProvider;

import com.dradarex.MediaDownloadManager;
import com.garlabex.video.downloader.instagram.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The star dialog on start after a download, and from the drawer; stars lead on. */
@RunWith(RobolectricTestRunner.class)
public class RateTest {
    /**
     * Runs the tasks queued on the paused main looper, where fragment commits and click work are
     * posted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails with a NullPointerException if no "rate" dialog is shown; otherwise picks the star,
     * presses rate and idles so the next dialog or started activity exists before the caller
     * checks it.
     */
    private static View rate(FragmentManager fm, int star) {
        View dialog = ((DialogFragment) fm.findFragmentByTag("rate")).requireView();
        dialog.findViewById(star).performClick();
        dialog.findViewById(R.id.button_rate).performClick();
        idle();
        return dialog;
    }

    @Test
    public void rateOnStartAndFromDrawer() {
        Application app = ApplicationProvider.getApplicationContext();
        // Set before the launcher runs, so the launcher sees one finished download.
        MediaDownloadManager.INSTANCE.setDownloadCount(1);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // Robolectric records started activities instead of launching them, so the test takes the
        // intent and builds MainActivity from it itself.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.getBooleanExtra("com.garlabex.extra.show_rate", false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        idle();
        FragmentManager fm = main.getSupportFragmentManager();
        rate(fm, R.id.rate_star_3);
        // Three stars lead to the feedback dialog rather than the store.
        assertNotNull(fm.findFragmentByTag("RateFeedbackDialogFragment"));

        // The drawer fragment's view is the NavigationView; performIdentifierAction triggers the
        // rate item as a tap would.
        NavigationView nav = (NavigationView) fm.findFragmentByTag("drawer").requireView();
        nav.getMenu().performIdentifierAction(R.id.rate, 0);
        idle();
        rate(fm, R.id.rate_star_5);
        // Five stars start an activity whose data is the market link built from the app's own
        // package name.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        SharedPreferences prefs = app.getSharedPreferences("com.garlabex.sp_rate", 0);
        // The count is 2: one showing on start and one from the drawer.
        assertEquals(2, prefs.getInt("com.garlabex.sp.key.rate_count", 0));
        assertTrue(prefs.getBoolean("com.garlabex.sp.key.rate_clicked", false));
    }
}
