/*
 * Launch trampoline with no layout: it starts IGCoreService, forwards its intent extras to the
 * "/home/main" route through ARouter, and finishes. Whether the splash ad is loaded picks the
 * show_rate extra and whether the splash is shown.
 */
package com.garlabex.ig.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import kotlin.jvm.internal.Intrinsics;
import com.alibaba.android.arouter.launcher.ARouter;
import com.garlabex.genera_base.ad.SplashAdManager;
import com.garlabex.genera_base.ad.SplashNativeAd;
import com.garlabex.genera_service.IGCoreService;

public final class LauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // A failed service start is printed and ignored, so navigation still happens.
            startService(new Intent(this, IGCoreService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With a loaded ad, show_rate is false and the splash is shown after navigating; otherwise
        // show_rate is true and no splash appears.
        if (SplashAdManager.INSTANCE.isAdLoaded()) {
            Postcard postcard = ARouter.getInstance().build("/home/main");
            Intrinsics.checkExpressionValueIsNotNull(getIntent(), "intent");
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                postcard.with(extras);
            }
            postcard.withBoolean("com.garlabex.extra.show_rate", false).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation();
            SplashNativeAd.INSTANCE.showSplash(this);
        } else {
            Postcard postcard2 = ARouter.getInstance().build("/home/main");
            Intrinsics.checkExpressionValueIsNotNull(getIntent(), "intent");
            Bundle extras2 = getIntent().getExtras();
            if (extras2 != null) {
                postcard2.with(extras2);
            }
            postcard2.withBoolean("com.garlabex.extra.show_rate", true).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation();
        }
        // Finishing right after navigating keeps this activity out of the back stack.
        finish();
    }
}
