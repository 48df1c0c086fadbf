/*
 * Static shortcuts that show a short toast, from a string resource id or from literal text. The
 * private constructor keeps the class from being instantiated.
 */
package io.github.fensalio.Ninja.View;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of the browser and its settings.
 */
public final class ToastHelper {
    private ToastHelper() {
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showTextToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
