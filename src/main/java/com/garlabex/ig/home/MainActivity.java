/*
 * Runs the home screen: a bottom bar of four tabs whose fragments are created on first use and
 * kept by tag, a settings drawer, and the handling of bus events. onCreate builds the bar,
 * registers for EventBus events and the story-failure handler, then picks a first tab from the
 * launch intent; onDestroy undoes both registrations. Failed link parses arrive as a
 * ParseFailedEvent, either from the bus or from storyFailureHandler. onParseFailed then either
 * asks for a login over the matching parsing row, or sends the link to the browser tab through
 * visitedUrl, which createTab hands to a new BrowserFragment.
 */
package com.garlabex.ig.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dradarex.CloseDrawerEvent;
import com.dradarex.DownloadTask;
import com.dradarex.DownloadingCountEvent;
import com.dradarex.HowToUseEvent;
import com.dradarex.InstagramStoryTask;
import com.dradarex.MediaUrlParser;
import com.dradarex.MessageRouter;
import com.dradarex.ParseFailedEvent;
import com.dradarex.RateManager;
import com.dradarex.ResourceDownloader;
import com.garlabex.genera_base.base.BaseActivity;
import com.garlabex.genera_history.DownloadFragment;
import com.garlabex.genera_history.HistoryFragment;
import com.garlabex.genera_tutorial.ui.DrawerSettingFragment;
import com.garlabex.genera_tutorial.ui.TutorialFragment;
import com.garlabex.ig.home.widget.BottomBarItem;
import com.garlabex.ig.home.widget.BottomView;
import com.garlabex.ig.home.widget.ItemList;
import com.garlabex.video.downloader.instagram.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

import io.github.fensalio.Ninja.Activity.BrowserFragment;

/**
 * The home screen: the tabs switched by the bottom bar, and the settings drawer.
 */
@Route(path = "/home/main")
public final class MainActivity extends BaseActivity implements BottomView.OnItemClickListener {
    private static final String TAB_TUTORIAL = "tutorial";
    private static final String TAB_BROWSER = "browser";
    private static final String TAB_DOWNLOAD = "download";
    private static final String TAB_HISTORY = "history";

    /**
     * Tab fragments by bar tag. An entry is added when a tab is first selected, or when it is
     * found again in the fragment manager after a recreation.
     */
    private final Map<String, Fragment> tabs = new HashMap<>();
    /**
     * The tab now shown, or null until the first selection; handleIntent uses null to know that no
     * tab has been picked yet.
     */
    private Fragment currentTab;
    /** A link to open in the browser tab when that tab is created for it. */
    private String visitedUrl;
    private DrawerLayout drawerLayout;
    private BottomView bottomView;
    /** A story parse that fails tells this screen through the message router: it needs a login. */
    private final Handler storyFailureHandler = new Handler(Looper.getMainLooper(), msg -> {
        // msg.obj must be the ResourceDownloader of the failed parse. The event is marked as
        // needing a login and carries the site name that onParseFailed checks, so it leads to the
        // login dialog rather than the browser.
        EventBus.getDefault().post(new ParseFailedEvent(((ResourceDownloader) msg.obj).getUrlWithoutScheme(), true, "Instagram"));
        return true;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        bottomView = findViewById(R.id.bottom_view);
        // Only on a fresh start: after a recreation the fragment manager restores the drawer
        // fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            replaceFragment(R.id.drawer_container, new DrawerSettingFragment(), "drawer", null);
        }
        // The order of the adds sets the order of the bar; each item's tag is also the fragment
        // tag that onItemSelected looks up.
        ItemList<BottomBarItem> items = new ItemList<>();
        items.add(createItem(TAB_TUTORIAL, R.string.tab_tutorial, R.drawable.ic_tab_tutorial));
        items.add(createItem(TAB_BROWSER, R.string.tab_browser, R.drawable.ic_tab_browser));
        items.add(createItem(TAB_DOWNLOAD, R.string.tab_download, R.drawable.ic_tab_download));
        items.add(createItem(TAB_HISTORY, R.string.tab_history, R.drawable.ic_tab_history));
        bottomView.setItems(items);
        bottomView.setOnItemClickListener(this);
        EventBus.getDefault().register(this);
        // Failures of story parses are routed to this screen's handler, keyed by the story task
        // class's hash code.
        MessageRouter.instance.getHandlers().put(InstagramStoryTask.class.hashCode(), storyFailureHandler);
        // Runs last, after the bar has its items and this screen as its listener.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls see the newest intent rather than the one that
        // started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Undoes the registration made in onCreate, using the same key and handler.
        MessageRouter.instance.getHandlers().remove(InstagramStoryTask.class.hashCode(), storyFailureHandler);
        super.onDestroy();
    }

    private BottomBarItem createItem(String tag, int label, int icon) {
        BottomBarItem item = new BottomBarItem();
        item.setLabel(getString(label));
        item.setTag(tag);
        item.setIconResId(icon);
        return item;
    }

    /**
     * A queued link shows the list where its job appears; show_rate asks for a rating when the
     * rules allow it.
     */
    private void handleIntent(Intent intent) {
        if (intent.getStringExtra("com.garlabex.extra.url") != null) {
            bottomView.setSelectedItemView(TAB_DOWNLOAD);
        } else if (currentTab == null) {
            bottomView.setSelectedItemView(TAB_TUTORIAL);
        }
        if (intent.getBooleanExtra("com.garlabex.extra.show_rate", false)) {
            RateManager.instance.maybeShowRate(this, false);
        }
    }

    @Override
    public void onItemSelected(String tag, View currTabView, int position) {
        Fragment tab = tabs.get(tag);
        if (tab == null) {
            // After a recreation the fragment manager has restored the tab.
            tab = findFragmentByTag(tag);
        }
        // Neither kept nor restored: the tab is created and added under its tag, and currentTab is
        // passed along with it (null on the first selection).
        if (tab == null) {
            tab = createTab(tag);
            replaceFragment(R.id.main_container, tab, tag, currentTab);
        } else if (tab != currentTab) {
            switchFragment(tab, currentTab);
        }
        // Recording a restored tab here lets later selections skip the fragment-manager lookup.
        tabs.put(tag, tab);
        currentTab = tab;
    }

    private Fragment createTab(String tag) {
        switch (tag) {
            case TAB_BROWSER:
                BrowserFragment browser = new BrowserFragment();
                Bundle args = new Bundle();
                // visitedUrl is null unless onParseFailed has just set it.
                args.putString("com.garlabex.extra.visited_url", visitedUrl);
                browser.setArguments(args);
                return browser;
            case TAB_DOWNLOAD:
                return new DownloadFragment();
            case TAB_HISTORY:
                return new HistoryFragment();
            // TAB_TUTORIAL and any unknown tag both get the tutorial.
            default:
                return new TutorialFragment();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHowToUse(HowToUseEvent event) {
        bottomView.setSelectedItemView(TAB_TUTORIAL);
    }

    /** The downloads tab shows how many files are still downloading. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadingCount(DownloadingCountEvent event) {
        // A count of zero or below hides the badge instead of showing 0.
        if (event.getCount() > 0) {
            bottomView.showBadge(TAB_DOWNLOAD, event.getCount());
        } else {
            bottomView.hideBadge(TAB_DOWNLOAD);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseDrawer(CloseDrawerEvent event) {
        drawerLayout.closeDrawer(GravityCompat.START, event.getAnimate());
    }

    /**
     * A site-I parse that needs a login asks for it with the parsing row; any other failed link is
     * visited in the browser tab, where a site-F login leaves the cookies its parser sends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParseFailed(ParseFailedEvent event) {
        // Any failure that needs no login, or that comes from another site, goes to the browser.
        if (!event.isLoginRequired() || !"Instagram".equals(event.getSiteName())) {
            // createTab reads visitedUrl, so the link reaches the browser only if this selection
            // creates the browser tab. The field is cleared right away so that a later creation
            // opens without it.
            visitedUrl = event.getUrl();
            bottomView.setSelectedItemView(TAB_BROWSER);
            visitedUrl = null;
            return;
        }
        DownloadTask task = findParsingEntity(event.getUrl());
        // No dialog is shown without a matching row, and none while one tagged need_login is
        // already present, so repeated failures give a single dialog.
        if (task != null && findFragmentByTag("need_login") == null) {
            Bundle args = new Bundle();
            args.putParcelable("com.garlabex.extra.parsing_entity", task);
            NeedLoginDialogFragment dialog = new NeedLoginDialogFragment();
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "need_login");
        }
    }

    /** The event names the link from its scheme on, the row holds it as it was given. */
    private DownloadTask findParsingEntity(String url) {
        SparseArray<DownloadTask> entities = MediaUrlParser.INSTANCE.getEntitiesById();
        // A null url ends the loop at once and gives null; otherwise the first matching row in the
        // array's key order wins.
        for (int i = 0; url != null && i < entities.size(); i++) {
            DownloadTask task = entities.valueAt(i);
            // A row that holds the link with its scheme still ends with the event's scheme-less
            // form of the same link, so endsWith matches it.
            if (task.getSourceUrl() != null && task.getSourceUrl().endsWith(url)) {
                return task;
            }
        }
        return null;
    }
}
