/*
 * Exposes a drawable's alpha as an animatable Property through one shared instance. On KitKat and
 * later, get reads the alpha straight from the drawable. On older versions it returns the last
 * value set through this property, or 255 if none was set.
 */
package com.dradarex;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Property;

import java.util.WeakHashMap;

/**
 * Property for the drawable alpha changes with pre KitKat support.
 */
public class DrawableAlphaProperty extends Property<Drawable, Integer> {

   public static final Property<Drawable, Integer> DRAWABLE_ALPHA = new DrawableAlphaProperty();

   /**
    * Weak keys let cached drawables be garbage-collected without being removed by hand.
    */
   private final WeakHashMap<Drawable, Integer> alphaCache = new WeakHashMap<>();

   private DrawableAlphaProperty() {
      super(Integer.class, "drawableAlphaCompat");
   }

   @Override
   public Integer get(Drawable drawable) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
         return drawable.getAlpha();
      } else {
         return alphaCache.containsKey(drawable) ? alphaCache.get(drawable) : 255;
      }
   }

   @Override
   public void set(Drawable drawable, Integer alpha) {
      // Caching happens only below KitKat, since only there does get depend on the cache; the
      // drawable itself is updated on every version.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
         alphaCache.put(drawable, alpha);
      }
      drawable.setAlpha(alpha);
   }
}
