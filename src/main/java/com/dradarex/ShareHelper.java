package com.dradarex;

import android.content.Context;
import android.content.Intent;

import java.io.File;

/** Hands a downloaded file to other apps: any app the user picks, or the two sites' own apps to repost it. */
public final class ShareHelper {

    private ShareHelper() {
    }

    public static void share(Context context, String path) {
        send(context, path, null);
    }

    public static void repostOnFb(Context context, String path) {
        send(context, path, "com.facebook.katana");
    }

    public static void repostOnIg(Context context, String path) {
        send(context, path, "com.instagram.android");
    }

    /** Sends the file to the app of packageName, or through the chooser when it is null. */
    private static void send(Context context, String path, String packageName) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(FileUtils.getMimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUri(context, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (packageName != null) {
            intent.setPackage(packageName);
        } else {
            intent = Intent.createChooser(intent, context.getString(R.string.share_title));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
