/*
 * Checks the image viewer activity under Robolectric. A helper writes a small image into the
 * Download folder of the test's external storage, and another builds the viewer from an intent,
 * opens its floating action menu and runs the main looper's pending work. The one test then walks
 * through the extras. With a path and a save folder, the save and menu buttons show. Save copies
 * the bytes under external storage and announces the copy with a media-scanner broadcast. The
 * hide_save and hide_button extras each hide one control, and an empty path makes the viewer
 * finish.
 */
package com.garlabex.genera_history;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.github.clans.fab.FloatingActionMenu;
import com.garlabex.video.downloader.instagram.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The image viewer's rules: the buttons its extras offer, where save puts the copy. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    /**
     * The three bytes have no meaning of their own; the save check only compares the copy with
     * them byte for byte.
     */
    static File downloadedImage(Application app) throws Exception {
        File image = new File(Environment.getExternalStorageDirectory(), "Download/photo.png");
        // mkdirs makes sure the Download folder exists before the write, which would fail without
        // it.
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        return image;
    }

    static ImageViewerActivity open(Intent intent) {
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        ((FloatingActionMenu) viewer.findViewById(R.id.menu)).open(false);
        // Idling the main looper runs the work that setup and the menu posted, so the buttons'
        // visibility can be read straight after open returns.
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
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
        // The latest broadcast is taken as the one save sent. Its data URI holds the copy's path,
        // which is the only way the test learns where the copy went.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File copy = new File(scan.getData().getPath());
        // The copy must sit under external storage, in the folder named by the save_dir extra
        // ("site"), and keep the file's own name.
        assertTrue(copy.getPath(), copy.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())
                && copy.getPath().endsWith("/site/photo.png"));
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(copy.toPath()));

        // new Intent(intent) keeps the path and save folder, so each later run differs from the
        // first by exactly one extra.
        viewer = open(new Intent(intent).putExtra("com.garlabex.extra.hide_save", true));
        assertEquals(View.GONE, viewer.findViewById(R.id.save).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.share).getVisibility());

        viewer = open(new Intent(intent).putExtra("com.garlabex.extra.hide_button", true));
        assertEquals(View.GONE, viewer.findViewById(R.id.menu).getVisibility());

        // Overriding the path with an empty string must make the viewer finish rather than show
        // anything.
        viewer = open(new Intent(intent).putExtra("com.garlabex.extra.path", ""));
        assertTrue(viewer.isFinishing());
    }
}
