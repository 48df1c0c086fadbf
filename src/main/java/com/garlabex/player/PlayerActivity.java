/*
 * Full-screen video player screen that reads a path, list position, uri, title and source from the
 * launching intent and plays the uri in a VideoView. It shows save, share and delete actions
 * according to those extras. View lookups go through a per-activity cache. A confirmed delete
 * removes the file and finishes with the position and path as an OK result. The activity registers
 * with the default EventBus in onCreate and unregisters in onDestroy; in between it reacts to
 * controller-visibility and ad-removal events and posts pause and exit events.
 */
package com.garlabex.player;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import cn.jzvd.Jzvd;
import cn.jzvd.JZUtils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.garlabex.genera_base.base.BaseActivity;
import com.dradarex.Ids;
import com.dradarex.Layouts;
import com.dradarex.ShareHelper;
import com.dradarex.Strings;
import com.dradarex.AppHolder;
import com.dradarex.PlayerExitEvent;
import com.dradarex.StatusBar;
import com.dradarex.ViewAnimator;
import com.dradarex.AppSettings;
import com.dradarex.ViewerPausedEvent;
import com.dradarex.ControllerShowEvent;
import com.dradarex.AdRemovedEvent;
import com.dradarex.Logger2;
import com.dradarex.DimenUtil;
import androidx.appcompat.app.AlertDialog;
import com.dradarex.FileUtils;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class PlayerActivity extends BaseActivity {
    private File videoFile;
    private String videoPath;
    private String videoTitle;
    private String videoUri;
    /**
     * Lazily created map from view id to looked-up view; see findCachedView.
     */
    private HashMap viewCache;
    /**
     * -1 means the player was not opened from a list. This value decides whether delete is shown,
     * whether the menu stays, and whether an exit event is posted.
     */
    private int listPosition = -1;
    /**
     * Time of the last back press that showed the quit toast while the player was locked; the next
     * press is compared against it.
     */
    private long lastBackPressTime = 0;

    /**
     * These static accessors let the anonymous listeners below reach private members.
     */
    public static final void access$finishWithResult(PlayerActivity playerActivity) {
        playerActivity.finishWithResult();
    }

    public static final File access$getVideoFile$p(PlayerActivity playerActivity) {
        return playerActivity.videoFile;
    }

    public static final String access$getVideoPath$p(PlayerActivity playerActivity) {
        return playerActivity.videoPath;
    }

    /**
     * Asks for confirmation first. Nope only dismisses, while Delete calls finishWithResult, which
     * deletes the file and ends the activity, and then shows a toast.
     */
    private final View.OnClickListener createDeleteClickListener() {
        return new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PlayerActivity playerActivity = PlayerActivity.this;
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(playerActivity);
                dialogBuilder.setMessage("Sure to Delete this Video?");
                dialogBuilder.setNegativeButton("Nope", DismissDialogListener.INSTANCE);
                dialogBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        PlayerActivity.access$finishWithResult(PlayerActivity.this);
                        Toast.makeText(PlayerActivity.this, "Video Deleted", Toast.LENGTH_SHORT).show();
                    }
                });
                dialogBuilder.create().show();
            }
        };
    }

    /**
     * Copies the given file into a fixed folder under external storage, keeping its name, then
     * broadcasts a media-scan intent for the copy so media scanners pick it up. Any exception
     * inside, including the one thrown for a null file, is caught and logged instead of escaping
     * the click.
     */
    private final View.OnClickListener createSaveClickListener(final File file) {
        return new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    // The path ends with a slash so the file name can be appended directly; for
                    // example, a file named a.mp4 lands at this folder plus a.mp4.
                    String dirPath = new StringBuffer().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/Downloader_ExampleApp/WhatsAppStatus/").toString();
                    Intrinsics.checkExpressionValueIsNotNull(dirPath, "StringBuffer().append(En\u2026tsAppStatus/\").toString()");
                    if (file != null) {
                        File file2 = new File(new StringBuffer().append(dirPath).append(file.getName()).toString());
                        FileUtils.copyFile(file, file2);
                        Toast.makeText(PlayerActivity.this, "This File is saved in /sdcard/Downloader_ExampleApp/WhatsAppStatus", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File file3 = new File(new StringBuffer().append(dirPath).append(file.getName()).toString());
                        intent.setData(Uri.fromFile(file3));
                        PlayerActivity.this.sendBroadcast(intent);
                        return;
                    }
                    Intrinsics.throwNpe();
                    throw null;
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2.log("GridView", new StringBuffer().append("onClick: Error: ").append(e.getMessage()).toString());
                }
            }
        };
    }

    /**
     * Shares videoPath through ShareHelper with the application context; onCreate hides this
     * button unless the uri starts with file.
     */
    private final View.OnClickListener createShareClickListener() {
        return new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String str = PlayerActivity.access$getVideoPath$p(PlayerActivity.this);
                if (str != null) {
                    ShareHelper.share(AppHolder.instance.getApplication(), str);
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            }
        };
    }

    private final void initViews() {
    }

    /**
     * Checks the cache first and falls back to findViewById, storing the result. A null result is
     * stored too, but because get then returns null, the next call searches again. For example,
     * the first call for Ids.menu searches the hierarchy, and later calls return the stored view.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View findViewById = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return view;
    }

    /**
     * Deletes the video file if it exists, then sets RESULT_OK with the list position and path so
     * the caller can tell which entry went away, and finishes.
     */
    private final void finishWithResult() {
        Intent intent = new Intent();
        File file = this.videoFile;
        if (file != null && file.exists()) {
            File file2 = this.videoFile;
            if (file2 != null) {
                file2.delete();
            }
        }
        intent.putExtra("com.garlabex.extra.position", this.listPosition);
        intent.putExtra("com.garlabex.extra.path", this.videoPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean isBackPressAllowed() {
        if (((VideoView) findCachedView(Ids.mvp_video_view)).getPauseAdShown()) {
            ((VideoView) findCachedView(Ids.mvp_video_view)).hidePauseAd();
            return false;
        } else if (!((VideoView) findCachedView(Ids.mvp_video_view)).getLock()) {
            return true;
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - this.lastBackPressTime < 2000) {
                return true;
            }
            Toast.makeText(this, Strings.toast_double_taps_quit, Toast.LENGTH_SHORT).show();
            this.lastBackPressTime = currentTimeMillis;
            return false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onControllerShow(ControllerShowEvent controllerShowEvent) {
        Intrinsics.checkParameterIsNotNull(controllerShowEvent, "event");
        // Pads the menu's bottom by 100 dp while the controller is showing and removes the padding
        // when it hides.
        if (controllerShowEvent.isShowing()) {
            ((FloatingActionMenu) findCachedView(Ids.menu)).setPadding(0, 0, 0, DimenUtil.dp(100.0f));
        } else {
            ((FloatingActionMenu) findCachedView(Ids.menu)).setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);
            // Pairs with the unregister in onDestroy; without this, the two subscriber methods
            // would never be called.
            EventBus.getDefault().register(this);
            setContentView(Layouts.activity_player);
            // Switches the status bar to full-screen mode through its builder before the views are
            // configured.
            StatusBar.Builder builder = StatusBar.Companion.builder();
            builder.setFullScreen(true);
            builder.with(this).init();
            getIntent().getBooleanExtra("TRANSITION", false);
            Intent intent = getIntent();
            Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
            Bundle extras = intent.getExtras();
            // The launching intent must carry extras; without them, a NullPointerException is
            // thrown and propagates through the catch below.
            if (extras == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            this.videoPath = extras.getString("com.garlabex.extra.path");
            this.listPosition = extras.getInt("com.garlabex.extra.position", -1);
            Uri uri = (Uri) extras.getParcelable("com.garlabex.extra.uri");
            // The uri is URL-decoded as UTF-8 and becomes an empty string when absent, so videoUri
            // is never null after this line.
            this.videoUri = uri != null ? URLDecoder.decode(uri.toString(), "utf-8") : "";
            this.videoTitle = extras.getString("com.garlabex.extra.title");
            initViews();
            // Any source other than whatsapp, including a missing one, hides the save button and
            // the whole menu.
            if (!Intrinsics.areEqual("whatsapp", extras.getString("com.garlabex.extra.from"))) {
                FloatingActionButton floatingActionButton = (FloatingActionButton) findCachedView(Ids.save);
                Intrinsics.checkExpressionValueIsNotNull(floatingActionButton, "save");
                floatingActionButton.setVisibility(View.GONE);
                ViewAnimator.hide((FloatingActionMenu) findCachedView(Ids.menu));
            }
            // An empty or null path leaves videoFile null. That hides the menu when there is also
            // no list position, and it hides the toolbar share button at the end.
            if (!TextUtils.isEmpty(this.videoPath)) {
                this.videoFile = new File(this.videoPath);
            }
            if (this.videoFile == null && this.listPosition == -1) {
                FloatingActionMenu floatingActionMenu = (FloatingActionMenu) findCachedView(Ids.menu);
                Intrinsics.checkExpressionValueIsNotNull(floatingActionMenu, "menu");
                floatingActionMenu.setVisibility(View.GONE);
            }
            String str = this.videoUri;
            // Share is hidden unless the decoded uri starts with file; an absent uri became an
            // empty string above, so it hides share too.
            if (str != null && !str.startsWith("file")) {
                FloatingActionButton floatingActionButton2 = (FloatingActionButton) findCachedView(Ids.share);
                Intrinsics.checkExpressionValueIsNotNull(floatingActionButton2, "share");
                floatingActionButton2.setVisibility(View.GONE);
            }
            // Delete is offered only to players opened with a list position, which
            // finishWithResult reports back.
            if (this.listPosition != -1) {
                FloatingActionButton floatingActionButton3 = (FloatingActionButton) findCachedView(Ids.del);
                Intrinsics.checkExpressionValueIsNotNull(floatingActionButton3, "del");
                floatingActionButton3.setVisibility(View.VISIBLE);
            } else {
                FloatingActionButton floatingActionButton4 = (FloatingActionButton) findCachedView(Ids.del);
                Intrinsics.checkExpressionValueIsNotNull(floatingActionButton4, "del");
                floatingActionButton4.setVisibility(View.GONE);
            }
            ((FloatingActionButton) findCachedView(Ids.save)).setOnClickListener(createSaveClickListener(this.videoFile));
            ((FloatingActionButton) findCachedView(Ids.share)).setOnClickListener(createShareClickListener());
            ((FloatingActionButton) findCachedView(Ids.del)).setOnClickListener(createDeleteClickListener());
            // Forces the player's full-screen orientation before playback starts.
            JZUtils.setRequestedOrientation(this, Jzvd.FULLSCREEN_ORIENTATION);
            VideoView videoView = (VideoView) findCachedView(Ids.mvp_video_view);
            String str2 = this.videoUri;
            if (str2 == null) {
                str2 = "";
            }
            // A missing title falls back to an empty string for playVideo.
            String str3 = this.videoTitle;
            if (str3 == null) {
                str3 = "";
            }
            videoView.playVideo(str2, str3, Jzvd.SCREEN_WINDOW_FULLSCREEN);
            ((AppCompatImageView) findCachedView(Ids.player_video_share)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Shares the absolute path of videoFile, using this activity as context rather
                    // than the application context used by the menu share.
                    File file = PlayerActivity.access$getVideoFile$p(PlayerActivity.this);
                    if (file != null) {
                        String absolutePath = file.getAbsolutePath();
                        Intrinsics.checkExpressionValueIsNotNull(absolutePath, "file!!.absolutePath");
                        ShareHelper.share(PlayerActivity.this, absolutePath);
                        return;
                    }
                    Intrinsics.throwNpe();
                    throw null;
                }
            });
            // A uri without a file path leaves the toolbar share nothing to share.
            if (this.videoFile == null) {
                ViewAnimator.hide(findCachedView(Ids.player_video_share));
            }
        } catch (Throwable undeclared$) {
            // Rethrows any failure from the steps above unchanged, checked exceptions included.
            throw rethrow$(undeclared$);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Only a player opened without a list position posts PlayerExitEvent.
        if (this.listPosition < 0) {
            EventBus.getDefault().post(new PlayerExitEvent());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback through the video view, then posts ViewerPausedEvent carrying the list
        // position, which is -1 when the player was not opened from a list.
        VideoView videoView = (VideoView) findCachedView(Ids.mvp_video_view);
        if (videoView != null) {
            videoView.onHostPause();
        }
        EventBus.getDefault().post(new ViewerPausedEvent(this.listPosition));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onRemoveAd(AdRemovedEvent adRemovedEvent) {
        Intrinsics.checkParameterIsNotNull(adRemovedEvent, "event");
        // The pause ad is hidden only when the removed ad unit is the player's native one.
        if (Intrinsics.areEqual(AppSettings.getPlayerNativeAdId(), adRemovedEvent.getAdId())) {
            VideoView videoView = (VideoView) findCachedView(Ids.mvp_video_view);
            if (videoView != null) {
                videoView.hidePauseAd();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the video view, matching the pause in onPause.
        VideoView videoView = (VideoView) findCachedView(Ids.mvp_video_view);
        if (videoView != null) {
            videoView.onHostResume();
        }
    }

    // Rethrows checked exceptions (such as from URLDecoder) without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
