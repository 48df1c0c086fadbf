/*
 * Gives a non-web tab a switcher card: each AlbumController method is forwarded to its own Album.
 * activate and deactivate also move focus to or from the layout. The flag says which view the tab
 * is, and stays 0 until setFlag is called.
 */
package io.github.fensalio.Ninja.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.AlbumController;
import com.dradarex.WebViewCallbacks;

/**
 * A tab that is not a web page: the bookmarks (flag 256), history (257) or home (258) view.
 */
public class NinjaRelativeLayout extends RelativeLayout implements AlbumController {
    private final Album album;
    private int flag = 0;

    public NinjaRelativeLayout(Context context) {
        this(context, null);
    }

    public NinjaRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The card's clicks pass this layout as the tab to show or close.
        album = new Album(context, this);
    }

    public void setBrowserController(WebViewCallbacks browserController) {
        album.setBrowserController(browserController);
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public int getFlag() {
        return flag;
    }

    @Override
    public View getAlbumView() {
        return album.getAlbumView();
    }

    @Override
    public void setAlbumCover(Bitmap bitmap) {
        album.setAlbumCover(bitmap);
    }

    @Override
    public String getAlbumTitle() {
        return album.getAlbumTitle();
    }

    public void setAlbumTitle(String title) {
        album.setAlbumTitle(title);
    }

    @Override
    public void activate() {
        // Focus goes to the layout before the card is marked, the same order NinjaWebView uses.
        requestFocus();
        album.activate();
    }

    @Override
    public void deactivate() {
        clearFocus();
        album.deactivate();
    }
}
