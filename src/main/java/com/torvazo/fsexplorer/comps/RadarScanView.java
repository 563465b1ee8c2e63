/*
 * Animates a radar: a background disk, evenly spaced rings, and a sweep-gradient disk rotated a
 * little every 16 ms. The rotator Runnable reposts itself on a Handler, appends a rotation to the
 * shared matrix and requests a redraw; onDraw concatenates that matrix before drawing the sweep.
 * onLayout derives the center and radius from the measured size and starts the loop.
 * onVisibilityChanged starts or stops it, and onDetachedFromWindow stops it. Setters return this
 * for chaining and mostly change paints, which take effect on the next frame.
 */
package com.torvazo.fsexplorer.comps;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import res.Styleable;

/**
 * View that performs scan animation similar to Radar.
 */
public class RadarScanView extends View {

    private static final int transparent = Color.argb(0, 0, 0, 0);

    private Point center;

    private Paint backgroundPaint;

    private Paint sweepPaint;

    private Paint ringPaint;

    private int radius;

    /**
     * The outer ring radius is the radius minus half the ring stroke, so the outermost stroke
     * stays inside the view.
     */
    private float maxRingRadius;

    // Actual period of rotation in ms.
    private int rotationPeriod = 1000;

    // count of rings (exluding the center ring).
    private int ringCount = 3;

    private Handler handler;

    private Runnable rotator;

    private Matrix rotationMatrix;

    private int sweepEndColor;

    private int sweepStartColor;

    /**
     * A new gradient shader is built each frame, so color changes show on the next draw.
     * Concatenating the accumulated matrix rotates everything drawn after it, which is why onDraw
     * calls this last.
     */
    private void drawSweep(final Canvas canvas, final int radius) {
        sweepPaint.setShader(new SweepGradient(center.x, center.y, sweepStartColor, sweepEndColor));
        canvas.concat(rotationMatrix);
        canvas.drawCircle(center.x, center.y, radius, sweepPaint);
    }

    /**
     * Exact sizes are kept. Otherwise 200px is preferred, capped by any AT_MOST limit: AT_MOST 120
     * gives 120, and AT_MOST 500 gives 200.
     */
    private int measureSize(final int originalMeasureSpec) {
        int measuredSize;
        int mode = MeasureSpec.getMode(originalMeasureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY: {
                measuredSize = MeasureSpec.getSize(originalMeasureSpec);
                break;
            }
            case MeasureSpec.AT_MOST: {
                measuredSize = Math.min(200, MeasureSpec.getSize(originalMeasureSpec));
                break;
            }
            default: {
                measuredSize = 200;
            }
        }
        return measuredSize;
    }

    private void readAttributes(final Context context, final AttributeSet attrs) {
        // Indices follow the attribute order of Styleable.RadarScanView, and the current field
        // values serve as defaults.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.RadarScanView);
        setRotationPeriod(a.getInteger(6, rotationPeriod));
        setRingCount(a.getInteger(2, ringCount));
        setRingStrokeWidth(a.getFloat(3, 2));
        setRingColor(a.getColor(1, Color.GRAY));
        setCenterColor(a.getColor(0, transparent));
        // setSweepEndColor also resets the sweep start color to transparent.
        setSweepEndColor(a.getColor(5, sweepEndColor));
        setSweepAlpha(a.getInteger(4, 153));
        a.recycle();
    }

    private void initPaints() {
        center = new Point();
        rotationMatrix = new Matrix();
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(transparent);
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.GRAY);
        ringPaint.setStrokeWidth(2);
        sweepPaint = new Paint();
        sweepPaint.setAntiAlias(true);
        sweepPaint.setAlpha(153);
    }

    public RadarScanView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        rotator = new Runnable() {

            @Override
            public void run() {
                // Each 16 ms tick adds enough degrees for a full turn to take about rotationPeriod
                // ms. With 1000 ms, each tick adds 5.76 degrees, or 62.5 ticks per turn. The
                // rotation accumulates in the matrix.
                rotationMatrix.postRotate(360.0f / rotationPeriod * 16.0f, center.x, center.y);
                RadarScanView.this.postInvalidate();
                // Reposting keeps the loop alive until stop() removes the callback.
                handler.postDelayed(rotator, 16);
            }
        };
        // Defaults are set before readAttributes, which uses sweepEndColor as its fallback.
        sweepEndColor = Color.parseColor("#FF888888");
        sweepStartColor = Color.parseColor("#00000000");
        // Paints must exist before readAttributes, because its setters write into them.
        initPaints();
        readAttributes(context, attrs);
    }

    /**
     * Sets the number of rings excluding the center circle.
     * the resulting rings are equally spaced.
     *
     * @param ringCount The count of rings.
     * @return this
     */
    public RadarScanView setRingCount(final int ringCount) {
        // Non-positive counts are ignored, which keeps onDraw from dividing by zero.
        if (ringCount > 0) {
            this.ringCount = ringCount;
        }
        return this;
    }

    /**
     * @param ringStrokeWidth the ringStrokeWidth to set
     */
    public RadarScanView setRingStrokeWidth(float ringStrokeWidth) {
        ringPaint.setStrokeWidth(ringStrokeWidth);
        // Before layout the radius is 0, so this gives a negative value. onLayout recomputes it
        // once the size is known.
        maxRingRadius = radius - ringStrokeWidth / 2.0f;
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(center.x, center.y, radius, backgroundPaint);
        for (int i = 1; i <= ringCount; i++) {
            // Rings are spaced evenly out to maxRingRadius. With radius 100 and stroke 2, that is
            // 99, and 3 rings are drawn at 33, 66 and 99.
            final int rad = (int) (maxRingRadius / ringCount * i);
            canvas.drawCircle(center.x, center.y, rad, ringPaint);
        }
        drawSweep(canvas, radius);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // The radius fits the shorter side, so the disk stays round in a non-square view.
            radius = Math.min(width, height) / 2;
            maxRingRadius = radius - ringPaint.getStrokeWidth() / 2.0f;
            center.set(width / 2, height / 2);
            // Layout changes restart the loop, and start() clears any pending tick first.
            start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
    }

    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            start();
        } else {
            stop();
        }
    }

    /**
     * Sets the start and end colors of the sweep gradient.
     *
     * @param sweepStartColor the start color to set
     * @param sweepEndColor   the end color to set
     * @return this
     */
    public RadarScanView setSweepColors(int sweepStartColor, int sweepEndColor) {
        this.sweepStartColor = sweepStartColor;
        this.sweepEndColor = sweepEndColor;
        return this;
    }

    public void start() {
        // Removing the pending callback first keeps two rotation chains from running, which would
        // double the speed.
        stop();
        handler.post(rotator);
    }

    /**
     * Sets the period of the sweep in milliseconds.
     *
     * @param rotationPeriod the rotationPeriod to set
     * @return this
     */
    public RadarScanView setRotationPeriod(int rotationPeriod) {
        // Non-positive periods are ignored, because the rotator divides by this value.
        if (rotationPeriod > 0) {
            this.rotationPeriod = rotationPeriod;
        }
        return this;
    }

    public RadarScanView setCenterColor(final int color) {
        backgroundPaint.setColor(color);
        return this;
    }

    public RadarScanView setRingColor(final int color) {
        ringPaint.setColor(color);
        return this;
    }

    public RadarScanView setSweepAlpha(final int alpha) {
        sweepPaint.setAlpha(alpha);
        return this;
    }

    public RadarScanView setSweepEndColor(final int color) {
        setSweepColors(transparent, color);
        return this;
    }

    public void stop() {
        handler.removeCallbacks(rotator);
    }
}
