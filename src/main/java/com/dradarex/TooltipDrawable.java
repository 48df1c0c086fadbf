/*
 * Draws a Material-styled tooltip bubble: a filled shape whose bottom edge carries a marker arrow,
 * with one line of text centered inside. createFromAttributes builds the drawable and then reads
 * style attributes for text, colors, padding, minimum sizes and margin. attachToView records the
 * anchor view's screen x position and visible window frame and keeps them current through a layout
 * listener. draw shifts the bubble back inside that frame, and createArrowShape moves the arrow by
 * the opposite amount so it keeps its place on screen.
 */
package com.dradarex;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.TextDrawableHelper;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.resources.TextAppearance;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.MarkerEdgeTreatment;
import com.google.android.material.shape.OffsetEdgeTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * A Material Design TooltipDrawable.
 */
@SuppressWarnings("RestrictTo")
public class TooltipDrawable extends ElevationDrawable implements TextDrawableHelper.TextDrawableDelegate {

    private final Context context;
    /**
     * Measures and styles the text. It is given this drawable as its delegate, which is how
     * onTextSizeChange gets called.
     */
    private final TextDrawableHelper textHelper = new TextDrawableHelper(this);
    /**
     * Filled in place by getTextOffset on each call, not allocated per draw.
     */
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

    /**
     * Refreshes screenX and displayFrame whenever the anchor view lays out again. detachFromView
     * can only remove it because this same instance is kept in a final field.
     */
    private final View.OnLayoutChangeListener layoutChangeListener =
            new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(
                        View v,
                        int left,
                        int top,
                        int right,
                        int bottom,
                        int oldLeft,
                        int oldTop,
                        int oldRight,
                        int oldBottom) {
                    updateScreenPosition(v);
                }
            };

    private CharSequence text;
    private int minWidth;
    private int minHeight;
    private int padding;
    private int layoutMargin;
    private int arrowSize;
    /**
     * Until attachToView runs, screenX is 0 and displayFrame is an empty rect at the origin. Both
     * are in screen pixels and feed getClampedArrowOffset.
     */
    private int screenX;
    private final Rect displayFrame  = new Rect();

    private TooltipDrawable(Context context, AttributeSet attrs, int defStyleResId, int defStyleRes) {
        super(context, attrs, defStyleResId, defStyleRes);
        this.context = context;
        // Density lets the paint scale density-independent text sizes. CENTER alignment makes the
        // x given to drawText the middle of the text, which is why drawText passes
        // bounds.centerX().
        textHelper.getTextPaint().density = context.getResources().getDisplayMetrics().density;
        textHelper.getTextPaint().setTextAlign(Paint.Align.CENTER);
    }

    /** Gets the vertical center of the baseline for painting the text. */
    private float getTextOffset() {
        textHelper.getTextPaint().getFontMetrics(fontMetrics);
        // Ascent is negative and descent positive, so this is how far the glyphs' middle sits from
        // the baseline. For example, ascent -20 and descent 6 give -7, so getTextY puts the
        // baseline 7 px below centerY and the text's middle lands on centerY.
        return (fontMetrics.ascent + fontMetrics.descent) / 2;
    }

    /** Gets the text's vertical origin for drawing in onDraw(). */
    private float getTextY(Rect bounds) {
        return bounds.centerY() - getTextOffset();
    }

    /**
     * Create a {@code TooltipDrawable} from attribute set and style.
     *
     * @param context to style the tool tip.
     * @param attrs containing values defined in XML.
     * @param defStyleResId to apply default value within style.
     * @return {@code tooltipDrawable} styled after the given attrs.
     */
    public static TooltipDrawable createFromAttributes(
            Context context, AttributeSet attrs, int defStyleResId, int defStyleRes) {
        TooltipDrawable tooltipDrawable = new TooltipDrawable(context, attrs, defStyleResId, defStyleRes);
        // initAttributes needs the context field and the text paint that the constructor has just
        // set up.
        tooltipDrawable.initAttributes(attrs, defStyleResId, defStyleRes);
        return tooltipDrawable;
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray tooltipAttributes =
                ThemeEnforcement.obtainStyledAttributes(
                        context, attrs, StyleableAttrs.Tooltip, defStyleAttr, defStyleRes);

        arrowSize = context.getResources().getDimensionPixelSize(R.dimen.mtrl_tooltip_arrowSize);
        ShapeAppearanceModel.Builder builder = getShapeAppearanceModel().toBuilder();
        // Bounds are still empty here, so this first arrow is provisional. onBoundsChange rebuilds
        // it once real bounds are set.
        builder.setBottomEdge(createArrowShape());
        setShapeAppearanceModel(builder.build());

        setText(tooltipAttributes.getText(StyleableAttrs.Tooltip_android_text));
        setTextAppearance(MaterialResources.getTextAppearance(context, tooltipAttributes, StyleableAttrs.Tooltip_android_textAppearance));

        int colorOnBackground =  MaterialColors.getColor(context, R.attr.colorOnBackground, TooltipDrawable.class.getCanonicalName());
        // By default the fill is colorOnBackground at alpha 153 layered over the theme background
        // at alpha 229. A backgroundTint attribute replaces this when present.
        int backgroundColor = MaterialColors.layer(ColorUtils.setAlphaComponent(MaterialColors.getColor(context, android.R.attr.colorBackground, TooltipDrawable.class.getCanonicalName()), 229), ColorUtils.setAlphaComponent(colorOnBackground, 153));
        setFillColor(ColorStateList.valueOf(tooltipAttributes.getColor(StyleableAttrs.Tooltip_backgroundTint, backgroundColor)));
        setStrokeColor(ColorStateList.valueOf(MaterialColors.getColor(context, R.attr.colorSurface, TooltipDrawable.class.getCanonicalName())));

        // All four default to 0 when missing, so the intrinsic size then depends on text
        // measurements alone.
        padding = tooltipAttributes.getDimensionPixelSize(StyleableAttrs.Tooltip_android_padding, 0);
        minWidth = tooltipAttributes.getDimensionPixelSize(StyleableAttrs.Tooltip_android_minWidth, 0);
        minHeight = tooltipAttributes.getDimensionPixelSize(StyleableAttrs.Tooltip_android_minHeight, 0);
        layoutMargin = tooltipAttributes.getDimensionPixelSize(StyleableAttrs.Tooltip_android_layout_margin, 0);

        // Must come after every read from tooltipAttributes, and the array is not touched
        // afterwards.
        tooltipAttributes.recycle();
    }

    private void updateScreenPosition(View view) {
        int[] viewPosition = new int[2];
        // Fills [x, y]. Only x is kept because the clamp is horizontal, and the visible display
        // frame is also in screen coordinates, so the two can be compared.
        view.getLocationOnScreen(viewPosition);
        screenX = viewPosition[0];
        view.getWindowVisibleDisplayFrame(displayFrame);
    }

    public void setTextAppearance(TextAppearance textAppearance) {
        textHelper.setTextAppearance(textAppearance, context);
    }

    public void attachToView(View view) {
        if (view == null) {
            return;
        }
        // Read once right away, because the listener only fires on a later layout pass.
        updateScreenPosition(view);
        view.addOnLayoutChangeListener(layoutChangeListener);
    }

    public void detachFromView(View view) {
        if (view == null) {
            return;
        }
        view.removeOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * Returns the horizontal shift that pulls the bubble back inside the visible frame, keeping
     * layoutMargin free on each side, or 0 when neither side overflows. Example: frame right 1080,
     * bounds right 300, screenX 800 and margin 16 give 1080 - 300 - 800 - 16 = -36, so the bubble
     * moves 36 px left. The right edge is checked first, so when both overflow only the right one
     * is corrected.
     */
    private float getClampedArrowOffset() {
        if (displayFrame.right - getBounds().right - screenX - layoutMargin < 0) {
            return displayFrame.right - getBounds().right - screenX - layoutMargin;
        } else if (displayFrame.left - getBounds().left - screenX + layoutMargin > 0) {
            return displayFrame.left - getBounds().left - screenX + layoutMargin;
        }
        return 0;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        ShapeAppearanceModel.Builder builder = getShapeAppearanceModel().toBuilder();
        builder.setBottomEdge(createArrowShape());
        setShapeAppearanceModel(builder.build());
    }

    @Override
    public boolean onStateChange(int[] state) {
        return super.onStateChange(state);
    }

    @Override
    public void onTextSizeChange() {
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // save and restore keep the shift and lift from reaching later drawing on the same canvas.
        canvas.save();
        float cx = getClampedArrowOffset();
        // Lifts the drawing by arrowSize times (sqrt 2 - 1). For example, arrowSize 10 gives about
        // -4.14 px.
        float cy = - (float) (arrowSize * Math.sqrt(2.0) - arrowSize);
        canvas.translate(cx, cy);
        // The shape is drawn first, so the text paints over the fill.
        super.draw(canvas);
        drawText(canvas);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        // Text width plus padding on both sides, but at least minWidth. For example, text 80,
        // padding 12 and minWidth 100 give max(104, 100) = 104, and the cast drops any fraction.
        return (int) Math.max(2 * padding + getTextWidth(), minWidth);
    }

    @Override
    public int getIntrinsicHeight() {
        // Uses only the text size, without padding or the arrow, with minHeight as the lower
        // bound.
        return (int) Math.max(textHelper.getTextPaint().getTextSize(), minHeight);
    }

    public void setText(CharSequence text) {
        // TextUtils.equals compares contents and accepts null, so setting equal text skips the
        // remeasure and redraw.
        if (!TextUtils.equals(this.text, text)) {
            this.text = text;
            // Marks the helper's cached width stale, so the next getTextWidth measures the new
            // text.
            textHelper.setTextWidthDirty(true);
            invalidateSelf();
        }
    }

    private float getTextWidth() {
        return text == null ? 0f : textHelper.getTextWidth(text.toString());
    }

    private EdgeTreatment createArrowShape() {
        // The arrow offset is the bubble's shift negated, limited to plus or minus maxOffset.
        // Example: width 200 and arrowSize 10 give maxOffset (200 - 14.14) / 2, about 92.9, so a
        // shift of -150 gives 150, which is cut to 92.9.
        float clampedArrowOffset = - getClampedArrowOffset();
        float maxOffset =
                (float) (getBounds().width() - arrowSize * Math.sqrt(2.0)) / 2;
        clampedArrowOffset = Math.min(Math.max(clampedArrowOffset, -maxOffset), maxOffset);
        return new OffsetEdgeTreatment(new MarkerEdgeTreatment(arrowSize), clampedArrowOffset);
    }

    /** Draws text of the {@link TooltipDrawable} without widening its bounds. */
    private void drawText(Canvas canvas) {
        if (text == null) {
            return;
        }

        Rect bounds = getBounds();
        // The cast rounds the baseline toward zero to a whole pixel.
        int textCy = (int) getTextY(bounds);

        if (textHelper.getTextAppearance() != null) {
            // drawableState is copied so updateTextPaintDrawState can pick the text color for the
            // drawable's current state. Without a text appearance the paint is left as it is.
            textHelper.getTextPaint().drawableState = getState();
            textHelper.updateTextPaintDrawState(context);
        }
        canvas.drawText(text, 0, text.length(), bounds.centerX(), textCy, textHelper.getTextPaint());
    }
}
