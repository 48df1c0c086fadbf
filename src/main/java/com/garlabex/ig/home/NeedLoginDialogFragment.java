/*
 * Dialog asking the user to log in. It inflates its layout with a custom theme and widens its
 * window to 80% of the display width once the activity exists. It wires the go_to_website text to
 * swap itself for a LoginDialogFragment. Views are looked up through findCachedView, whose
 * id-to-view map is cleared in onDestroyView so a recreated view hierarchy is looked up fresh.
 */
package com.garlabex.ig.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import kotlin.jvm.internal.Intrinsics;
import com.garlabex.video.downloader.instagram.R;

import java.util.HashMap;

public final class NeedLoginDialogFragment extends DialogFragment {
    /**
     * Created on first lookup; keys are boxed view ids and values are the views found for them.
     */
    private HashMap viewCache;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment with no activity at this point throws a NullPointerException instead of
        // continuing.
        Activity activity = getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        WindowManager windowManager = activity.getWindowManager();
        Intrinsics.checkExpressionValueIsNotNull(windowManager, "activity!!.windowManager");
        Display display = windowManager.getDefaultDisplay();
        Dialog dialog = getDialog();
        // Without a dialog, sizing is skipped but the click listener below is still set.
        if (dialog != null) {
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            Intrinsics.checkExpressionValueIsNotNull(display, "display");
            // Example: a 1080-pixel-wide display gives a dialog 864 pixels wide; the height is
            // left unchanged.
            lp.width = (int) (display.getWidth() * 0.8d);
            Window dialogWindow2 = dialog.getWindow();
            if (dialogWindow2 == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // Writing the params back is what applies the new width to the window.
            dialogWindow2.setAttributes(lp);
        }
        ((TextView) findCachedView(R.id.go_to_website)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Dialog shownDialog = NeedLoginDialogFragment.this.getDialog();
                if (shownDialog != null) {
                    // This dialog is dismissed first, then the login dialog is opened through the
                    // same fragment manager.
                    shownDialog.dismiss();
                }
                FragmentManager fragmentManager = NeedLoginDialogFragment.this.getFragmentManager();
                if (fragmentManager == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                // The "login" tag check stops repeated taps from stacking a second login dialog.
                if (fragmentManager.findFragmentByTag("login") == null) {
                    LoginDialogFragment loginDialogFragment = new LoginDialogFragment();
                    // The login dialog receives this fragment's arguments as they are.
                    loginDialogFragment.setArguments(NeedLoginDialogFragment.this.getArguments());
                    FragmentManager fragmentManager2 = NeedLoginDialogFragment.this.getFragmentManager();
                    if (fragmentManager2 != null) {
                        loginDialogFragment.show(fragmentManager2, "login");
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(R.layout.dialog_need_login_ig, container, false);
    }

    @Override
    public int getTheme() {
        return R.style.IGNeedLoginDialogTheme;
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns null without caching while there is no view yet. A lookup that finds nothing stores
     * null, which is searched again on the next call.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            View findViewById = view2.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), findViewById);
            return findViewById;
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the hierarchy is gone, so later lookups cannot return views from it.
        clearViewCache();
    }
}
