/*
 * Shows a feedback rating dialog in its own theme, in which the cancel and submit buttons both
 * just dismiss it, allowing state loss. Views are found through a lazily created map from id to
 * view that is cleared when the view is destroyed, so lookups after a recreation reach the new
 * views.
 */
package com.dradarex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class RateFeedbackDialogFragment extends DialogFragment {
    private HashMap viewCache;

    @Override
    public int getTheme() {
        return R.style.rateDialogTheme;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView has returned the layout, so getView is set and findCachedView
        // can reach both buttons.
        super.onActivityCreated(savedInstanceState);
        ((TextView)this.findCachedView(R.id.dialog_rating_button_feedback_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RateFeedbackDialogFragment.this.dismissAllowingStateLoss();
            }
        });
        ((TextView)this.findCachedView(R.id.dialog_rating_button_feedback_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RateFeedbackDialogFragment.this.dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.rate_dialog_feedback, container, false);
    }

    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Returns null while the fragment has no view. A null from findViewById is stored too, but a
     * stored null reads back as a miss, so that id is searched again on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View v = (View)this.viewCache.get(id);
        if (v == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            v = root.findViewById(id);
            this.viewCache.put(id, v);
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops views of the destroyed hierarchy. Without this, a recreated view would get the old
        // buttons back from the map and the listeners would go to views no longer shown.
        this.clearViewCache();
    }
}
