/*
 * Draws a number for every logical line of text in a shaded column on the left of an editable text
 * field. The line-number size follows the editor's text size: the overridden setTextSize scales it
 * to three quarters and re-derives the column width and left padding. initialize builds both
 * paints from the dark-mode flag. Calling it again, as setLineNumberDarkMode does, discards any
 * colors set through the color setters.
 */
package com.torvazo.fsexplorer.comps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

import com.torvazo.fsexplorer.R;

import app.files2.AppUtils;

/**
 * An EditText that draws line number in a separate column.
 */
public class LineNumberedEditText extends AppCompatEditText {

    private Paint backgroundPaint;

    private Paint textPaint;

    /**
     * Width in pixels of the number column, measured from the sample string in
     * setLineNumberTextSize.
     */
    private int barSize;

    private Rect lineBounds;

    private boolean darkMode;

    private Point screenSize;

    private boolean lineNumberVisible = true;

    public LineNumberedEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * The final setTextSize call passes the current size back in, which re-runs the line-number
     * sizing against the freshly created textPaint.
     */
    private void initialize() {
        screenSize = AppUtils.getScreenSize(getContext());
        lineBounds = new Rect();
        backgroundPaint = new Paint();
        backgroundPaint.setColor(darkMode ? Color.DKGRAY : Color.LTGRAY);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(darkMode ? Color.LTGRAY : Color.DKGRAY);
        int minHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        // The minimum height is the longer screen side minus the header height, so the field fills
        // a screen in either orientation.
        setMinHeight(Math.max(screenSize.x, screenSize.y) - minHeight);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (lineNumberVisible) {
            int lineCount = getLineCount();
            int baseLine = getBaseline();
            int lineHeight = getLineHeight();
            int maxLines = Math.max(lineCount, getMinHeight());
            // lineBounds stays an empty Rect in this class, so the stroke is centered on x=0. At
            // width 2*barSize it covers barSize pixels of the view, and its length is
            // (max(lineCount, getMinHeight()) + 1) * lineHeight.
            canvas.drawLine(lineBounds.left, maxLines * lineHeight + lineHeight, lineBounds.right, lineBounds.top, backgroundPaint);
            for (int i = 0, lineNumber = 0; i < lineCount; i++) {
                // Draw the line number if it is the first line or the line is preceded by a new line character
                if ((i == 0) || getText().charAt(getLayout().getLineStart(i) - 1) == '\n') {
                    canvas.drawText(" " + (++lineNumber), lineBounds.left, baseLine, textPaint);
                }
                baseLine += lineHeight;
            }
        }
        // The superclass draws last so the text paints over the column.
        super.onDraw(canvas);
    }

    public void setLineNumberDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        initialize();
    }

    public void setLineNumberTextSize(final int sizeInPixels) {
        textPaint.setTextSize(sizeInPixels);
        // The column is wide enough for six digits plus margins. The padding adds 10px so the text
        // does not touch the numbers.
        barSize = (int) Math.ceil(textPaint.measureText("_999999_"));
        backgroundPaint.setStrokeWidth(2 * barSize);
        setPadding(barSize + 10, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        float actualSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        // For example, 16sp on a screen where that maps to 32px gives 24px numbers.
        int lnSize = Math.round(actualSize * .75f);
        setLineNumberTextSize(lnSize);
    }

    public int getLineNumberBackgroundColor() {
        return backgroundPaint.getColor();
    }

    public int getLineNumberBarSize() {
        return barSize;
    }

    public int getLineNumberTextColor() {
        return textPaint.getColor();
    }

    public int getLineNumberTextSize() {
        return (int) textPaint.getTextSize();
    }

    public void setLineNumberBackgroundColor(final int lineNumberbackgroundColor) {
        backgroundPaint.setColor(lineNumberbackgroundColor);
    }

    public void setLineNumberTextColor(final int color) {
        textPaint.setColor(color);
    }

    public void setLineNumberVisible(boolean lineNumberVisible) {
        this.lineNumberVisible = lineNumberVisible;
    }
}
