/*
 * Static helpers for colors, drawables and SharedPreferences, taking the app context from
 * AppHolder where none is passed. Reads and writes go to the default preferences, while
 * getNamedPreferences opens a private named file. putPreference stores only String values; a value
 * of any other type passes the null check and is then ignored.
 */
package com.dradarex;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

public final class PreferenceUtils {

    public static final int getColor(Context context, int id) {
        // With a null context this returns 0 instead of resolving the color.
        return context == null ? 0 : ContextCompat.getColor(context, id);
    }

    public static final Drawable getDrawable(Context context, int id) {
        if (context == null) {
            // A null context falls back to the application context held by AppHolder.
            return ContextCompat.getDrawable(AppHolder.instance.getContext(), id);
        } else {
            return ContextCompat.getDrawable(context, id);
        }
    }

    public static final void putPreference(String key, Object value) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(value, "value");
        if (value instanceof String) {
            // apply writes to disk asynchronously, unlike removePreference, which uses a blocking
            // commit.
            getDefaultPreferences().edit().putString(key, (String) value).apply();
        }
    }

    public static final String getPreferenceString(String key, String defValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        return getDefaultPreferences().getString(key, defValue);
    }

    // Default-argument variant: bit 1 of the mask means the default value is null.
    public static String getPreferenceString(String str, String str2, int i, Object obj) {
        // E.g. a mask of 2 reads the key with a null default, while a mask of 0 keeps the str2
        // passed in.
        if ((i & 2) != 0) {
            str2 = null;
        }
        return getPreferenceString(str, str2);
    }

    public static final void removePreference(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // commit blocks until the removal is written, so the key is gone on disk when this
        // returns.
        getDefaultPreferences().edit().remove(key).commit();
    }

    public static final SharedPreferences getDefaultPreferences() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppHolder.instance.getContext());
        Intrinsics.checkNotNullExpressionValue(defaultSharedPreferences, "PreferenceManager.getDef\u2026references(BaseApp.ctx())");
        return defaultSharedPreferences;
    }

    public static final SharedPreferences getNamedPreferences(String str) {
        Intrinsics.checkNotNullParameter(str, "spName");
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        SharedPreferences sharedPreferences = AppHolder.instance.getContext().getSharedPreferences(str, 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "BaseApp.ctx().getSharedP\u2026me, Context.MODE_PRIVATE)");
        return sharedPreferences;
    }
}
