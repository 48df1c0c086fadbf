/*
 * Shows SettingsFragment full-screen and handles what the screens it starts send back. A file
 * picked for request 256 or 259 is first copied into the cache, then imported by a background
 * task, as bookmarks or as whitelist entries. A confirmed clear (260) marks the browser records as
 * changed. On finish, the fragment's change and restart flags become IntentHelper flags for the
 * browser.
 */
package io.github.fensalio.Ninja.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.app.IntentHelper;
import com.dradarex.ImportBookmarksTask;
import com.dradarex.ImportWhitelistTask;
import com.dradarex.SettingsFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hosts the browser settings and takes the results of the screens they start: the files picked
 * for import (256 bookmarks, 259 whitelist) and the clear screen (260).
 */
public class SettingActivity extends AppCompatActivity {
    private SettingsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a recreation the framework fragment manager has already restored the fragment, so it
        // is looked up rather than replaced, and the field points at the live one.
        if (savedInstanceState == null) {
            fragment = new SettingsFragment();
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        } else {
            fragment = (SettingsFragment) getFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled or failed result is ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 256 || requestCode == 259) {
            // The copy lets the import tasks read a plain file instead of the picked content URI.
            File file = copyPickedFile(data);
            if (file == null) {
                return;
            }
            if (requestCode == 256) {
                // The bookmark import gets the fragment; the whitelist import gets this activity.
                new ImportBookmarksTask(fragment, file).execute();
            } else {
                new ImportWhitelistTask(this, file).execute();
            }
        } else if (requestCode == 260) {
            IntentHelper.setRecordsChanged(true);
        }
    }

    /** Hands the browser what changed here when the screen closes. */
    @Override
    public void finish() {
        if (fragment != null && fragment.isSettingsChanged()) {
            IntentHelper.setSettingsChanged(true);
        }
        // A setting that needs a restart is passed on as changed records, the same flag that a
        // clear sets.
        if (fragment != null && fragment.isRestartRequired()) {
            IntentHelper.setRecordsChanged(true);
        }
        super.finish();
    }

    /** The picked document copied to a file of the app's cache, or null when it can't be read. */
    private File copyPickedFile(Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        // Every import writes to the same cache file, replacing the previous copy.
        File file = new File(getCacheDir(), "import.txt");
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
