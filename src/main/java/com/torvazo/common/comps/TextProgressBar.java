package com.torvazo.common.comps;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import app.files2.AppUtils;
import app.files2.StyleableIds;

/**
 * A progress bar that draws a text at its center.
 * <p>
 * Supported styleable attributes are:
 * <ul>
 * <li>{@code tpb_text}</li>
 * <li>{@code tpb_textColor}</li>
 * <li>{@code tpb_textSize}</li>
 * </ul>
 */
public class TextProgressBar extends ProgressBar {
    /**
     * The text to display.
     */
    private String text;
    /**
     * Used when tpb_textColor is not set.
     */
    private int textColor = Color.BLACK;
    private int textSize;
    private Paint paint;
    private final Rect textBounds = new Rect();

    /**
     * Instantiates a new text progress bar.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is used only for this view's own attributes.
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.TextProgressBar,
                defStyleAttr, 0);
        text = a.getString(StyleableIds.TextProgressBar_tpb_text);
        textColor = a.getColor(StyleableIds.TextProgressBar_tpb_textColor, textColor);
        textSize = a.getDimensionPixelSize(StyleableIds.TextProgressBar_tpb_textSize, textSize);
        a.recycle();
        // Kept non-null so onDraw can measure the text without checks.
        if (text == null)
            text = "";

        // An explicit size of 0 is treated as unset too.
        if (textSize == 0)   //use 14dp as default
            textSize = AppUtils.dpToPx(getResources(), 14);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
    }

    /**
     * Instantiates a new text progress bar.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public TextProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Drawn after the bar so the text sits on top.
        super.onDraw(canvas);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // Text bounds are relative to the baseline, so subtracting their center centers the
        // glyphs. Width 200 and centerX 30 give x 70, and height 40 and centerY -7 give a baseline
        // at 27.
        int txtStartX = getWidth() / 2 - textBounds.centerX();
        int txtStartY = getHeight() / 2 - textBounds.centerY();
        canvas.drawText(text, txtStartX, txtStartY, paint);
    }

    /**
     * Gets the text.
     *
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * Gets the text color.
     *
     * @return the text color
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * Gets the text size.
     *
     * @return the text size
     */
    public float getTextSize() {
        return textSize;
    }

    /**
     * Sets the text.
     *
     * @param text the new text
     */
    public void setText(String text) {
        this.text = text == null ? "" : text;
        // postInvalidate lets these setters be called from a non-UI thread.
        postInvalidate();
    }

    /**
     * Sets the text color.
     *
     * @param textColor the new text color
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        paint.setColor(textColor);
        postInvalidate();
    }

    /**
     * Sets the text size.
     *
     * @param textSize the new text size
     */
    public void setTextSize(int textSize) {
        // Size is in pixels.
        this.textSize = textSize;
        paint.setTextSize(textSize);
        postInvalidate();
    }
}
