/*
 * Append-only list that records in each item, through setIndex, the position it was added at.
 */
package com.garlabex.ig.home.widget;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class ItemList<T extends ListItem> {
    private final List<T> items = new ArrayList<>();

    public final ItemList<?> add(T item) {
        // Size is read before adding, so it equals the new item's position: the third item added
        // gets 2.
        int index = this.items.size();
        this.items.add(item);
        if (item == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        item.setIndex(index);
        return this;
    }

    public final int size() {
        return this.items.size();
    }

    public final T get(int position) {
        return this.items.get(position);
    }
}
