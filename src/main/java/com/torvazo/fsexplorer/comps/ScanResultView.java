/*
 * Compound view inflated from scan_result_view that shows either a radar scan with an icon or a
 * result text. Its constructor reads Styleable.ScanResultView, inflates the children, then passes
 * each value through a setter. A transparent color or a zero size means no value and leaves the
 * inflated child unchanged. startScan and stopScan swap which children are visible and record the
 * state in scanning.
 */
package com.torvazo.fsexplorer.comps;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.torvazo.fsexplorer.R;

import res.Styleable;

import app.files2.AppUtils;

public class ScanResultView extends LinearLayout {

    private ImageView iconView;

    /**
     * Border width of the text background, 2dp in pixels. Field initializers run after the
     * superclass constructor, so getResources() is usable here.
     */
    private int strokeWidth = AppUtils.dpToPx(getResources(), 2);

    private RadarScanView scanView;

    private boolean scanning;

    private TextView textView;

    public ScanResultView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanResultView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = getContext().obtainStyledAttributes(attrs, Styleable.ScanResultView, defStyleAttr, 0);
        // Attribute indices follow the order of Styleable.ScanResultView.
        int scanColor = a.getColor(3, Color.TRANSPARENT);
        int iconId = a.getResourceId(0, 0);
        int iconColor = a.getColor(1, Color.TRANSPARENT);
        int iconSize = a.getDimensionPixelSize(2, 0);
        String text = a.getString(5);
        int textColor = a.getColor(6, Color.TRANSPARENT);
        int textSize = a.getDimensionPixelSize(7, 0);
        scanning = a.getBoolean(4, false);
        a.recycle();
        // A missing text color falls back to the theme's textColor1 attribute.
        if (textColor == Color.TRANSPARENT) {
            a = context.obtainStyledAttributes(new int[]{R.attr.textColor1});
            textColor = a.getColor(0, Color.TRANSPARENT);
            a.recycle();
        }
        // The views are inflated before the setters run, because every setter dereferences the
        // children.
        inflateViews();
        setScanColor(scanColor);
        setIcon(iconId);
        setIconColor(iconColor);
        setIconSize(iconSize);
        setText(text);
        setTextColor(textColor);
        setTextSize(textSize);
        // A scanning attribute of true starts in scan mode; otherwise the visibility comes from
        // the inflated layout.
        if (scanning == true) {
            startScan();
        }
    }

    private void inflateViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.scan_result_view, this);
        scanView = (RadarScanView) findViewById(R.id.scanView);
        iconView = (ImageView) findViewById(R.id.imageView);
        textView = (TextView) findViewById(R.id.textView);
    }

    public ImageView getImageView() {
        return iconView;
    }

    public RadarScanView getScanView() {
        return scanView;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setIcon(int iconId) {
        iconView.setImageResource(iconId);
    }

    public void setIconColor(int iconColor) {
        // Transparent doubles as "unset", so it cannot be applied through this method; the same
        // holds for setScanColor and setTextColor.
        if (iconColor == Color.TRANSPARENT) {
            return;
        }
        ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(iconColor));
    }

    public void setIconSize(final int sizeInPixels) {
        if (sizeInPixels == 0) {
            return;
        }
        // Relies on the layout params the ImageView received from inflation.
        ViewGroup.LayoutParams params = iconView.getLayoutParams();
        params.width = sizeInPixels;
        params.height = sizeInPixels;
        iconView.setLayoutParams(params);
    }

    public void setScanColor(final int scanColor) {
        if (scanColor == Color.TRANSPARENT) {
            return;
        }
        // The scan color drives the sweep's end color, the ring color and the text background's
        // border. The text view's background must be a GradientDrawable, or the cast below throws.
        scanView.setSweepEndColor(scanColor);
        scanView.setRingColor(scanColor);
        ((GradientDrawable) textView.getBackground()).setStroke(strokeWidth, scanColor);
    }

    public void setText(final String text) {
        textView.setText(text);
    }

    public void setTextColor(final int textColor) {
        if (textColor == Color.TRANSPARENT) {
            return;
        }
        textView.setTextColor(textColor);
    }

    public void setTextSize(final int sizeInPixels) {
        if (sizeInPixels == 0) {
            return;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInPixels);
    }

    public void startScan() {
        // RadarScanView.start() removes any pending tick first, so the restart triggered by the
        // following visibility change does not double the animation.
        scanView.start();
        scanView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
        scanning = true;
    }

    public void stopScan() {
        scanView.stop();
        scanView.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        // The flag only mirrors the last call; no method shown here reads it after construction.
        scanning = false;
    }
}
