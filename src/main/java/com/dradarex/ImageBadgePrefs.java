/*
 * Stores per-path viewed flags, plus one separate flag under KEY_VIEWED, in the named preference
 * file sp_image_badge. Keys that were never set read as false, and writes go through apply, so
 * they are saved asynchronously.
 */
package com.dradarex;

public final class ImageBadgePrefs {

    public static final String KEY_VIEWED = "pre_version_viewed";
    public static final String NAME_SP_IMAGE_BADGE = "sp_image_badge";

    public static final boolean isViewed(String path) {
        return PreferenceUtils.getNamedPreferences(NAME_SP_IMAGE_BADGE).getBoolean(path, false);
    }

    public static final boolean isPreVersionViewed() {
        return PreferenceUtils.getNamedPreferences(NAME_SP_IMAGE_BADGE).getBoolean(KEY_VIEWED, false);
    }

    /**
     * A path equal to KEY_VIEWED would share the pre-version flag.
     */
    public static final void markViewed(String path) {
        PreferenceUtils.getNamedPreferences(NAME_SP_IMAGE_BADGE).edit().putBoolean(path, true).apply();
    }

    public static final void markPreVersionViewed() {
        PreferenceUtils.getNamedPreferences(NAME_SP_IMAGE_BADGE).edit().putBoolean(KEY_VIEWED, true).apply();
    }
}
