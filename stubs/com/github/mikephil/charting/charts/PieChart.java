// Stand-in for MPAndroidChart 3.1 (com.github.PhilJay:MPAndroidChart, not served): only what the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

/**
 * Draws the slices of its PieData as ring segments (each slice's share of the value sum, over
 * maxAngle degrees, times the animation phase), the hole, the centre text and a legend.
 */
public class PieChart extends PieRadarChartBase<PieData> {
    private boolean usePercentValues;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private boolean drawCenterText = true;
    private boolean drawEntryLabels = true;
    private CharSequence centerText = "";
    private float centerTextOffsetX;
    private float centerTextOffsetY;
    private float maxAngle = 360f;
    private float[] absoluteAngles = new float[0];

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBox = new RectF();
    private final RectF innerBox = new RectF();
    private final Path path = new Path();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only stored, because this stub draws no slice values, whereas MPAndroidChart draws them, as
     * percentages of the sum when this is enabled.
     */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    /**
     * Only stored, because this stub never draws entry labels, whereas MPAndroidChart draws each
     * label on its slice while this is on, as it is by default.
     */
    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    public void setCenterTextOffset(float x, float y) {
        centerTextOffsetX = dp(x);
        centerTextOffsetY = dp(y);
    }

    public void setMaxAngle(float angle) {
        maxAngle = Math.max(90f, Math.min(360f, angle));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float legendWidth() {
        // The stub draws a legend only outside the chart and right-aligned, as one column capped
        // at half the view width, whereas MPAndroidChart also draws it at other positions and
        // orientations.
        if (data == null || legend.drawInside || legend.horizontalAlignment != Legend.LegendHorizontalAlignment.RIGHT) {
            return 0f;
        }
        textPaint.setTextSize(dp(legend.textSize));
        float widest = 0f;
        IPieDataSet set = data.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            String label = set.getEntryForIndex(i).getLabel();
            widest = Math.max(widest, label == null ? 0f : textPaint.measureText(label));
        }
        return Math.min(getWidth() / 2f, widest + dp(legend.textSize) + dp(legend.xEntrySpace) * 2);
    }

    private void computeBox() {
        float shift = data != null ? dp(data.getDataSet().getSelectionShift()) : 0f;
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - legendWidth();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.max(0f, Math.min(width, height) / 2f - shift);
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        circleBox.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    public float getCenterX() {
        computeBox();
        return circleBox.centerX();
    }

    @Override
    public float getCenterY() {
        computeBox();
        return circleBox.centerY();
    }

    @Override
    public float getRadius() {
        computeBox();
        return circleBox.width() / 2f;
    }

    @Override
    public int getIndexForAngle(float angle) {
        float a = (angle - rotationAngle) % 360f;
        if (a < 0) {
            a += 360f;
        }
        for (int i = 0; i < absoluteAngles.length; i++) {
            if (absoluteAngles[i] > a) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        computeBox();
        IPieDataSet set = data.getDataSet();
        float sum = data.getYValueSum();
        float phase = animator.getPhaseY();
        int count = set.getEntryCount();
        // Slice end angles are refilled only while drawing, so getIndexForAngle sees the last
        // draw's angles until the next one, whereas MPAndroidChart recomputes them when the data
        // changes.
        absoluteAngles = new float[count];
        float radius = circleBox.width() / 2f;
        float holeRadius = drawHole ? radius * holeRadiusPercent / 100f : 0f;
        float cx = circleBox.centerX();
        float cy = circleBox.centerY();
        innerBox.set(cx - holeRadius, cy - holeRadius, cx + holeRadius, cy + holeRadius);
        float angle = 0f;
        for (int i = 0; i < count; i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = sum > 0f ? Math.abs(entry.getValue()) / sum * maxAngle : 0f;
            absoluteAngles[i] = angle + sweep;
            // The slice space counts here as degrees of sweep, whereas MPAndroidChart takes it in
            // dp and turns it into an angle from the radius.
            float drawnSweep = sweep * phase - (count > 1 ? set.getSliceSpace() : 0f);
            if (drawnSweep > 0f) {
                float start = rotationAngle + angle * phase + (count > 1 ? set.getSliceSpace() / 2f : 0f);
                slicePaint.setColor(set.getColor(i));
                path.reset();
                if (drawnSweep >= 360f && holeRadius <= 0f) {
                    path.addCircle(cx, cy, radius, Path.Direction.CW);
                } else {
                    path.arcTo(circleBox, start, drawnSweep);
                    if (holeRadius > 0f) {
                        path.arcTo(innerBox, start + drawnSweep, -drawnSweep);
                    } else {
                        path.lineTo(cx, cy);
                    }
                    path.close();
                }
                canvas.drawPath(path, slicePaint);
            }
            angle += sweep;
        }
        if (drawHole && Color.alpha(holeColor) > 0) {
            holePaint.setColor(holeColor);
            canvas.drawCircle(cx, cy, holeRadius, holePaint);
        }
        if (drawHole && transparentCircleAlpha > 0 && transparentCircleRadiusPercent > holeRadiusPercent) {
            holePaint.setColor(Color.WHITE);
            holePaint.setAlpha(transparentCircleAlpha);
            path.reset();
            path.addCircle(cx, cy, radius * transparentCircleRadiusPercent / 100f, Path.Direction.CW);
            path.addCircle(cx, cy, holeRadius, Path.Direction.CCW);
            canvas.drawPath(path, holePaint);
            holePaint.setAlpha(255);
        }
        if (drawCenterText && centerText.length() > 0 && holeRadius > 0f) {
            // The centre text takes the data's value text colour, whereas MPAndroidChart's has its
            // own colour, black by default.
            textPaint.setColor(data.getValueTextColor());
            textPaint.setTextSize(dp(12f));
            int width = Math.max(1, (int) (holeRadius * 1.4f));
            StaticLayout layout = new StaticLayout(centerText, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            canvas.save();
            canvas.translate(cx - width / 2f + centerTextOffsetX, cy - layout.getHeight() / 2f + centerTextOffsetY);
            layout.draw(canvas);
            canvas.restore();
        }
        drawLegend(canvas, set);
    }

    private void drawLegend(Canvas canvas, IPieDataSet set) {
        float width = legendWidth();
        if (width <= 0f) {
            return;
        }
        float textSize = dp(legend.textSize);
        float lineHeight = textSize + dp(legend.yEntrySpace) + dp(2f);
        textPaint.setTextSize(textSize);
        textPaint.setColor(legend.textColor);
        float left = getWidth() - getPaddingRight() - width + dp(legend.xEntrySpace);
        float top = (getHeight() - lineHeight * set.getEntryCount()) / 2f + dp(legend.yOffset);
        for (int i = 0; i < set.getEntryCount(); i++) {
            float y = top + i * lineHeight;
            slicePaint.setColor(set.getColor(i));
            canvas.drawRect(left, y, left + textSize * 0.8f, y + textSize * 0.8f, slicePaint);
            String label = set.getEntryForIndex(i).getLabel();
            if (label != null) {
                canvas.drawText(label, left + textSize * 0.8f + dp(legend.xEntrySpace), y + textSize * 0.8f, textPaint);
            }
        }
    }
}
