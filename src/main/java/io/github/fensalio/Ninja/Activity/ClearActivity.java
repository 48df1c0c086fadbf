/*
 * Shows two checkboxes and a button. Pressing the button clears the browser history through a
 * Navigator and/or removes all WebView cookies, then closes with RESULT_OK.
 */
package io.github.fensalio.Ninja.Activity;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.app.R;
import com.dradarex.Navigator;

/**
 * Clears the browser data the user ticks (history, cookies) and returns RESULT_OK when it did.
 */
public class ClearActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear);
        CheckBox history = findViewById(R.id.clear_history);
        CheckBox cookies = findViewById(R.id.clear_cookies);
        // The result is set on every press, whether or not a box is ticked. Leaving with back
        // keeps the default canceled result, which SettingActivity ignores.
        findViewById(R.id.clear_button).setOnClickListener(v -> {
            if (history.isChecked()) {
                Navigator navigator = new Navigator(this);
                navigator.open(true);
                navigator.clearHistory();
                navigator.close();
            }
            if (cookies.isChecked()) {
                // No callback is passed, so finish does not wait for the removal to complete.
                CookieManager.getInstance().removeAllCookies(null);
            }
            setResult(RESULT_OK);
            finish();
        });
    }
}
