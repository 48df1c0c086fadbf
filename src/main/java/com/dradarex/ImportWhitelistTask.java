/*
 * Runs BookmarkUtils.importWhitelist for one file on AsyncTask's background thread, while a
 * progress dialog covers the screen, and then reports the outcome with a toast. onPreExecute
 * creates and shows the dialog on the UI thread before the import starts, and onPostExecute
 * dismisses it once the count is back.
 */
package com.dradarex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

import io.github.fensalio.Ninja.View.ToastHelper;

/**
 * Imports whitelist domains from a file in the background behind a non-cancelable progress dialog.
 */
public class ImportWhitelistTask extends AsyncTask<Void, Void, Integer> {
    private final Context context;
    private final File file;
    private ProgressDialog progressDialog;

    public ImportWhitelistTask(Activity activity, File file) {
        this.context = activity;
        this.file = file;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created here rather than in the constructor, so onPostExecute can dismiss
        // it because AsyncTask always runs onPreExecute first.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.toast_wait_a_minute));
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return BookmarkUtils.importWhitelist(context, file);
    }

    @Override
    protected void onPostExecute(Integer count) {
        progressDialog.dismiss();
        // Zero or more counts as success. For example, 3 appends "3" to the success text, while -1
        // shows the failure toast.
        if (count >= 0) {
            ToastHelper.showTextToast(context, context.getString(R.string.toast_import_whitelist_successful) + count);
        } else {
            ToastHelper.showToast(context, R.string.toast_import_whitelist_failed);
        }
    }
}
