package com.garlabex.ig.home.widget;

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
}
