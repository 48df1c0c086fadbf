package com.dradarex;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Where resources found in the browser are saved.
 */
public final class FileDirs {
    /** Paths already given to detected resources, so no two get the same one. */
    public static final Set<String> recordedPaths = Collections.synchronizedSet(new HashSet<>());

    private FileDirs() {
    }

    /**
     * The app's download folder on external storage, or in the app's files when external storage
     * is unmounted or not writable.
     */
    public static File getDownloadDir(Context context) {
        File base;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            base = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        } else {
            base = Environment.getExternalStorageDirectory();
        }
        File dir = new File(base, "InstaSave_Downloader_ExampleDev");
        dir.mkdirs();
        return dir;
    }

    /**
     * A free path in the download folder named after the page title (or the URL's file name when
     * there is no title) with the given extension; "name(1).ext" and so on when taken.
     */
    public static String resolveFilePath(String ext, String mime, Context context, String url, String title) {
        String name;
        if (!TextUtils.isEmpty(title)) {
            name = title.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        } else {
            name = URLUtil.guessFileName(url, null, mime);
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                name = name.substring(0, dot);
            }
        }
        File dir = getDownloadDir(context);
        File file = new File(dir, name + "." + ext);
        for (int i = 1; recordedPaths.contains(file.getAbsolutePath()) || file.exists(); i++) {
            file = new File(dir, name + "(" + i + ")." + ext);
        }
        return file.getAbsolutePath();
    }
}
