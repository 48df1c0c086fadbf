package com.dradarex;

import android.app.Activity;
import android.content.Context;

import java.io.File;

/**
 * Exports the whitelist to a file the way {@link ExportBookmarksTask} exports the bookmarks.
 */
public class ExportWhitelistTask extends ExportBookmarksTask {
    public ExportWhitelistTask(Activity activity) {
        super(activity, R.string.toast_export_whitelist_successful, R.string.toast_export_whitelist_failed);
    }

    @Override
    protected File export(Context context) {
        return BookmarkUtils.exportWhitelist(context);
    }
}
