/*
 * Draws a rounded, pill-shaped download bar: a full-width track, then a filled part whose width is
 * progress times the view width. While running, each frame draws a moving gradient highlight into
 * an off-screen bitmap, paints that bitmap through a shader clipped to the filled part, and asks
 * for the next frame. While paused, the filled part is a flat bar in the pause color. setProgress,
 * pause and resume only store state and post a redraw, and onMeasure supplies the size and corner
 * radius that onDraw reads.
 */
package com.garlabex.genera_history.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DownloadProgressView
  extends View
{
  /**
   * Fraction of the view width taken by the highlight band; on a 1000px view the band is 480px
   * wide.
   */
  private static final float SHADER_WIDTH_RATIO = 0.48F;
  /**
   * Hex color strings parsed on every draw; they are static, so all instances share them.
   */
  private static String colorHighlight = "#66E5FF";
  private static String colorPrimary = "#4285F4";
  private static String colorTrack = "#f0f0f0";
  private static String pauseColor = "#cccccc";
  private Bitmap cacheBitmap;
  private Canvas cacheCanvas;
  private final Paint fillPaint;
  private final Paint gradientPaint;
  private int height;
  /**
   * -1 never equals a measured size, so the first frame with non-zero progress always builds the
   * gradient.
   */
  private int lastHeight = -1;
  private int lastWidth = -1;
  private boolean paused;
  private float progress;
  private float radius;
  private float shaderWidth;
  private BitmapShader bitmapShader;
  /**
   * Right edge of the highlight band in bitmap coordinates, carried from frame to frame.
   */
  private float offset;
  private int scrollStep;
  private int width;

  public DownloadProgressView(@NotNull Context paramContext)
  {
      this(paramContext, null, 0);
  }

  public DownloadProgressView(@NotNull Context paramContext, @Nullable AttributeSet paramAttributeSet)
  {
      this(paramContext, paramAttributeSet, 0);
  }

  public DownloadProgressView(@NotNull Context paramContext, @Nullable AttributeSet paramAttributeSet, int style)
  {
      super(paramContext, paramAttributeSet, style);
      this.gradientPaint = new Paint();
      this.fillPaint = new Paint();
  }

  public final void pause()
  {
      // postInvalidate lets pause and resume be called from threads other than the UI thread.
      paused = true;
      postInvalidate();
  }

  public final void resume()
  {
    this.paused = false;
      postInvalidate();
  }

  @Override
  protected void onDraw(@NotNull Canvas canvas)
  {
      // Progress is used as a fraction of the width: 0.25 on a 400px view fills 100px.
      int gradientRight = (int)(width * progress);
      fillPaint.setColor(Color.parseColor(colorTrack));

      RectF rectF = new RectF(0, 0, width, height);

      canvas.drawRoundRect(rectF, radius, radius, fillPaint);

      // With no progress only the track is drawn, and no further frame is requested.
      if (progress == 0.0F) {
          return;
      }else if (lastWidth != width || lastHeight != height)
      {
          lastWidth = this.width;
          lastHeight = this.height;
          // Integer division: views narrower than 100px get a step of 0, so the highlight stands
          // still.
          scrollStep = (lastWidth / 100);
          shaderWidth = (this.width * SHADER_WIDTH_RATIO);
          float f = shaderWidth;

          LinearGradient linearGradient = new LinearGradient(0, 0, f, 0, new int[] { Color.parseColor(colorPrimary), Color.parseColor(colorHighlight), Color.parseColor(colorPrimary) }, new float[] { 0.0F, 0.5F, 1.0F }, Shader.TileMode.CLAMP);
          gradientPaint.setShader(linearGradient);
      }
      // Everything after this is cut off at the filled width, including the full-width shaded draw
      // below.
      canvas.clipRect(0, 0, gradientRight, height);

      if (!paused) {
          this.cacheBitmap = Bitmap.createBitmap(this.width, height, Bitmap.Config.ARGB_8888);

          Bitmap localBitmap = this.cacheBitmap;
          cacheCanvas = new Canvas(localBitmap);
          Canvas cacheCanvas1 = this.cacheCanvas;
          cacheCanvas1.save();
          Canvas cacheCanvas2 = this.cacheCanvas;
          cacheCanvas2.clipRect(0, 0, gradientRight, height);

          // the highlight advances by scrollStep on every frame and wraps around
          float f = offset;
          // With width 1000 and progress 0.5, the step is 10 and the period is 500 + 480 = 980, so
          // offset runs 0, 10, …, 970 and then returns to 0.
          offset = ((f + scrollStep) % (gradientRight + shaderWidth));

          cacheCanvas1 = this.cacheCanvas;
          // After this shift the solid rect spans offset-shaderWidth-gradientRight to
          // offset-shaderWidth, the gradient spans offset-shaderWidth to offset, and the last
          // solid rect starts at offset, so the band enters from the left and fully leaves past
          // the filled end.
          cacheCanvas1.translate(offset - shaderWidth - gradientRight, 0f);
          fillPaint.setColor(Color.parseColor(colorPrimary));

          cacheCanvas2 = this.cacheCanvas;
          cacheCanvas2.drawRect(0, 0, gradientRight, height, fillPaint);

          Canvas cacheCanvas3 = this.cacheCanvas;
          cacheCanvas3.translate(gradientRight, 0f);

          Canvas cacheCanvas4 = this.cacheCanvas;
          cacheCanvas4.drawRect(0, 0, shaderWidth, height, gradientPaint);
          cacheCanvas4 = this.cacheCanvas;
          cacheCanvas4.drawRect(shaderWidth, 0, gradientRight + shaderWidth, height, fillPaint);

          Bitmap bitmaps = this.cacheBitmap;

          bitmapShader = new BitmapShader(bitmaps, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

          fillPaint.setShader(bitmapShader);

          rectF = new RectF(0, 0, width, height);
          canvas.drawRoundRect(rectF, radius, radius, fillPaint);

          // The shader must be cleared, because the next frame draws the track with fillPaint and
          // would otherwise paint the old bitmap instead of the track color.
          fillPaint.setXfermode(null);
          fillPaint.setShader(null);
          gradientPaint.setXfermode(null);
      }else {
          fillPaint.setColor(Color.parseColor(pauseColor));

          // The paused bar is only as wide as the filled part, so its right end is rounded too.
          rectF = new RectF(0, 0, gradientRight, height);
          canvas.drawRoundRect(rectF, radius, radius, fillPaint);
      }

      // keep animating the progressed part while running
      if (!paused && gradientRight != 0) {
          // Redrawing only the filled area keeps the animation loop going until pause() is called
          // or progress drops to zero.
          invalidate(0, 0, gradientRight, height);
      }
  }


  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    this.width = getMeasuredWidth();
    this.height = getMeasuredHeight();
    // Half the height turns both ends into full semicircles.
    this.radius = (height / 2.0F);
  }

  /**
   * No clamping is done here; the value is multiplied by the width on the next draw.
   */
  public final void setProgress(float progress)
  {
      this.progress = progress;
      postInvalidate();
  }

  /**
   * Assigns the shared color strings when the class loads.
   */
  static
  {
      colorHighlight = "#" + "66E5FF";
      String transparentHighlight = "#" + "0066e5ff";
      colorPrimary = "#" + "4285F4";
      colorTrack = "#" + "f0f0f0";
      pauseColor = "#" + "cccccc";
  }
}
