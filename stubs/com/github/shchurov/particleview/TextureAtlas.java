// Stand-in for particleview's TextureAtlas: one bitmap holding every particle texture.
package com.github.shchurov.particleview;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.List;

public final class TextureAtlas {
    private final Bitmap bitmap;
    private final List<Rect> regions;

    public TextureAtlas(Bitmap bitmap, List<Rect> regions) {
        this.bitmap = bitmap;
        this.regions = regions;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Where texture index lies in the bitmap. */
    public Rect getRegion(int index) {
        return regions.get(index);
    }
}
