/*
 * Inflates the card for one tab and wires its tap and its close button to the browser controller,
 * passing along the tab's AlbumController. NinjaWebView and NinjaRelativeLayout each own one card
 * and forward their AlbumController methods to it. The controller is set after construction
 * through setBrowserController.
 */
package io.github.fensalio.Ninja.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.AlbumController;
import com.app.R;
import com.dradarex.WebViewCallbacks;

/**
 * A tab's card in the switcher: its cover and title; a tap shows the tab, the close button closes it.
 */
class Album {
    private final View albumView;
    private final ImageView cover;
    private final TextView title;
    private WebViewCallbacks browserController;

    Album(Context context, AlbumController controller) {
        // Inflated with no parent, so the card is not attached to any view here.
        albumView = LayoutInflater.from(context).inflate(R.layout.album, null, false);
        cover = albumView.findViewById(R.id.album_cover);
        title = albumView.findViewById(R.id.album_title);
        // The controller is read at click time, so one set after construction is used, and taps
        // made before that do nothing.
        albumView.setOnClickListener(v -> {
            if (browserController != null) {
                browserController.showTab(controller, true, true, false);
            }
        });
        albumView.findViewById(R.id.album_close).setOnClickListener(v -> {
            if (browserController != null) {
                browserController.closeTab(controller);
            }
        });
    }

    void setBrowserController(WebViewCallbacks browserController) {
        this.browserController = browserController;
    }

    WebViewCallbacks getBrowserController() {
        return browserController;
    }

    View getAlbumView() {
        return albumView;
    }

    void setAlbumCover(Bitmap bitmap) {
        cover.setImageBitmap(bitmap);
    }

    String getAlbumTitle() {
        return title.getText().toString();
    }

    void setAlbumTitle(String text) {
        title.setText(text);
    }

    /**
     * The selected state is the only thing that activate and deactivate change on the card.
     */
    void activate() {
        albumView.setSelected(true);
    }

    void deactivate() {
        albumView.setSelected(false);
    }
}
