/*
 * Reads the typed feedback when the toolbar's submit item is tapped. If the text is blank, a toast
 * is shown and the screen stays open. Otherwise the text is offered through a share chooser, and
 * the screen closes.
 */
package com.garlabex.genera_base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.garlabex.genera_base.base.BaseActivity;
import com.garlabex.video.downloader.instagram.R;

/**
 * Lets the user write feedback and hands it to an app of their choice to send.
 */
public final class FeedBackActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.inflateMenu(R.menu.feedback);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.submit) {
                submit();
            }
            // Returning true for every item marks any menu click as handled, including clicks on
            // items other than submit.
            return true;
        });
    }

    private void submit() {
        // The text is trimmed, so input made only of spaces counts as empty.
        String text = ((EditText) findViewById(R.id.feedback_content)).getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject, getString(R.string.app_name)));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getString(R.string.feedback_send)));
        // The activity finishes right after the chooser opens, so backing out of the chooser does
        // not return to the typed text.
        finish();
    }
}
