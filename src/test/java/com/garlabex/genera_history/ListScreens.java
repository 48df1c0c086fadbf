package com.garlabex.genera_history;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.drakeet.multitype.MultiTypeAdapter;
import com.garlabex.ig.home.LauncherActivity;
import com.garlabex.ig.home.MainActivity;
import com.garlabex.ig.home.widget.BottomBarItem;
import com.garlabex.testing.Downloads;
import com.garlabex.video.downloader.instagram.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.function.Predicate;

/** What the lists' tests do on the app's screens: start it, give it a link, switch tabs, find rows, use menus. */
public final class ListScreens {
    private ListScreens() {
    }

    static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    /** Starts the app as the launcher does; the home screen. */
    public static ActivityController<MainActivity> startHome() {
        Downloads.freeEventBus();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Intent home = shadowOf(app()).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, home).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Gives the link in the home tab's box and taps its button, which queues the link and opens home on the
     * downloading tab. That intent goes to the context ARouter was given (the first test's app in the JVM),
     * so it is dropped here and the tab tapped.
     */
    static void paste(ActivityController<MainActivity> main, String link) {
        tab(main.get(), "tutorial");
        ((EditText) main.get().findViewById(R.id.parse_url_et)).setText(link);
        main.get().findViewById(R.id.download_url).performClick();
        shadowOf(app()).getNextStartedActivity();
        tab(main.get(), "download");
    }

    /** Taps the bottom bar's item of the tab. */
    public static void tab(MainActivity main, String tag) {
        ViewGroup bar = main.findViewById(R.id.bottom_view);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (tag.equals(((BottomBarItem) bar.getChildAt(i).getTag()).getTag())) {
                bar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the "download" or "history" tab. */
    public static RecyclerView list(MainActivity main, String tag) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.requireView().findViewById(R.id.medias);
    }

    /** The items the list shows. */
    public static List<?> items(RecyclerView list) {
        return ((MultiTypeAdapter) list.getAdapter()).getItems();
    }

    /** The row showing the first item that matches, or null. */
    public static View row(RecyclerView list, Predicate<Object> item) {
        List<?> items = items(list);
        for (int i = 0; i < items.size(); i++) {
            if (item.test(items.get(i))) {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                return holder == null ? null : holder.itemView;
            }
        }
        return null;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the row's menu and taps its item of that title; the titles the menu offered. */
    static String menu(View row, String title) {
        row.findViewById(R.id.more).performClick();
        Downloads.pumpFor(100);
        ListView items = find(shadowOf(app()).getLatestPopupWindow().getContentView(), ListView.class);
        assertNotNull(items);
        StringBuilder titles = new StringBuilder();
        int position = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            CharSequence itemTitle = ((MenuItem) items.getAdapter().getItem(i)).getTitle();
            titles.append(titles.length() == 0 ? "" : "|").append(itemTitle);
            position = title.contentEquals(itemTitle) ? i : position;
        }
        if (position >= 0) {
            items.performItemClick(null, position, 0);
        }
        Downloads.pumpFor(100);
        return titles.toString();
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
