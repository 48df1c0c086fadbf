/*
 * On creation, the status bar is colored with getStatusBarColor and switched to light mode. Every
 * setContentView variant marks the content view to fit system windows, so the layout stays clear
 * of the bar. On API 23 and up, system UI flags and the window's status bar color are set
 * directly. On API 19 to 22, the status bar is made translucent and StatusBarUtil adds a view
 * tinted with that color.
 */
package com.garlabex.genera_base.base;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dradarex.Colors;
import com.dradarex.StatusBarUtil;
import androidx.core.content.ContextCompat;

public class StatusBarActivity extends BaseActivity {
    private View statusBarView;

    /**
     * setupStatusBar uses this only on API 23 and up.
     */
    public int getSystemUiFlags() {
        return Build.VERSION.SDK_INT >= 23 ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }

    public int getStatusBarColor() {
        // This is a color resource id, not a color value, since setupStatusBar resolves it through
        // ContextCompat.getColor.
        return Colors.white;
    }

    @Override
    public void setContentView(int i) {
        super.setContentView(i);
        // The int overload inflates a layout, so the flag is set afterwards on the first child of
        // the content container; an empty container is skipped.
        View childAt = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (childAt != null) {
            childAt.setFitsSystemWindows(true);
        }
    }

    @Override
    public void setContentView(View view) {
        view.setFitsSystemWindows(true);
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        view.setFitsSystemWindows(true);
        super.setContentView(view, layoutParams);
    }

    private void setupStatusBar() {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 23) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(getSystemUiFlags());
            // This flag is required for setStatusBarColor to take effect.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            Window window2 = getWindow();
            int color = ContextCompat.getColor(this, getStatusBarColor());
            window2.setStatusBarColor(color);
        } else if (sdkInt >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            statusBarView = StatusBarUtil.INSTANCE.addStatusBarView(this, ContextCompat.getColor(this, getStatusBarColor()));
        }
        // Runs after either branch on every API level; below 19 it is the only status bar step.
        StatusBarUtil.INSTANCE.setStatusBarLightMode(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs after super.onCreate, once the window exists.
        setupStatusBar();
    }
}
