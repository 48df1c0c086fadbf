/*
 * Runs the app's start path and prints what it finds instead of asserting. It builds the launcher
 * and prints every started-service intent, then builds the first started activity from its own
 * intent and idles the main looper. It then prints four remote config values and the visible view
 * tree. If the start.png property is set, it also draws the window into a PNG at that path.
 */
package com.garlabex.ig;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app the way its host does (the application, then the launcher to the home screen),
 * prints what the home screen shows and draws it into a PNG:
 * {@code mvn -B test -Dtest=StartApp -Dstart.png=target/home.png}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws IOException, ClassNotFoundException {
        Activity launcher = Robolectric.buildActivity(com.garlabex.ig.home.LauncherActivity.class).setup().get();
        Application app = ApplicationProvider.getApplicationContext();
        System.out.println("launcher finished: " + launcher.isFinishing());
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("service started: " + service.getComponent().getClassName());
        }
        // Only the first started activity is taken, and its class is loaded by name, so whichever
        // screen the launcher sent is the one built.
        Intent home = shadowOf(app).getNextStartedActivity();
        System.out.println("home: " + home.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(
                Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class), home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        for (String key : new String[]{"ad_splash_count", "max_click_num", "guide_download_enabled", "ad_drawer_config"}) {
            System.out.println("remote config " + key + " = " + config.getString(key));
        }
        View root = main.getWindow().getDecorView();
        print(root, "");
        String png = System.getProperty("start.png");
        if (png != null) {
            // The bitmap takes the decor view's laid-out size, which the 360x640dp xhdpi qualifier
            // fixes. Native graphics mode lets draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png);
        }
    }

    /**
     * Prints one line per shown view, depth first, adding two spaces of indent per level. A hidden
     * view is skipped together with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        // A view without a positive id prints as '-', since only a real id has a resource entry
        // name to look up.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " #" + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
