/*
 * Exercises the home screen's bottom bar, tutorial link, drawer and downloads toolbar menu on a
 * MainActivity built directly, without the launcher. Actions that start another screen are checked
 * by taking the next started activity from the application shadow. Each nextStarted call consumes
 * one intent, so calls must follow the order of the actions.
 */
package com.garlabex.ig.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.test.core.app.ApplicationProvider;

import com.dradarex.DownloadGuideConfig;
import com.garlabex.genera_base.activity.FeedBackActivity;
import com.garlabex.genera_base.activity.PrivacyPolicyActivity;
import com.garlabex.genera_base.ad.activity.IGBurstDialogAdActivity;
import com.garlabex.ig.home.widget.BottomBarItem;
import com.garlabex.ig.home.widget.BottomView;
import com.garlabex.ig.home.widget.ItemList;
import com.garlabex.video.downloader.instagram.R;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The home screen's tutorial link, its drawer and the lists' toolbar menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenusTest {
    /**
     * Read when the test instance is created, which is after the runner has set up the application
     * for that test.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles after setup, so fragment transactions posted during creation are done before fragments
     * are looked up.
     */
    private MainActivity startHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** A tab handed to the bar already selected is the current one: a tap on another leaves only that one selected. */
    @Test
    public void preselectedTabGivesWayToTheTappedOne() {
        // A fresh bar made on the home activity's context, separate from the screen's own bar.
        BottomView bar = new BottomView(startHome());
        ItemList<BottomBarItem> items = new ItemList<>();
        BottomBarItem[] tabs = {new BottomBarItem(), new BottomBarItem()};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTag("tab" + i);
            tabs[i].setIconResId(R.drawable.ic_tab_browser);
            items.add(tabs[i]);
        }
        // Tab 1 is selected before setItems, so the bar receives a preselected tab, and the click
        // on tab 0 must then clear it.
        tabs[1].setSelected(true);
        bar.setItems(items);
        tabs[0].getItemView().performClick();
        assertTrue(tabs[0].getSelected());
        assertFalse(tabs[1].getSelected());
    }

    @Test
    public void howToUseOpensTutorialTab() {
        MainActivity main = startHome();
        FragmentManager fm = main.getSupportFragmentManager();
        ((ViewGroup) main.findViewById(R.id.bottom_view)).getChildAt(2).performClick();
        idle();
        Fragment downloads = fm.findFragmentByTag("download");
        assertTrue(downloads.isVisible());
        downloads.requireView().findViewById(R.id.how_to_use).performClick();
        idle();
        assertFalse(downloads.isVisible());
        assertTrue(fm.findFragmentByTag("tutorial").isVisible());
    }

    @Test
    public void drawerAndToolbarMenus() {
        MainActivity main = startHome();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        NavigationView nav = (NavigationView) main.getSupportFragmentManager().findFragmentByTag("drawer").requireView();
        drawer.openDrawer(GravityCompat.START, false);
        ((ViewGroup) nav.getHeaderView(0).findViewById(R.id.ad_container)).getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.video.downloader.facebook", nextStarted().getDataString());

        // A one-element array lets the anonymous listener record the latest drawer state.
        int[] drawerState = {DrawerLayout.STATE_IDLE};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerState[0] = newState;
            }
        });
        nav.getMenu().performIdentifierAction(R.id.feedback, 0);
        // The drawer slides shut (the frames that move it are drawn on a device).
        assertEquals(DrawerLayout.STATE_SETTLING, drawerState[0]);
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, nextStarted()).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("Stories fail");
        ((Toolbar) feedback.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.submit, 0);
        // Submitting feedback starts an intent that wraps another in EXTRA_INTENT, and that inner
        // intent carries the typed text.
        Intent sent = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Stories fail", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(feedback.isFinishing());

        nav.getMenu().performIdentifierAction(R.id.share, 0);
        // The share item also wraps its intent, whose text is the store link built from the app's
        // package name.
        Intent shared = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shared.getStringExtra(Intent.EXTRA_TEXT));
        nav.getMenu().performIdentifierAction(R.id.rate, 0);
        idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("rate"));

        // Copies the guide config's defaults with ad_native_dialog_enabled set to true, before the
        // downloads tab is opened and its menu read.
        Map<String, Object> remote = new HashMap<>(DownloadGuideConfig.instance.getDefaultConfigs());
        remote.put("ad_native_dialog_enabled", true);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);
        ((ViewGroup) main.findViewById(R.id.bottom_view)).getChildAt(2).performClick();
        idle();
        Menu menu = ((Toolbar) main.getSupportFragmentManager().findFragmentByTag("download").requireView()
                .findViewById(R.id.toolbar)).getMenu();
        // The three menu items run in order, and each nextStarted call takes the intent started by
        // the item just before it.
        menu.performIdentifierAction(R.id.privacy_policy, 0);
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStarted().getComponent().getClassName());
        menu.performIdentifierAction(R.id.go_ig, 0);
        assertEquals("market://details?id=com.instagram.android", nextStarted().getDataString());
        menu.performIdentifierAction(R.id.ad_burst, 0);
        assertEquals(IGBurstDialogAdActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
