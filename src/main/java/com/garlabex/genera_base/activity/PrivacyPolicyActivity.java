/*
 * Shows the privacy-policy layout. The only behaviour is closing the screen from the toolbar's
 * navigation button.
 */
package com.garlabex.genera_base.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.garlabex.genera_base.base.BaseActivity;
import com.garlabex.video.downloader.instagram.R;

/**
 * Shows the app's privacy policy.
 */
public final class PrivacyPolicyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The navigation button just finishes the activity.
        toolbar.setNavigationOnClickListener(v -> finish());
    }
}
