/*
 * Reads styled attributes with fallbacks. Color lists and drawables are loaded through
 * AppCompatResources when the value is a resource reference, and otherwise through the
 * TypedArray's own getters. Dimensions that point to a theme attribute are resolved against the
 * context's theme.
 */
package com.dradarex;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;

public class TypedArrayUtils {
    public static ColorStateList getColorStateList(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            // getResourceId gives 0 for a value that is not a reference, such as an inline color.
            // That case, and a null load, fall through to the later steps.
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList cl = AppCompatResources.getColorStateList(context, resourceId);
                if (cl != null) {
                    return cl;
                }
            }
        }
        if (Build.VERSION.SDK_INT <= 15) {
            // On API 15 and below the value may also be a plain color integer.
            int color = typedArray.getColor(index, -1);
            if (color != -1) {
                return ColorStateList.valueOf(color);
            }
        }
        // Final fallback, which gives null when the index has no value.
        return typedArray.getColorStateList(index);
    }

    /**
     * Same steps as getColorStateList, for the TintTypedArray wrapper.
     */
    public static ColorStateList getColorStateListCompat(Context context, TintTypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList cl = AppCompatResources.getColorStateList(context, resourceId);
                if (cl != null) {
                    return cl;
                }
            }
        }
        if (Build.VERSION.SDK_INT <= 15) {
            // On API 15 and below the value may also be a plain color integer.
            int color = typedArray.getColor(index, -1);
            if (color != -1) {
                return ColorStateList.valueOf(color);
            }
        }
        return typedArray.getColorStateList(index);
    }

    public static int getDimensionPixelSize(Context context, TypedArray typedArray, int index, int def) {
        TypedValue tv = new TypedValue();
        // getValue is false for an empty index. For a TYPE_ATTRIBUTE value, data holds the
        // attribute id to look up in the theme.
        if (typedArray.getValue(index, tv) && tv.type == TypedValue.TYPE_ATTRIBUTE) {
            // The one-element attribute array puts the result at index 0, and the array is
            // recycled right after the single read.
            TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { tv.data });
            int result = a.getDimensionPixelSize(0, def);
            a.recycle();
            return result;
        }
        // Plain dimensions go through the normal getter, and a missing value yields def.
        return typedArray.getDimensionPixelSize(index, def);
    }

    public static Drawable getDrawable(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                // References are tried through AppCompatResources first, and a null result falls
                // back to the TypedArray getter.
                Drawable d = AppCompatResources.getDrawable(context, resourceId);
                if (d != null) {
                    return d;
                }
            }
        }
        return typedArray.getDrawable(index);
    }

    public static TextAppearance getTextAppearance(Context context, TypedArray typedArray, int index) {
        // Returns null when the index is empty or is not a resource reference. Otherwise it builds
        // a TextAppearance from the referenced style id.
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                return new TextAppearance(context, resourceId);
            }
        }
        return null;
    }

    /**
     * Returns the index itself, not a value: index when the attribute is set, else def, so a
     * caller can choose which index to read from.
     */
    static int getIndexOrDefault(TypedArray typedArray, int index, int def) {
        if (typedArray.hasValue(index)) {
            return index;
        }
        return def;
    }
}
