// Stand-in for particleview's SimpleTextureAtlasPacker: packs drawables row by row into one atlas.
package com.github.shchurov.particleview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public final class SimpleTextureAtlasPacker {
    /**
     * Draws the drawables, in order and at their own size, into a width x height atlas; texture i is
     * drawables[i]. A drawable without a size takes 1 x 1 px. Throws if they don't fit.
     */
    public TextureAtlas pack(List<Integer> drawables, Resources resources, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        List<Rect> regions = new ArrayList<>();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int id : drawables) {
            Drawable drawable = resources.getDrawable(id, null);
            int w = Math.max(1, drawable.getIntrinsicWidth());
            int h = Math.max(1, drawable.getIntrinsicHeight());
            if (x + w > width) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            if (x + w > width || y + h > height) {
                throw new IllegalArgumentException("The drawables don't fit into a " + width + "x" + height + " atlas");
            }
            Rect region = new Rect(x, y, x + w, y + h);
            drawable.setBounds(region);
            drawable.draw(canvas);
            regions.add(region);
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        return new TextureAtlas(bitmap, regions);
    }
}
