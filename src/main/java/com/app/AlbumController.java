package com.app;

import android.graphics.Bitmap;
import android.view.View;

/**
 * A browser tab: its content view and the card that stands for it in the tab switcher.
 */
public interface AlbumController {
    View getAlbumView();

    void setAlbumCover(Bitmap bitmap);

    String getAlbumTitle();

    void activate();

    void deactivate();

    int getFlag();
}
