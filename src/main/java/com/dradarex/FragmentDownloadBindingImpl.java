/*
 * Binds the download layout's views into FragmentDownloadBinding's fields: the public constructor
 * maps the view tree into four slots, and the private one casts each slot to its field. The layout
 * has no variables, so binding state is only a pending flag set by invalidateAll and cleared by
 * executeBindings.
 */
package com.dradarex;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public class FragmentDownloadBindingImpl extends FragmentDownloadBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps view ids to slot indexes in the array handed to the private constructor. Slot 0 is the
     * root.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    /**
     * The flag starts nonzero so hasPendingBindings reports true before the first executeBindings
     * run.
     */
    private long dirtyFlags = -1L;

    static {
        viewsWithIds.put(com.garlabex.genera_history.ViewIds.medias, 1);
        viewsWithIds.put(com.garlabex.genera_history.ViewIds.tutorial, 2);
        viewsWithIds.put(com.garlabex.genera_history.ViewIds.loading, 3);
    }

    public FragmentDownloadBindingImpl(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 4, includes, viewsWithIds));
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    private FragmentDownloadBindingImpl(DataBindingComponent bindingComponent, View view, Object[] objects) {
        // Slots follow viewsWithIds: root 0 is the banner container, 1 the list, 2 the empty
        // tutorial and 3 the loading frame, hence the out-of-order indexes.
        super(bindingComponent, view, 0, (LinearLayout) objects[0], (FrameLayout) objects[3], (RecyclerView) objects[1], (LinearLayout) objects[2]);
        this.adContainer.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
}
