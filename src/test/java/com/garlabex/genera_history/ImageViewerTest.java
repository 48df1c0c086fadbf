package com.garlabex.genera_history;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.garlabex.ig.home.LauncherActivity;
import com.github.clans.fab.FloatingActionMenu;
import com.garlabex.ig.home.MainActivity;
import com.garlabex.video.downloader.instagram.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    static File downloadedImage(Application app) throws Exception {
        File image = new File(Environment.getExternalStorageDirectory(), "Download/photo.png");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image;
    }

    static ImageViewerActivity open(Intent intent) {
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        ((FloatingActionMenu) viewer.findViewById(R.id.menu)).open(false);
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    @Test
    public void downloadedImageFromHistoryIsShownAndShared() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Application app = ApplicationProvider.getApplicationContext();
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        File image = downloadedImage(app);
        // the extras a downloaded image's history row passes
        Intent intent = new Intent(app, ImageViewerActivity.class);
        intent.putExtra("com.garlabex.extra.uri", Uri.fromFile(image));
        intent.putExtra("com.garlabex.extra.title", "photo");
        intent.putExtra("com.garlabex.extra.path", image.getPath());
        intent.putExtra("com.garlabex.extra.position", 0);
        intent.putExtra("com.garlabex.extra.save_dir", "site");
        intent.putExtra("com.garlabex.extra.hide_save", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
        ImageViewerActivity viewer = open(shadowOf(app).getNextStartedActivity());

        ImageView photo = viewer.findViewById(R.id.photo);
        long end = System.currentTimeMillis() + 5000;
        while (photo.getDrawable() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull(photo.getDrawable());

        viewer.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().endsWith("photo.png"));
    }

    @Test
    public void extrasPickTheButtonsAndSaveCopiesToTheSaveFolder() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        File image = downloadedImage(app);
        Intent intent = new Intent(app, ImageViewerActivity.class);
        intent.putExtra("com.garlabex.extra.path", image.getPath());
        intent.putExtra("com.garlabex.extra.save_dir", "site");

        ImageViewerActivity viewer = open(intent);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.save).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.menu).getVisibility());
        viewer.findViewById(R.id.save).performClick();
        File copy = new File(Environment.getExternalStorageDirectory(), "InstaSave_Downloader_GarlaBex/site/photo.png");
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(copy.toPath()));
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(copy), scan.getData());

        viewer = open(new Intent(intent).putExtra("com.garlabex.extra.hide_save", true));
        assertEquals(View.GONE, viewer.findViewById(R.id.save).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.share).getVisibility());

        viewer = open(new Intent(intent).putExtra("com.garlabex.extra.hide_button", true));
        assertEquals(View.GONE, viewer.findViewById(R.id.menu).getVisibility());

        viewer = open(new Intent(intent).putExtra("com.garlabex.extra.path", ""));
        assertTrue(viewer.isFinishing());
    }
}
