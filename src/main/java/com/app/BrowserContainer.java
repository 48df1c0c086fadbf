package com.app;

import java.util.ArrayList;
import java.util.List;

/**
 * The open tabs, in the order of their cards in the tab switcher.
 */
public class BrowserContainer {
    private final List<AlbumController> list = new ArrayList<>();

    public void add(AlbumController controller) {
        list.add(controller);
    }

    public void insert(AlbumController controller, int index) {
        list.add(index, controller);
    }

    public void set(AlbumController controller, int index) {
        list.set(index, controller);
    }

    public AlbumController get(int index) {
        return list.get(index);
    }

    public void remove(AlbumController controller) {
        list.remove(controller);
    }

    public int indexOf(AlbumController controller) {
        return list.indexOf(controller);
    }

    public int size() {
        return list.size();
    }

    public List<AlbumController> list() {
        return list;
    }

    public void clear() {
        list.clear();
    }
}
