package com.garlabex.ig.home.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class ListItem {
    private int index;
    private String label;

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * Package-private so that only ItemList assigns the index, which equals the item's position.
     */
    void setIndex(int index) {
        this.index = index;
    }

    /**
     * Inflates the item's view with the parent's layout params, without attaching it.
     */
    public abstract View createView(ViewGroup parent);
}
