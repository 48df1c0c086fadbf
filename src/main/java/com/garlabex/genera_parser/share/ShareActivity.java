/*
 * Receives text shared from other apps: a plain-text ACTION_SEND intent whose text is a supported
 * URL becomes a DownloadTask enqueued with its matching parser, then the home screen is opened
 * with the same text. The activity shows nothing itself and finishes at the end of onCreate
 * whatever the intent was.
 */
package com.garlabex.genera_parser.share;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;

import com.dradarex.AdTracker;
import com.dradarex.AppHolder;
import com.dradarex.DownloadTask;
import com.dradarex.MediaUrlParser;
import com.dradarex.ResourceDownloader;
import com.garlabex.genera_base.base.BaseActivity;

public final class ShareActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Any other intent skips both queueing and navigation and only finishes.
        if (intent != null && TextUtils.equals(Intent.ACTION_SEND, intent.getAction()) && TextUtils.equals("text/plain", intent.getType())) {
            String extraText = intent.getStringExtra(Intent.EXTRA_TEXT);
            // Text that is empty or rejected by isSupportedUrl is not queued, yet is still
            // forwarded to the home screen below.
            if (!(TextUtils.isEmpty(extraText) || !MediaUrlParser.INSTANCE.isSupportedUrl(extraText, true))) {
                ResourceDownloader parser = MediaUrlParser.INSTANCE.getParser(extraText, true);
                // getParser may still return null for supported text, in which case nothing is
                // queued and no event is tracked.
                if (parser != null) {
                    DownloadTask entity = new DownloadTask();
                    entity.setTimestamp(System.currentTimeMillis());
                    entity.setTitle(parser.getFolderName());
                    // The parser's colour resource is resolved through the application context and
                    // the resulting colour value is stored with setProgress.
                    entity.setProgress(ContextCompat.getColor(AppHolder.Companion.getContext(), parser.getColorRes()));
                    entity.setSourceUrl(extraText);
                    MediaUrlParser.INSTANCE.enqueueEntity(parser, entity);
                    AdTracker.Companion.trackEvent("url_by_share");
                }
            }
            try {
                // Navigation failures are swallowed so that finish() is still reached.
                ARouter.getInstance().build("/home/main").withString("com.garlabex.extra.url", extraText).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation();
            } catch (Exception e) {
            }
        }
        finish();
    }
}
