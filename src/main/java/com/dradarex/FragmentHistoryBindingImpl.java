/*
 * Data binding for the history fragment layout, which has no bound variables. It maps the root
 * plus six views into typed fields and tracks only whether a rebind is pending. The public
 * constructor collects the views, the private one casts them into the superclass fields, and it
 * ends by marking everything dirty.
 */
package com.dradarex;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public class FragmentHistoryBindingImpl extends FragmentHistoryBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps each view id to its slot in the mapped array. Slot 0 is the root, which is why it has
     * no entry.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    /**
     * -1 sets every bit, so a binding counts as pending until executeBindings clears it.
     */
    private long dirtyFlags = -1L;


    static {
        viewsWithIds.put(com.garlabex.genera_history.ViewIds.toolbar, 1);
        viewsWithIds.put(com.garlabex.genera_history.ViewIds.medias, 2);
        viewsWithIds.put(com.garlabex.genera_history.ViewIds.tutorial, 3);
        viewsWithIds.put(com.garlabex.genera_history.ViewIds.supported_app, 4);
        viewsWithIds.put(com.garlabex.genera_history.ViewIds.supported_app_container, 5);
        viewsWithIds.put(com.garlabex.genera_history.ViewIds.loading, 6);
    }

    public FragmentHistoryBindingImpl(DataBindingComponent bindingComponent, View view) {
        // 7 slots: the root at index 0 plus the six ids registered above.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 7, includes, viewsWithIds));
    }

    @Override
    public void invalidateAll() {
        // The flags are read and written under the instance lock because rebinds can be requested
        // from other threads.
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

    private FragmentHistoryBindingImpl(DataBindingComponent bindingComponent, View view, Object[] objects) {
        // Each array index must match the slot given to that view in the static block, for example
        // 6 for loading and 2 for medias.
        super(bindingComponent, view, 0, (LinearLayout) objects[0], (FrameLayout) objects[6], (RecyclerView) objects[2], (TextView) objects[4], (FrameLayout) objects[5], (Toolbar) objects[1], (LinearLayout) objects[3]);
        this.emptyContainer.setTag(null);
        setRootTag(view);
        // Leaves hasPendingBindings true until the first executeBindings.
        invalidateAll();
    }
}
