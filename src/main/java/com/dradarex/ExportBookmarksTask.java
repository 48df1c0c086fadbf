/*
 * Runs an export as an AsyncTask: onPreExecute shows a non-cancelable progress dialog on the UI
 * thread, doInBackground calls export off it, and onPostExecute dismisses the dialog and toasts
 * the outcome. Subclasses change only export and the two message ids passed to the protected
 * constructor.
 */
package com.dradarex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

import io.github.fensalio.Ninja.View.ToastHelper;

/**
 * Exports the bookmarks to a file in the background behind a non-cancelable progress dialog.
 */
public class ExportBookmarksTask extends AsyncTask<Void, Void, File> {
    private final Context context;
    private final int successful;
    private final int failed;
    private ProgressDialog progressDialog;

    public ExportBookmarksTask(Activity activity) {
        this(activity, R.string.toast_export_bookmarks_successful, R.string.toast_export_bookmarks_failed);
    }

    ExportBookmarksTask(Activity activity, int successful, int failed) {
        this.context = activity;
        this.successful = successful;
        this.failed = failed;
    }

    /** @return the file written, or null when writing failed */
    protected File export(Context context) {
        // This runs on the background thread through doInBackground, so it must not touch views.
        return BookmarkUtils.exportBookmarks(context);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.toast_wait_a_minute));
        progressDialog.show();
    }

    @Override
    protected File doInBackground(Void... params) {
        return export(context);
    }

    @Override
    protected void onPostExecute(File file) {
        progressDialog.dismiss();
        if (file != null) {
            // The success message is followed directly by the file's absolute path, with no
            // separator added between them.
            ToastHelper.showTextToast(context, context.getString(successful) + file.getAbsolutePath());
        } else {
            ToastHelper.showToast(context, failed);
        }
    }
}
