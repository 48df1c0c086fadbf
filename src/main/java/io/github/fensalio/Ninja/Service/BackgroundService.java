package io.github.fensalio.Ninja.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the browser's process alive while its tabs are in the background; the browser stops it
 * whenever it is shown or paused.
 */
public class BackgroundService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
