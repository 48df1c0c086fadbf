package com.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * State the browser hands between its screens, and its share intent.
 */
public final class IntentHelper {
    private static boolean serviceRunning = false;
    private static boolean recordsChanged = false;
    private static boolean settingsChanged = false;
    private static Context context = null;

    private IntentHelper() {
    }

    public static void setServiceRunning(boolean running) {
        serviceRunning = running;
    }

    public static void setContext(Context value) {
        context = value;
    }

    public static boolean isRecordsChanged() {
        return recordsChanged;
    }

    public static void setRecordsChanged(boolean changed) {
        recordsChanged = changed;
    }

    public static boolean isSettingsChanged() {
        return settingsChanged;
    }

    public static void setSettingsChanged(boolean changed) {
        settingsChanged = changed;
    }

    /** Offers the page's title and URL to the apps that take plain text. */
    public static void share(Activity activity, String title, String url) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
