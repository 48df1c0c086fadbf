/*
 * Posts a low-importance, auto-cancelling notification naming the finished file, creating its
 * channel first on Android O and later, where a notification needs one.
 */
package com.dradarex;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.io.File;

/** The notification that a media file has finished downloading, one per file. */
public final class DownloadNotifier {
    private static final String CHANNEL_ID = "download_completed";

    private DownloadNotifier() {
    }

    public static void show(Context context, String path) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with this id leaves that channel in place, so
            // this runs on every show.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.download_completed), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_download_done)
                .setContentTitle(context.getString(R.string.download_completed))
                .setContentText(new File(path).getName())
                .setAutoCancel(true);
        // The id comes from the path, so a second notice for the same path replaces the first.
        manager.notify(path.hashCode(), builder.build());
    }
}
