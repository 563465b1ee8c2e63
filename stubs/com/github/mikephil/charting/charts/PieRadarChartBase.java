// Stand-in for MPAndroidChart 3.1 (com.github.PhilJay:MPAndroidChart, not served): only what the app calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

/** The round chart base: data, animator, legend, rotation, and the geometry the highlighter asks for. */
public abstract class PieRadarChartBase<T extends ChartData> extends View {
    protected T data;
    protected final ChartAnimator animator;
    protected final Legend legend = new Legend();
    protected final Description description = new Description();
    protected float rotationAngle = 270f;
    protected boolean rotationEnabled = true;
    protected boolean highlightPerTapEnabled = true;

    public PieRadarChartBase(Context context) {
        this(context, null);
    }

    public PieRadarChartBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieRadarChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        animator = new ChartAnimator(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                postInvalidate();
            }
        });
    }

    /**
     * Only stores the data and redraws; MPAndroidChart's setData also sets up a default value
     * formatter and calls notifyDataSetChanged to recompute offsets.
     */
    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public ChartAnimator getAnimator() {
        return animator;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        animator.animateY(durationMillis, easing);
    }

    /**
     * The angle is stored exactly as given, so values outside 0 to 360 stay as they are;
     * MPAndroidChart also keeps a copy normalized into 0 to 360.
     */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    /** Centre of the drawing area, in view pixels. */
    public abstract float getCenterX();

    public abstract float getCenterY();

    public abstract float getRadius();

    public abstract int getIndexForAngle(float angle);

    public float distanceToCenter(float x, float y) {
        float dx = x - getCenterX();
        float dy = y - getCenterY();
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** Angle of the point around the centre, 0 at the right, growing clockwise, as MPAndroidChart counts. */
    public float getAngleForPoint(float x, float y) {
        double tx = x - getCenterX();
        double ty = y - getCenterY();
        double length = Math.sqrt(tx * tx + ty * ty);
        float angle = (float) Math.toDegrees(Math.acos(ty / length));
        if (x > getCenterX()) {
            angle = 360f - angle;
        }
        angle = angle + 90f;
        if (angle > 360f) {
            angle = angle - 360f;
        }
        return angle;
    }
}
