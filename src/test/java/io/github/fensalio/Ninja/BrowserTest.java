/*
 * Exercises the home activity's browser tab under Robolectric. The tests cover typing a URL,
 * bookmarking, the history and bookmark lists, settings summaries, export and import of bookmarks
 * and the whitelist, detection and download of a page's video, and the record lists' menu. Every
 * test first calls startHome, whose controller closeHome later runs down through pause, stop and
 * destroy before stopping the Site. Page loads are not real: the tests fire the web view client's
 * callbacks themselves, directly or through visit. After each UI step, idle runs the main looper
 * so the work the step posted has happened before the next assertion.
 */
package io.github.fensalio.Ninja;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.IntentHelper;
import com.app.Record;
import com.dradarex.DetectedResource;
import com.dradarex.FileUtils;
import com.dradarex.Navigator;
import com.dradarex.ResourceDetector;
import com.dradarex.SettingsFragment;
import com.garlabex.genera_history.ListScreens;
import com.garlabex.genera_parser.ui.ResourceDetectedSheet;
import com.garlabex.ig.home.MainActivity;
import com.garlabex.testing.Downloads;
import com.garlabex.testing.Site;
import com.garlabex.video.downloader.instagram.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.github.fensalio.Ninja.Activity.BrowserFragment;
import io.github.fensalio.Ninja.Activity.SettingActivity;
import io.github.fensalio.Ninja.View.NinjaWebView;

/** The browser tab of the started app. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * This URL is only typed into the omnibox and reported through client callbacks fired by hand;
     * the test that uses it never fetches it.
     */
    private static final String PAGE = "https://www.instagram.com/explore/";

    /**
     * The controller is kept so closeHome can drive the activity's lifecycle down after each test.
     */
    private ActivityController<MainActivity> home;
    private Site site;

    /** The launcher opens home; its activity is closed after the test so its subscribers go. */
    MainActivity startHome() {
        home = ListScreens.startHome();
        return home.get();
    }

    @Before
    public void startSite() throws Exception {
        site = Site.start();
    }

    @After
    public void closeHome() {
        // Destroying the activity comes before stopping the site, so nothing on the page side is
        // still live when the server goes away.
        home.pause().stop().destroy();
        site.stop();
    }

    /**
     * What a web view does with a page of the stand-in site: its client hears of the page and of
     * each resource the page names (its links and the media its script shows).
     */
    private static void visit(NinjaWebView tab, String url) throws Exception {
        // The client is the one the app installed on the tab, so these calls reach the app's own
        // page and resource handling.
        WebViewClient client = shadowOf(tab).getWebViewClient();
        client.onPageStarted(tab, url, null);
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher resources = Pattern.compile("(?:href|src)=\"([^\"]+)\"|\"(https://[^\"]+)\"").matcher(page);
        while (resources.find()) {
            String resource = resources.group(1) != null ? resources.group(1) : resources.group(2);
            client.onLoadResource(tab, new URL(new URL(url), resource).toString());
        }
        client.onPageFinished(tab, url);
        // The callbacks go out in a real load's order: started, then each resource in page order,
        // then finished; idle then runs whatever they posted.
        idle();
    }

    /** Taps the bottom bar's browser tab. */
    BrowserFragment openBrowser(MainActivity main) {
        ViewGroup bar = main.findViewById(R.id.bottom_view);
        // Child 1 of the bottom bar is taken as the browser tab.
        bar.getChildAt(1).performClick();
        idle();
        // This is null if no fragment tagged browser was added, which the first test asserts
        // against.
        return (BrowserFragment) main.getSupportFragmentManager().findFragmentByTag("browser");
    }

    /** Types the text into the omnibox and submits it; returns the tab it loads in. */
    NinjaWebView typeUrl(MainActivity main, String url) {
        TextView omnibox = main.findViewById(R.id.main_omnibox_input);
        omnibox.setText(url);
        // This acts as the keyboard's Go key, which triggers the omnibox's editor-action handling.
        omnibox.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
        ViewGroup content = main.findViewById(R.id.main_content);
        // The loaded tab is taken as the first child of main_content; anything else there fails
        // the cast.
        return (NinjaWebView) content.getChildAt(0);
    }

    static void idle() {
        // Robolectric's paused main looper holds posted tasks, such as fragment transactions and
        // click follow-ups, until they are idled through here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typedUrlLoadsAndIsBookmarkedListedAndSet() {
        MainActivity main = startHome();
        assertNotNull(openBrowser(main));
        NinjaWebView tab = typeUrl(main, PAGE);
        // The tab must have been asked to load exactly the typed URL, unchanged.
        assertEquals(PAGE, shadowOf(tab).getLastLoadedUrl());
        WebViewClient client = shadowOf(tab).getWebViewClient();
        // Only these two callbacks tell the app a page loaded; the history check below expects
        // PAGE after them.
        client.onPageStarted(tab, PAGE, null);
        client.onPageFinished(tab, PAGE);
        idle();

        Navigator navigator = new Navigator(main);
        View bookmark = main.findViewById(R.id.main_omnibox_bookmark);
        // The first click, made before the navigator is opened, bookmarks PAGE; the second removes
        // it; the third adds it back so the bookmark list below has it.
        bookmark.performClick();
        navigator.open(false);
        assertTrue(navigator.checkBookmark(PAGE));
        bookmark.performClick();
        assertFalse(navigator.checkBookmark(PAGE));
        bookmark.performClick();
        navigator.close();

        main.findViewById(R.id.switcher_bookmarks).performClick();
        idle();
        ListView list = main.findViewById(R.id.record_list);
        // Item 0 is PAGE because it is the only bookmark this test makes.
        assertEquals(PAGE, ((Record) list.getAdapter().getItem(0)).getUrl());
        main.findViewById(R.id.switcher_history).performClick();
        idle();
        ListView history = main.findViewById(R.id.record_list);
        assertEquals(PAGE, ((Record) history.getAdapter().getItem(0)).getUrl());

        main.findViewById(R.id.switcher_setting).performClick();
        // Robolectric records the settings intent without starting it, so the activity is built
        // from it by hand.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        // SettingsFragment is a framework fragment placed in android.R.id.content, so it is found
        // through getFragmentManager, not the support manager.
        SettingsFragment fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        // each list set away from its default shows the chosen entry as its summary
        int[] lists = {R.string.sp_anchor, R.string.sp_notification_priority, R.string.sp_volume};
        // With i % 2, the three lists get values 0, 1 and 0, so each summary must equal
        // entries[0], entries[1] and entries[0] in turn.
        for (int i = 0; i < lists.length; i++) {
            ListPreference choice = (ListPreference) fragment.findPreference(main.getString(lists[i]));
            choice.setValue(String.valueOf(i % 2));
            idle();
            assertEquals(choice.getEntries()[i % 2], choice.getSummary());
        }
    }

    /** Bookmarks and whitelist go out to files and come back in; what is there already stays once. */
    @Test
    public void settingsExportAndImport() throws Exception {
        MainActivity main = startHome();
        Navigator navigator = new Navigator(main);
        // Opening the navigator here lets the test seed a bookmark and a whitelist domain before
        // the settings screen exists.
        navigator.open(true);
        navigator.addBookmark(new Record("A", "https://a.test/", 1));
        navigator.addDomain("x.test");
        openBrowser(main);
        main.findViewById(R.id.switcher_setting).performClick();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        SettingsFragment fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        // AsyncTasks then run their work at once on the calling thread, so each export or import
        // has finished by the time click and idle return.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // Both files are written before the data changes, so the bookmark file holds only A.
        File bookmarks = exported(fragment, R.string.setting_title_export_bookmarks);
        File whitelist = exported(fragment, R.string.setting_title_export_whilelist);
        navigator.deleteBookmarkByUrl("https://a.test/");
        // Now only B is stored, so importing the file must add A back.
        navigator.addBookmark(new Record("B", "https://b.test/", 2));
        imported(fragment, R.string.setting_title_import_bookmarks, bookmarks);
        // The toast is the success text with the count appended: 1 for A on the first import, then
        // 0 on the second because A is already there, leaving 2 bookmarks.
        assertEquals(main.getString(R.string.toast_import_bookmarks_successful) + 1, ShadowToast.getTextOfLatestToast());
        imported(fragment, R.string.setting_title_import_bookmarks, bookmarks);
        assertEquals(main.getString(R.string.toast_import_bookmarks_successful) + 0, ShadowToast.getTextOfLatestToast());
        assertEquals(2, navigator.listBookmarks().size());
        assertTrue(navigator.checkBookmark("https://a.test/"));

        // The whitelist file is rewritten with x.test, which is already listed, and y.test, which
        // is new; the import must end with each once, in that order.
        Files.write(whitelist.toPath(), "x.test\ny.test\n".getBytes());
        imported(fragment, R.string.setting_title_import_whilelist, whitelist);
        assertEquals(Arrays.asList("x.test", "y.test"), navigator.listDomains());
        navigator.close();
        activity.finish();
        // After these changes, IntentHelper must report the records as changed.
        assertTrue(IntentHelper.isRecordsChanged());
    }

    private static void click(SettingsFragment fragment, int title) {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        // The click goes straight to onPreferenceTreeClick on the preference whose shown title
        // matches the resource's text.
        fragment.onPreferenceTreeClick(screen, byTitle(screen, fragment.getString(title)));
        idle();
    }

    /** The file named by the toast of a finished export. */
    private static File exported(SettingsFragment fragment, int title) {
        click(fragment, title);
        String toast = ShadowToast.getTextOfLatestToast();
        // The path is everything from the first slash to the end of the toast, so a toast such as
        // Exported to /data/b.txt gives /data/b.txt.
        File file = new File(toast.substring(toast.indexOf('/')));
        assertTrue(file.exists());
        return file;
    }

    /** Picks the file in the document picker the preference opens. */
    private static void imported(SettingsFragment fragment, int title, File file) {
        click(fragment, title);
        Activity activity = fragment.getActivity();
        // The import preference must have started a pick for a result with ACTION_GET_CONTENT.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picked file comes back as a file: URI with RESULT_OK, as a document picker would
        // return it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** The video a page shows is found with its size and downloads; a page without any finds nothing. */
    @Test
    public void mediaOfAPageAreFoundAndDownloaded() throws Exception {
        String post = site.add("p", "alice", "clip.mp4");
        // This registers 1,048,576 blocks, all free and available, for the root path, so StatFs
        // queries there report space.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        MainActivity main = startHome();
        Downloads.connect();
        BrowserFragment browser = openBrowser(main);
        NinjaWebView tab = typeUrl(main, post);
        visit(tab, post);
        // Detected resources are stored per page URL, so the list for the post is read under that
        // URL.
        List<DetectedResource> found = ResourceDetector.INSTANCE.getDetectedResources().get(post);
        // The size text arrives after detection, so the test pumps until the first entry has one,
        // for up to 20,000 ms.
        assertTrue(Downloads.pumpUntil(() -> found.get(0).getSizeText() != null, 20_000));
        assertEquals(1, found.size());
        assertEquals(Site.media("p", "clip.mp4"), found.get(0).getUrl());

        ImageView fab = main.findViewById(R.id.download_fab);
        // The button's tag is true while the current page has resources; the feed page below must
        // turn it false.
        assertEquals(true, fab.getTag());
        fab.performClick();
        idle();
        ResourceDetectedSheet sheet = (ResourceDetectedSheet) browser.getChildFragmentManager().findFragmentByTag("DetectedDrawer");
        RecyclerView list = sheet.requireView().findViewById(R.id.resource_list);
        // The RecyclerView makes no rows until it is measured and laid out, and nothing does that
        // here, so it is sized to 480 by 800 px by hand; otherwise getChildAt(0) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals(FileUtils.formatFileSize(Site.bytes("clip.mp4").length),
                ((TextView) row.findViewById(R.id.size)).getText().toString());
        // The path the download will write is read from the resource before the download starts.
        File file = new File(found.get(0).getPath());
        ((CheckBox) row.findViewById(R.id.checkbox)).setChecked(true);
        sheet.requireView().findViewById(R.id.download).performClick();
        // The wait ends once the file reaches the clip's full length; only then are the bytes
        // compared.
        assertTrue(Downloads.pumpUntil(() -> file.length() == Site.bytes("clip.mp4").length, 20_000));
        assertArrayEquals(Site.bytes("clip.mp4"), Files.readAllBytes(file.toPath()));

        String feed = "https://www.instagram.com/";
        visit(typeUrl(main, feed), feed);
        assertEquals(false, fab.getTag());
        fab.performClick();
        idle();
        // On a page with nothing found, the button opens the fragment tagged NoResource instead of
        // the list.
        assertNotNull(browser.getChildFragmentManager().findFragmentByTag("NoResource"));
    }

    /** Bookmarks listed by title, history newest first; the list's menu deletes and renames. */
    @Test
    public void recordListsOrderDeleteAndRename() {
        MainActivity main = startHome();
        Navigator navigator = new Navigator(main);
        navigator.open(true);
        navigator.addBookmark(new Record("Zeta", "https://z.test/", 1));
        navigator.addBookmark(new Record("Beta", "https://b.test/", 2));
        navigator.addBookmark(new Record("Gamma", "https://g.test/", 3));
        // The third Record argument orders the history: added as 10, 30, 20, the list must show
        // 30, 20, 10.
        navigator.addHistory(new Record("one", "https://1.test/", 10));
        navigator.addHistory(new Record("three", "https://3.test/", 30));
        navigator.addHistory(new Record("two", "https://2.test/", 20));
        openBrowser(main);

        main.findViewById(R.id.switcher_history).performClick();
        idle();
        ListView list = main.findViewById(R.id.record_list);
        assertEquals("three two one", titles(list));
        // A long press on position 1, the record two, opens the record menu; no row view is
        // needed, so null is passed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        // Menu labels are read from the same string array the menu uses, so the test does not
        // hard-code their text; entry 4 must remove two from the list and from storage.
        menuItem(main.getResources().getStringArray(R.array.list_menu)[4]);
        assertEquals("three one", titles(list));
        assertEquals(2, navigator.listHistory().size());

        main.findViewById(R.id.switcher_bookmarks).performClick();
        idle();
        list = main.findViewById(R.id.record_list);
        // Bookmarks were added in the order Zeta, Beta, Gamma, but the list must show them by
        // title.
        assertEquals("Beta Gamma Zeta", titles(list));
        // Position 0 is Beta, which entry 3 of the menu renames through a dialog with an edit
        // field.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        menuItem(main.getResources().getStringArray(R.array.list_menu)[3]);
        TextView edit = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit);
        edit.setText("Alpha");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The assertion expects Beta's record, the second one added, at index 1 of the navigator's
        // list, not at its position in the title-sorted screen.
        assertEquals("Alpha", navigator.listBookmarks().get(1).getTitle());
        navigator.close();
    }

    private static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Titles are joined with single spaces and no leading space, so three records give
            // three two one, and an empty adapter gives an empty string.
            titles.append(i == 0 ? "" : " ").append(((Record) list.getAdapter().getItem(i)).getTitle());
        }
        return titles.toString();
    }

    /** Picks the item of the record menu that is shown. */
    private static void menuItem(String item) {
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (item.equals(menu.getAdapter().getItem(i))) {
                // The item is clicked by position with no view, as the adapter has no rendered
                // rows here.
                menu.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // If no menu entry has the label, the error names it.
        throw new AssertionError(item);
    }

    private static Preference byTitle(PreferenceScreen screen, String title) {
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            // getTitle gives a CharSequence, hence contentEquals; the first preference whose title
            // matches is returned.
            if (title.contentEquals(screen.getPreference(i).getTitle())) {
                return screen.getPreference(i);
            }
        }
        throw new AssertionError(title);
    }
}
