package com.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Drawing and sizing of the browser's tab views.
 */
public final class ViewHelper {
    private ViewHelper() {
    }

    /**
     * Draws the view into a bitmap of the given size (a tab cover), scaled to the bitmap's width:
     * the part now on screen, or with scroll set the content from its top.
     */
    public static Bitmap capture(View view, float width, float height, boolean scroll, Bitmap.Config config) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) width), Math.max(1, (int) height), config);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        if (view.getWidth() > 0) {
            float scale = width / view.getWidth();
            canvas.scale(scale, scale);
            if (!scroll) {
                canvas.translate(-view.getScrollX(), -view.getScrollY());
            }
            view.draw(canvas);
        }
        return bitmap;
    }

    /** Measures and lays the view out at the size of the screen. */
    public static void layoutToScreen(Activity activity, View view) {
        DisplayMetrics metrics = metrics(activity, view.getContext());
        view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    public static int getWindowWidth(Activity activity) {
        return metrics(activity, null).widthPixels;
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    private static DisplayMetrics metrics(Activity activity, Context fallback) {
        Context context = activity != null ? activity : fallback;
        if (context == null) {
            context = com.dradarex.AppHolder.Companion.getContext();
        }
        return context.getResources().getDisplayMetrics();
    }
}
