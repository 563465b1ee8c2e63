/*
 * Static helpers for measuring text, converting dp to pixels, drawing a drawable at a centre
 * point, rounding numbers for display and normalising angles. Several methods write into static
 * scratch Rect, FontMetrics and SizeF objects that are shared across calls. init must receive a
 * non-null Context before dpToPixels scales anything.
 */
package ui.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;

import chart.format.FixedDecimalFormatter;
import chart.format.ValueFormatter;

/**
 * Collection of utilities regarding View API
 *
 */

public abstract class ViewUtils {

  private static int minFlingVelocity = 50;
  private static int maxFlingVelocity = 8000;

  public static final double MIN_DOUBLE;
  public static final float MIN_FLOAT;

  static {
    // The bit pattern 1 gives the smallest positive subnormal value of each type, equal to
    // Double.MIN_VALUE and Float.MIN_VALUE.
    MIN_DOUBLE = Double.longBitsToDouble(1L);
    MIN_FLOAT = Float.intBitsToFloat(1);
  }

  private static Rect textBounds = new Rect();
  private static Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

  private static final int[] POWERS_OF_TEN = {
      1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000
  };

  private static ValueFormatter POOL = createPool();

  private static Rect drawableBounds = new Rect();

  private static Rect textBoundsTmp = new Rect();

  private static Rect tmpRect = new Rect();

  private static Paint.FontMetrics tmpFontMetrics = new Paint.FontMetrics();

  /**
   * Uses the tight glyph bounds of this particular text, so "ace" measures shorter than "Ag",
   * whereas getFontHeight gives the same height for any text.
   */
  public static int getTextHeight(Paint paint, String text) {
    final Rect textBounds = ViewUtils.textBounds;
    textBounds.set(0, 0, 0, 0);
    paint.getTextBounds(text, 0, text.length(), textBounds);
    return textBounds.height();
  }

  public static SizeF measureTextBounds(final Paint paint, final String text) {
    final SizeF result = SizeF.obtain(0, 0);
    measureTextBoundsInto(paint, text, result);
    return result;
  }

  public static void measureTextBoundsInto(final Paint paint, final String text, final SizeF result) {
    Rect textBounds = textBoundsTmp;
    textBounds.set(0, 0, 0, 0);
    paint.getTextBounds(text, 0, text.length(), textBounds);
    result.width = textBounds.width();
    result.height = textBounds.height();
  }

  public static int measureTextWidth(final Paint paint, final String text) {
    return (int) paint.measureText(text);
  }

  private static DisplayMetrics displayMetrics;

  /**
   * Translates density independent pixels to pixels
   *
   * @param dips dps to be converted to pixels
   * @return pixels equivalent to dps
   */
  public static float dpToPixels(final float dips) {
    final DisplayMetrics displayMetrics = ViewUtils.displayMetrics;
    // Until init receives a Context the metrics are null, and dips come back unscaled.
    return displayMetrics == null ? dips : dips * displayMetrics.density;
  }

  /**
   * Draws at the offset plus the drawable's current left and top, because those are kept while the
   * size is set, so the drawable is centred only when they are 0. Integer halving rounds down:
   * centerX 50 and width 15 give an x offset of 43. The drawable keeps the new bounds afterwards.
   */
  public static void drawCentered(final Canvas canvas, final Drawable drawable, final int centerX, final int centerY,
                                  final int width, final int height) {
    final PointF offset = PointF.obtain();
    offset.x = centerX - width / 2;
    offset.y = centerY - height / 2;

    drawable.copyBounds(drawableBounds);
    final Rect bounds = ViewUtils.drawableBounds;
    final int left = bounds.left;
    final int top = bounds.top;
    drawable.setBounds(left, top, left + width, top + height);

    final int saveCount = canvas.save();
    canvas.translate(offset.x, offset.y);

    drawable.draw(canvas);

    canvas.restoreToCount(saveCount);
  }


  /**
   * Counts decimals after first rounding to one significant digit: 0.5 gives ceil(0.30) + 2 = 3,
   * and 123.4 rounds to 100 and gives -2 + 2 = 0.
   */
  public static int decimalPlacesOf(float value) {
    value = roundToSignificant(value);

    if (Float.isInfinite(value) || value == 0) {
      return 0;
    }

    return (int) Math.ceil(-Math.log10(Math.abs(value))) + 2;
  }

  /**
   * Overwrites fm with the paint's metrics. Because ascent is negative, the difference is the full
   * ascent-to-descent height.
   */
  public static float getFontHeight(final Paint paint, Paint.FontMetrics fm) {
    paint.getFontMetrics(fm);
    return fm.descent - fm.ascent;
  }

  public static float getFontSpacing(final Paint paint, Paint.FontMetrics fm) {
    paint.getFontMetrics(fm);
    return fm.ascent - fm.top + fm.bottom;
  }

  /**
   * A null context falls back to the unscaled static ViewConfiguration values and leaves the
   * display metrics unset.
   */
  public static void init(Context ctx) {
    if (ctx == null) {
      minFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
      maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
    } else {
      final ViewConfiguration viewConfiguration = ViewConfiguration.get(ctx);
      minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
      maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
      displayMetrics = ctx.getResources().getDisplayMetrics();
    }
  }

  /**
   * Rounds to one significant digit by scaling with 10^(1 - ceil(log10|value|)): 347 gives
   * ceil(2.54) = 3, a scale of 0.01, round(3.47) = 3, and then 300. Zero, NaN and infinities
   * return 0.
   */
  public static float roundToSignificant(double value) {
    if (Double.isInfinite(value)
        || Double.isNaN(value)
        || value == 0.0) {
      return 0;
    }

    final boolean negative = value < 0;
    final float scaleFactor = (float) Math.pow(10, (1 - (int) (float) Math.ceil(
        (float) Math.log10(
            negative ? -value : value))));

    value = Math.round(value * scaleFactor);

    value /= scaleFactor;

    return (float) value;
  }

  private static ValueFormatter createPool() {
    return new FixedDecimalFormatter(1);
  }

  public static ValueFormatter getPool() {
    return POOL;
  }

  public static float getFontHeight(final Paint paint) {
    return getFontHeight(paint, fontMetrics);
  }

  public static float getFontSpacing(final Paint paint) {
    return getFontSpacing(paint, fontMetrics);
  }

  /**
   * Adds 360 until the angle is non-negative, then takes the remainder: -30 gives 330 and 725
   * gives 5.
   */
  public static float normalizeAngle(float angle) {
    while (angle < 0) {
      angle += 360f;
    }
    return angle % 360f;
  }

  public static void postInvalidate(final View view) {
    view.postInvalidateOnAnimation();
  }
}
