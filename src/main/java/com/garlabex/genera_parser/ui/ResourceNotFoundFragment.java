/*
 * Dialog fragment that inflates the resource-not-found layout under its own theme and closes
 * itself when the ok button is tapped. Views are looked up through an id-to-view cache that fills
 * on demand and is emptied in onDestroyView, so lookups after the view is recreated search the new
 * hierarchy instead of returning detached views.
 */
package com.garlabex.genera_parser.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.dradarex.LayoutIds;
import com.dradarex.LayoutViewIds;
import com.dradarex.StyleIds;

import java.util.HashMap;

public final class ResourceNotFoundFragment extends DialogFragment {
    private HashMap viewCache;

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns null, without caching, while the fragment has no view. A lookup that finds nothing
     * stores null, and since a null hit reads as a miss, that id is searched again on the next
     * call.
     */
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public int getTheme() {
        return StyleIds.ResourceNotFoundDialog;
    }

    /**
     * By now onCreateView has produced the view, so the ok lookup can succeed; the Button cast
     * throws if the layout has no such id.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((Button) findCachedViewById(LayoutViewIds.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ResourceNotFoundFragment.this.dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.dialog_resource_not_found, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
