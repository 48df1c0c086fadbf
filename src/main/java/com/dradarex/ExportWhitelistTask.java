package com.dradarex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

import io.github.fensalio.Ninja.View.ToastHelper;

/**
 * Exports the whitelist to a file in the background behind a non-cancelable progress dialog.
 */
public class ExportWhitelistTask extends AsyncTask<Void, Void, File> {
    private final Context context;
    private ProgressDialog progressDialog;

    public ExportWhitelistTask(Activity activity) {
        this.context = activity;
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
        return BookmarkUtils.exportWhitelist(context);
    }

    @Override
    protected void onPostExecute(File file) {
        progressDialog.dismiss();
        if (file != null) {
            ToastHelper.showTextToast(context, context.getString(R.string.toast_export_whitelist_successful) + file.getAbsolutePath());
        } else {
            ToastHelper.showToast(context, R.string.toast_export_whitelist_failed);
        }
    }
}
