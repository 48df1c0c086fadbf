/*
 * Stateful drawable that draws a filled circle in the app's accent color, growing from the center
 * of its bounds and fading out when its view becomes pressed while enabled. An ObjectAnimator
 * drives radiusRatio from 0 to 1 over 250 ms through the private setter, which triggers a redraw.
 * draw turns that ratio into radius and alpha, and setBounds supplies the center and the largest
 * radius.
 */
package com.garlabex.ig.home.widget;

import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;

import com.dradarex.AppHolder;
import androidx.core.content.ContextCompat;
import kotlin.jvm.internal.Intrinsics;
import com.garlabex.video.downloader.instagram.R;

public final class TabRippleDrawable extends Drawable {
    /**
     * Half the bound width and height, set in setBounds.
     */
    private float centerX;
    private float centerY;
    private float maxRadius;
    /**
     * Animation progress from 0 to 1, scaling both the radius and the fade.
     */
    private float radiusRatio;
    /**
     * Gates the animation start in onStateChange.
     */
    private boolean animateOnPress = true;
    /**
     * The property is found by name, so it must match the setRadiusRatio setter.
     */
    private ObjectAnimator rippleAnimator = ObjectAnimator.ofFloat(this, "radiusRatio", 0.0f, 1.0f);
    private Paint paint;

    @Keep
    private final void setRadiusRatio(float ratio) {
        // Redraws only on a real change.
        if (this.radiusRatio != ratio) {
            this.radiusRatio = ratio;
            invalidateSelf();
        }
    }

    public TabRippleDrawable() {
        ObjectAnimator objectAnimator = this.rippleAnimator;
        if (objectAnimator == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        objectAnimator.setDuration(250L);
        ObjectAnimator objectAnimator2 = this.rippleAnimator;
        if (objectAnimator2 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        objectAnimator2.setInterpolator(new LinearInterpolator());
        this.paint = new Paint();
        Paint paint = this.paint;
        if (paint == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        paint.setStyle(Paint.Style.FILL);
        Paint paint2 = this.paint;
        if (paint2 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        paint2.setDither(true);
        Paint paint3 = this.paint;
        if (paint3 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        paint3.setAntiAlias(true);
        Paint paint4 = this.paint;
        if (paint4 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // Reads the color through AppHolder's app context, so that context must be set before any
        // instance is built.
        paint4.setColor(ContextCompat.getColor(AppHolder.Companion.getContext(), R.color.colorAccent));
    }

    @Override
    public void draw(Canvas canvas) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        Paint paint = this.paint;
        if (paint != null) {
            // Example: ratio 0 gives alpha 128 and radius 0, ratio 0.5 gives alpha 64 at half
            // radius, and ratio 1 gives alpha 0, so the circle ends invisible. This also replaces
            // any alpha given to setAlpha on each draw.
            paint.setAlpha((int) (128 * (1 - this.radiusRatio)));
            canvas.drawCircle(this.centerX, this.centerY, this.maxRadius * this.radiusRatio, this.paint);
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the framework pass view state changes to onStateChange.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] stateArray) {
        Intrinsics.checkParameterIsNotNull(stateArray, "stateArray");
        boolean enabled = false;
        boolean pressed = false;
        // Both attributes must appear in the same state set to start the ripple.
        for (int state : stateArray) {
            if (state == android.R.attr.state_pressed) {
                pressed = true;
            }
            if (state == android.R.attr.state_enabled) {
                enabled = true;
            }
        }
        if (this.animateOnPress && pressed && enabled) {
            ObjectAnimator objectAnimator = this.rippleAnimator;
            if (objectAnimator == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            objectAnimator.start();
        }
        // The base method returns false; redraws come from the animator's invalidateSelf calls
        // instead.
        return super.onStateChange(stateArray);
    }

    @Override
    public void setAlpha(int alpha) {
        Paint paint = this.paint;
        if (paint != null) {
            paint.setAlpha(alpha);
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        this.centerX = (right - left) / 2.0f;
        this.centerY = (bottom - top) / 2.0f;
        // Example: bounds of 200 by 80 give a center of (100, 40) and a maxRadius of 100, so at
        // full ratio the circle spans the longer side.
        this.maxRadius = Math.max(this.centerX, this.centerY);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        Intrinsics.checkParameterIsNotNull(colorFilter, "colorFilter");
        Paint paint = this.paint;
        if (paint != null) {
            paint.setColorFilter(colorFilter);
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    public int getOpacity() {
        // Translucent, since the circle is drawn with partial alpha over whatever lies behind it.
        return PixelFormat.TRANSLUCENT;
    }
}
