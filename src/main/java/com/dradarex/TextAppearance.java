/*
 * Reads a text-appearance style into size, colors, style, typeface and shadow values and applies
 * them to a TextPaint. The typeface comes from a font resource when one is set, loaded either
 * synchronously or through a ResourcesCompat callback. Otherwise it comes from the font family
 * name or the typeface index. The typeface and typefaceLoaded fields cache that result across
 * calls. updateDrawState is the main entry point: it applies the font, then the text color and
 * shadow for the paint's drawable state.
 */
package com.dradarex;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.resources.TextAppearanceConfig;

public class TextAppearance {
    public final float textSize;
    public final ColorStateList textColor;
    public final ColorStateList textColorLink;
    public final int textStyle;
    public final int typefaceIndex;             // abstract type face 1=sans 2=serif 3=monospace, others=default
    /**
     * This is 0 when the family attribute is not a font resource, and that makes fetchFont skip
     * the async load.
     */
    private final int fontId;
    public final String fontFamily;             // real type face name
    public final ColorStateList shadowColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    public final ColorStateList textColorHint;

    /**
     * Cached result of the loaders. Once typefaceLoaded is true, loadFont returns this value
     * without trying again, even if it is only the fallback.
     */
    private Typeface typeface;
    private boolean typefaceLoaded = false;

    public TextAppearance(Context context, int id) {
        TypedArray a =
                context.obtainStyledAttributes(
                        id, StyleableAttrs.TextAppearance);

        // Missing attributes default to size 0, null color lists, NORMAL style and index 1.
        this.textSize =
                a.getDimension(StyleableAttrs.TextAppearance_android_textSize, 0);
        this.textColor =
                TypedArrayUtils.getColorStateList(context, a, StyleableAttrs.TextAppearance_android_textColor);
        this.textColorHint =
                TypedArrayUtils.getColorStateList(context, a, StyleableAttrs.TextAppearance_android_textColorHint);
        this.textColorLink =
                TypedArrayUtils.getColorStateList(context, a, StyleableAttrs.TextAppearance_android_textColorLink);
        this.textStyle = a.getInt(StyleableAttrs.TextAppearance_android_textStyle, Typeface.NORMAL);
        this.typefaceIndex = a.getInt(StyleableAttrs.TextAppearance_android_typeface, 1);

        // Picks which of the two fontFamily attributes to read.
        int fontFamilyId = TypedArrayUtils.getIndexOrDefault(a,
                StyleableAttrs.TextAppearance_fontFamily, StyleableAttrs.TextAppearance_android_fontFamily);
        fontId = a.getResourceId(fontFamilyId, 0);
        fontFamily = a.getString(fontFamilyId);
        a.getBoolean(StyleableAttrs.TextAppearance_textAllCaps, false);
        this.shadowColor =
                TypedArrayUtils.getColorStateList(context, a, StyleableAttrs.TextAppearance_android_shadowColor);
        this.shadowDx = a.getFloat(StyleableAttrs.TextAppearance_android_shadowDx, 0);
        this.shadowDy = a.getFloat(StyleableAttrs.TextAppearance_android_shadowDy, 0);
        this.shadowRadius = a.getFloat(StyleableAttrs.TextAppearance_android_shadowRadius, 0);
        // Recycling returns the TypedArray for reuse, so every read must happen before this line.
        a.recycle();
    }


    /**
     * Fallback chain: the named family first, then the typeface index, each combined with
     * textStyle. Once typeface is set, this does nothing, so it never replaces a font that is
     * already loaded.
     */
    private void createDefaultTypeface() {
        if (typeface == null && fontFamily != null) {
            typeface = Typeface.create(fontFamily, textStyle);
        }
        if (typeface == null) {
            switch (typefaceIndex) {
                case 1:
                    typeface = Typeface.SANS_SERIF;
                    break;
                case 2:
                    typeface =  Typeface.SERIF;
                    break;
                case 3:
                    typeface =  Typeface.MONOSPACE;
                    break;
                default:
                    typeface = Typeface.DEFAULT;
            }
            // Typeface.create adds textStyle's bold and italic flags to the chosen base family.
            typeface = Typeface.create(typeface, textStyle);
        }
    }

    /**
     * Skipped for restricted contexts. A missing or unsupported resource falls back without
     * logging, other errors are logged, and the result is cached either way.
     */
    public Typeface loadFont(Context context) {
        if (typefaceLoaded) {
            return typeface;
        }
        if (!context.isRestricted()) {
            try {
                typeface = ResourcesCompat.getFont(context, fontId);
                // getFont can return null, and then the fallback below fills typeface.
                if (typeface != null) {
                    typeface = Typeface.create(typeface, textStyle);
                }
            } catch (UnsupportedOperationException | Resources.NotFoundException e) {
                // ignored; the default typeface is used below
            } catch (Exception e) {
                Log.d("TextAppearance", "Error loading font " + fontFamily, e);
            }
        }
        createDefaultTypeface();
        typefaceLoaded = true;
        return typeface;
    }

    // returns the fallback typeface, created on first use
    public Typeface getTypeface() {
        createDefaultTypeface();
        return typeface;
    }

    /**
     * The fallback is applied at once so text can draw while the real font loads, and it is
     * replaced when the callback delivers the font. A failure reaches only the caller's callback
     * and leaves the fallback in place.
     */
    public void fetchFontAndApply(
            Context context,
            TextPaint paint,
            final FontCallback callback) {
        applyTypeface(paint, getTypeface());
        fetchFont(context, new FontCallback() {
            @Override
            public void onFontLoaded(final Typeface typeface, boolean fallbackFont) {
                applyTypeface(paint, typeface);
                callback.onFontLoaded(typeface, fallbackFont);
            }

            @Override
            public void onFontLoadFailed(int reason) {
                callback.onFontLoadFailed(reason);
            }
        });
    }

    public void fetchFont(Context context, final FontCallback callback) {
        // In synchronous mode the font is fully loaded here, so typefaceLoaded is already true and
        // the callback fires right away.
        if (TextAppearanceConfig.shouldLoadFontSynchronously()) {
            loadFont(context);
        } else {
            createDefaultTypeface();
        }

        if (fontId == 0) {
            // If this is not a font resource, we can immediately return as the
            // typeface will have already been created
            typefaceLoaded = true;
        }
        if (typefaceLoaded) {
           // On this path the second argument is always true, however the typeface was obtained.
           callback.onFontLoaded(typeface, true);
           return;
        }

        try {
            ResourcesCompat.FontCallback loadCallback = new ResourcesCompat.FontCallback() {
                @Override
                public void onFontRetrieved(Typeface typeface) {
                    TextAppearance.this.typeface = Typeface.create(typeface, textStyle);
                    typefaceLoaded = true;
                    callback.onFontLoaded(TextAppearance.this.typeface, false);
                }

                @Override
                public void onFontRetrievalFailed(int reason) {
                    typefaceLoaded = true;
                    callback.onFontLoadFailed(reason);
                }
            };
            // With a null handler, ResourcesCompat delivers the callback on the main thread.
            ResourcesCompat.getFont(context, fontId, loadCallback, null);
        } catch (Resources.NotFoundException e) {
            // Every failure path still sets typefaceLoaded, so no later call tries the fetch
            // again.
            typefaceLoaded = true;
            callback.onFontLoadFailed(1);
        } catch (Exception e) {
            Log.d("TextAppearance", "Error loading font " + fontFamily, e);
            typefaceLoaded = true;
            callback.onFontLoadFailed(-3);
        }
    }

    /**
     * In synchronous mode the callback is never invoked.
     */
    public void applyFont(Context context, final TextPaint textPaint,
                          final FontCallback callback) {
        if (TextAppearanceConfig.shouldLoadFontSynchronously()) {
            applyTypeface(textPaint, loadFont(context));
        } else {
            fetchFontAndApply(context, textPaint, callback);
        }
    }

    public void updateDrawState(Context context, final TextPaint textPaint,
                         final FontCallback callback) {
        applyFont(context, textPaint, callback);
        if (textColor != null) {
            // The color is chosen for the paint's current drawable state, using the list's default
            // when no state matches. With no color list, the text is black.
            final int color = textColor.getColorForState(textPaint.drawableState, textColor.getDefaultColor());
            textPaint.setColor(color);
        } else {
            textPaint.setColor(Color.BLACK);
        }
        float radius = shadowRadius;
        float dx = shadowDx;
        float dy = shadowDy;

        // 0 is a fully transparent color, so with no shadow list the shadow layer draws nothing
        // visible.
        int shadowColorInt = 0;
        if (shadowColor != null) {
            shadowColorInt = shadowColor.getColorForState(textPaint.drawableState,
                    shadowColor.getDefaultColor());
        }
        textPaint.setShadowLayer(radius, dx, dy, shadowColorInt);
    }

    public void applyTypeface(TextPaint textPaint, Typeface typeface) {
        textPaint.setTypeface(typeface);
        // Update the fake bold & skew settings
        final int style = textStyle & ~typeface.getStyle();
        textPaint.setFakeBoldText((style & Typeface.BOLD) != 0);
        textPaint.setTextSkewX((style & Typeface.ITALIC) != 0 ? -0.25f : 0f);
        textPaint.setTextSize(textSize);
    }
}
