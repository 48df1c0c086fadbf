package com.garlabex.genera_base.utils.imageloader;

import android.content.Context;

public final class AppGlide {
    /**
     * Returns the {@link AppRequestManager} associated with the given context.
     */
    public static AppRequestManager with(Context context) {
        // Throws ClassCastException unless the returned manager is an AppRequestManager.
        return (AppRequestManager) com.bumptech.glide.Glide.with(context);
    }
}
