/*
 * Holds the expanded flag and an expanded-component id hint for a view that implements
 * ExpandableWidget, and saves and restores both through a Bundle. When a restored state is
 * expanded, it asks a CoordinatorLayout parent to re-dispatch dependent views for the host view.
 */
package com.dradarex;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.expandable.ExpandableWidget;

public final class ExpandableHelper {
    private final View hostView;
    private int expandedComponentIdHint;
    private boolean expanded;

    public ExpandableHelper(ExpandableWidget expandable) {
        this.expanded = false;
        this.expandedComponentIdHint = 0;
        // The widget must also be a View, or this cast throws ClassCastException.
        this.hostView = (View) expandable;
    }

    public int getExpandedComponentIdHint() {
        return this.expandedComponentIdHint;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void onRestoreInstanceState(Bundle state) {
        // Missing keys fall back to false and 0, the same values the constructor starts with.
        this.expanded = state.getBoolean("expanded", false);
        this.expandedComponentIdHint = state.getInt("expandedComponentIdHint", 0);
        // Only an expanded state needs the parent told, so a restored collapsed state notifies
        // nothing.
        if (this.expanded) {
            this.notifyParentLayout();
        }
    }

    public void setExpandedComponentIdHint(int id) {
        this.expandedComponentIdHint = id;
    }

    public Bundle onSaveInstanceState() {
        Bundle result = new Bundle();
        result.putBoolean("expanded", this.expanded);
        result.putInt("expandedComponentIdHint", this.expandedComponentIdHint);
        return result;
    }

    private void notifyParentLayout() {
        ViewParent parent = this.hostView.getParent();
        // Any other parent, or none at all (null), is ignored.
        if (parent instanceof CoordinatorLayout) {
            ((CoordinatorLayout) parent).dispatchDependentViewsChanged(this.hostView);
        }
    }
}
