package com.garlabex.ig.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garlabex.video.downloader.instagram.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Supplier;

/** J12: a story that needs a login asks for it, and is parsed again once the site's home is reached. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static <T> T await(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = condition.get();
            if (result != null) {
                return result;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void storyNeedsLogin() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = main.getSupportFragmentManager();
        View tutorial = await(() -> fm.findFragmentByTag("tutorial")).requireView();
        ((EditText) tutorial.findViewById(R.id.parse_url_et)).setText("https://www.instagram.com/stories/alice/2001/");
        tutorial.findViewById(R.id.download_url).performClick();

        Fragment needLogin = await(() -> fm.findFragmentByTag("need_login"));
        needLogin.requireView().findViewById(R.id.go_to_website).performClick();
        Fragment login = await(() -> fm.findFragmentByTag("login"));
        WebView web = login.requireView().findViewById(R.id.webview);
        assertEquals("https://www.instagram.com/accounts/login/", shadowOf(web).getLastLoadedUrl());

        CookieManager.getInstance().setCookie("https://www.instagram.com", "sessionid=1");
        // The web view calls its client from the main looper.
        new Handler(Looper.getMainLooper()).post(
                () -> shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.instagram.com/"));
        await(() -> fm.findFragmentByTag("login") == null ? true : null);
        // Parsed again: without the session's media it fails and asks again.
        assertNotNull(await(() -> fm.findFragmentByTag("need_login")));
    }
}
