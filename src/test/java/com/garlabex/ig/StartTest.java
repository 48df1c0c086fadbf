/*
 * Checks the launcher's start. The launcher must finish, must have started the core service among
 * any others, and must send the home screen. That screen is built from the sent intent and must
 * show its bottom bar with the tutorial fragment visible, while the ad config's max click number
 * reads 100.
 */
package com.garlabex.ig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.garlabex.genera_base.base.AdConfig;
import com.garlabex.genera_service.IGCoreService;
import com.garlabex.ig.home.LauncherActivity;
import com.garlabex.ig.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensHome() {
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        Application app = ApplicationProvider.getApplicationContext();
        assertTrue(launcher.get().isFinishing());
        boolean coreService = false;
        // Drains every started service. The OR keeps the flag true once the core service has been
        // seen, whatever order the services were started in.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            coreService |= IGCoreService.class.getName().equals(service.getComponent().getClassName());
        }
        assertTrue(coreService);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Idled so that posted fragment work completes before the tutorial fragment's visibility
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.findViewById(com.garlabex.video.downloader.instagram.R.id.bottom_view));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tutorial").isVisible());
        assertEquals(100, AdConfig.INSTANCE.getMaxClickNum());
    }
}
