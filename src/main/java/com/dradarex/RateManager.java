/*
 * Decides whether to open the star-rating dialog for an activity, using counters and timestamps
 * kept in one SharedPreferences file and mirrored in static fields. The static initializer loads
 * the counters, stores the install time on first run and caches the install and ask-later times.
 * maybeShowRate then checks the download count and the last prompt before showing anything.
 * Callers report outcomes through recordRateShown, recordCancel and markRateClicked.
 */
package com.dradarex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.greenrobot.eventbus.EventBus;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

/**
 * Decides when to show the rating dialog: at least 3 days after install and after the
 * last "ask later", with at most 2 cancels.
 */
public final class RateManager {
    public static final RateManager instance = new RateManager();
    private static int rateCount;
    private static int cancelCount;
    /**
     * Holds the activity hash and download count from the last prompt. It lives only in memory, so
     * it starts as null in each process.
     */
    private static Pair<Integer, Integer> lastRatePrompt;
    private static Date installTime;
    private static Date askLaterTime;

    private RateManager() {

    }

    static {
          installTime = new Date();
          askLaterTime = new Date();

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sp = AppHolder.instance.getApplication()
                .getSharedPreferences("com.garlabex.sp_rate", 0);
        rateCount = sp.getInt("com.garlabex.sp.key.rate_count", 0);
        cancelCount = sp.getInt("com.garlabex.sp.key.rate_cancel_count", 0);

        // A stored install time of 0 means this is the first run. The package's first install time
        // is written then, and it is read back a few lines below.
        if (sp.getLong("com.garlabex.sp.key.rate_install_time", 0) == 0L) {
            SharedPreferences.Editor editor = sp.edit();
            Application application = AppHolder.instance.getApplication();
            Intrinsics.checkNotNullExpressionValue(editor, "editor");
            instance.saveInstallTime(application, editor);
            editor.apply();
        }

        // apply() updates the in-memory preferences at once, so this read already sees the value
        // just saved. An ask-later time that was never saved reads as 0, the epoch, which always
        // counts as more than 3 days ago.
        installTime = new Date(sp.getLong("com.garlabex.sp.key.rate_install_time", 0));
        askLaterTime = new Date(sp.getLong("com.garlabex.sp.key.rate_ask_later_time", 0));
    }

    /**
     * Reads the stored count, not the cancelCount field. Two or more cancels stop the time-based
     * prompt.
     */
    private final boolean isCancelLimitReached() {
        SharedPreferences sp = AppHolder.instance.getApplication()
                .getSharedPreferences("com.garlabex.sp_rate", 0);
        return sp.getInt("com.garlabex.sp.key.rate_cancel_count", 0) >= 2;
    }

    /**
     * Worked case: installed 5 days ago but asked later 2 days ago gives false.
     */
    private final boolean shouldShowRate() {
        boolean shouldShowRate = false;
        if (isCancelLimitReached()) {
            EventBus.getDefault().post(new RatePromptSkippedEvent());
        } else {
            long day3 = TimeUnit.DAYS.toMillis(3L);
            Date now = new Date();
            if (now.getTime() - installTime.getTime() >= day3 &&
                    now.getTime() - askLaterTime.getTime() >= day3) {
                shouldShowRate = true;
            }
        }
        return shouldShowRate;
    }

    private final boolean isRateClicked() {
        SharedPreferences sp = AppHolder.instance.getApplication()
                .getSharedPreferences("com.garlabex.sp_rate", 0);
        return sp.getBoolean("com.garlabex.sp.key.rate_clicked", false);
    }

    public final void markRateClicked() {
        AppHolder.instance.getApplication()
                .getSharedPreferences("com.garlabex.sp_rate", 0).edit()
                .putBoolean("com.garlabex.sp.key.rate_clicked", true).apply();
    }

    private final void recordAskLater() {
        AppHolder.instance.getApplication()
                .getSharedPreferences("com.garlabex.sp_rate", 0).edit()
                .putLong("com.garlabex.sp.key.rate_ask_later_time", System.currentTimeMillis()).apply();
    }

    /**
     * The in-memory count is incremented before it is saved. The ask-later time is stamped too, so
     * the 3-day wait starts again from each shown prompt.
     */
    public final void recordRateShown() {
        AppHolder.instance.getApplication()
                .getSharedPreferences("com.garlabex.sp_rate", 0).edit()
                .putInt("com.garlabex.sp.key.rate_count", ++rateCount).apply();
        recordAskLater();
    }

    public final void recordCancel() {
        AppHolder.instance.getApplication()
                .getSharedPreferences("com.garlabex.sp_rate", 0).edit()
                .putInt("com.garlabex.sp.key.rate_cancel_count", ++cancelCount).apply();
    }

    /**
     * Returns true, after posting a skip event, when the user already clicked rate, which tells
     * the caller to stop. Otherwise it records the prompt, shows the dialog and returns false. A
     * failing show is reported to Crashlytics instead of being thrown.
     */
    private final boolean showRateDialog(AppCompatActivity activity) {
        if (isRateClicked()) {
            EventBus.getDefault().post(new RatePromptSkippedEvent());
            return true;
        } else {
            lastRatePrompt = new Pair(activity.hashCode(), MediaDownloadManager.INSTANCE.getDownloadCount());
            try {
                new RateStarsDialogFragment().show(activity.getSupportFragmentManager(), "rate");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return false;
        }
    }

    // bit 2 of mask set means force was not given and defaults to false
    public static void maybeShowRateWithDefaults(RateManager manager, AppCompatActivity activity, boolean force,
                                                 int mask, Object unused) {
        // Only the 2 bit of mask is tested; the other bits and the last argument are ignored.
        manager.maybeShowRate(activity, (mask & 2) != 0 ? false : force);
    }

    public final void maybeShowRate(AppCompatActivity activity, boolean force) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // force skips every check, including an earlier rate click and the cancel limit, but still
        // records the prompt.
        if (force) {
            RateManager.lastRatePrompt = new Pair(activity.hashCode(), MediaDownloadManager.INSTANCE.getDownloadCount());
            try {
                new RateStarsDialogFragment().show(activity.getSupportFragmentManager(), "rate");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return;
        } else if (MediaDownloadManager.INSTANCE.getDownloadCount() <= 0) {
            return;
        }
        Pair prompt = RateManager.lastRatePrompt;
        // Values are cast through Number because Pair holds boxed integers. The prompt is skipped
        // for the same activity, or when no download has finished since the last prompt.
        if (prompt != null && ((Number)prompt.getFirst()).intValue() == activity.hashCode()) {
            return;
        } else {
            prompt = RateManager.lastRatePrompt;
            if(prompt != null && ((Number)prompt.getSecond()).intValue() == MediaDownloadManager.INSTANCE.getDownloadCount()) {
                return;
            }
        }

        // The first prompt comes after 1 download and the second after more than 2. For example,
        // rateCount 1 with 2 downloads shows nothing. rateCount grows only through
        // recordRateShown.
        if ((rateCount == 0 && MediaDownloadManager.INSTANCE.getDownloadCount() > 0)
                || (rateCount == 1 && MediaDownloadManager.INSTANCE.getDownloadCount() > 2)) {
            if (showRateDialog(activity)) {
                return;
            }
        }
        // This needs rateCount 2 or more, so it never overlaps the branch above. From the third
        // prompt on, the 3-day and cancel rules also apply.
        if (rateCount >= 2 && MediaDownloadManager.INSTANCE.getDownloadCount() > 2) {
            if (shouldShowRate()) {
                if (showRateDialog(activity)) {
                    return;
                }
            }
        }

    }

    // stores the app's first install time
    private final void saveInstallTime(Context context, SharedPreferences.Editor editor) {
        // The current time is the fallback if the package lookup fails.
        Date installDate = new Date();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            installDate = new Date(pInfo.firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // This writes through the caller's editor, which the caller applies again.
        editor.putLong("com.garlabex.sp.key.rate_install_time", installDate.getTime()).apply();
    }
}
