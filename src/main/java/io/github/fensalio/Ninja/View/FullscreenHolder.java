/*
 * A FrameLayout whose only addition is a black background behind whatever full-screen view is put
 * in it.
 */
package io.github.fensalio.Ninja.View;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

/**
 * Holds a page's full-screen (HTML5) view.
 */
public class FullscreenHolder extends FrameLayout {
    public FullscreenHolder(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }
}
