/*
 * Imports bookmarks from a file off the main thread. A progress dialog that cannot be cancelled is
 * shown first, and BookmarkUtils.importBookmarks then runs in the background. The outcome picks
 * one of two toasts: on success it shows the imported count and marks the settings fragment as
 * needing a restart, otherwise it shows a failure message.
 */
package com.dradarex;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

import io.github.fensalio.Ninja.View.ToastHelper;

public class ImportBookmarksTask extends AsyncTask<Void, Void, Boolean> {

    private ProgressDialog progressDialog;
    private SettingsFragment fragment;
    private Context context;
    private File file;

    private int importedCount;

    public ImportBookmarksTask(SettingsFragment fragment, File file) {
        this.fragment = fragment;
        // The context is taken from the fragment's activity at construction time and used for the
        // dialog and the toasts.
        this.context = fragment.getActivity();
        this.progressDialog = null;
        this.file = file;

        this.importedCount = 0;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.toast_wait_a_minute));
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        importedCount = BookmarkUtils.importBookmarks(context, file);
        // A negative count from the import, or a cancelled task, is reported as failure.
        return !isCancelled() && importedCount >= 0;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        progressDialog.hide();
        progressDialog.dismiss();
        if (status) {
            fragment.setRestartRequired(true);
            ToastHelper.showTextToast(context, context.getString(R.string.toast_import_bookmarks_successful) + importedCount);
        } else {
            ToastHelper.showToast(context, R.string.toast_import_bookmarks_failed);
        }
    }
}
