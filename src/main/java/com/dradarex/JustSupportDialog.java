/*
 * A dialog fragment that inflates dialog_just_support and, once its view exists, fills both texts
 * and the download button's label from DownloadGuideConfig.instance. The download button hands the
 * configured package name to AppLauncher and then closes the dialog. The OK button only closes it.
 */
package com.dradarex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Tells that only the site's links are supported here, and offers the other downloader (the
 * remote-config guide texts, with their resource fallbacks).
 */
public final class JustSupportDialog extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_just_support, container, false);
    }

    @Override
    public int getTheme() {
        return R.style.ResourceNotFoundDialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The texts are set here, after the layout is inflated, because findViewById needs the
        // inflated view.
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.just_support)).setText(DownloadGuideConfig.instance.getJustSupportFacebook());
        ((TextView) view.findViewById(R.id.download_from_website)).setText(DownloadGuideConfig.instance.getDownloadFromWebsite());
        TextView download = view.findViewById(R.id.button_download);
        download.setText(DownloadGuideConfig.instance.getDownloadAppName());
        // The app is launched before the dialog is closed, so the launch call still runs with this
        // fragment attached.
        download.setOnClickListener(v -> {
            AppLauncher.launch(DownloadGuideConfig.instance.getGuideDownloadPackageName());
            dismissAllowingStateLoss();
        });
        // dismissAllowingStateLoss still closes the dialog after the fragment's state has been
        // saved, where plain dismiss would throw.
        view.findViewById(R.id.button_ok).setOnClickListener(v -> dismissAllowingStateLoss());
    }
}
