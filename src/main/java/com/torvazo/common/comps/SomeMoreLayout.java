/*
 * Shows up to maxDisplay of the given items as single-line text views, followed by a "... + n"
 * view that counts the rest. A debounced click opens a dialog listing every item's toString text
 * under a quantity title. setItems is the only method that builds child views. The setters for
 * width, style, icon and max display change state that createItemView and createMoreView read, so
 * they take effect only on the next setItems call.
 */
package com.torvazo.common.comps;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.files2.AttrIndex;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.DialogUtils;
import app.files2.ExtendedAlertDialog;
import app.files2.StringIds;
import app.files2.StyleableIds;

public class SomeMoreLayout extends LinearLayout {

    /**
     * Kept after setItems so the click dialog can list all items, including those hidden behind
     * the more view.
     */
    private Object[] items;
    private int itemMaxWidth;
    private int itemStyle;
    /**
     * Number of item views shown before the more view. Zero or less never matches the cut-off test
     * in setItems, so every item is then shown.
     */
    private int maxDisplay = 3;
    private Drawable displayIcon;

    /**
     * Instantiates a new some more layout.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public SomeMoreLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.SomeMoreLayout, defStyleAttr, 0);
        // Each attribute falls back to the field's current value, so an absent attribute keeps the
        // defaults declared above.
        itemMaxWidth = a.getDimensionPixelSize(StyleableIds.SomeMoreLayout_sml_itemWidth, itemMaxWidth);
        itemStyle = a.getResourceId(StyleableIds.SomeMoreLayout_sml_itemStyle, itemStyle);
        maxDisplay = a.getInt(StyleableIds.SomeMoreLayout_sml_maxDisplay, maxDisplay);
        int displayIconId = a.getResourceId(StyleableIds.SomeMoreLayout_sml_displayIcon, 0);
        a.recycle();
        if (displayIconId != 0)
            displayIcon = AppUtils.getDrawableCompat(getContext(), displayIconId);
        setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // A null or empty items array makes the click do nothing.
                if (items != null && items.length != 0) {
                    List<String> strings = new ArrayList<>();
                    for (int i = 0; i < items.length; i++) {
                        strings.add(items[i].toString());
                    }
                    String msg = AppUtils.formatQuantity(getContext(), items.length, StringIds.item, StringIds.items);
                    DialogUtils.showSimpleMessageList(ExtendedAlertDialog.create(getContext(), msg), strings);
                }
            }
        });
    }

    /**
     * Instantiates a new some more layout.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public SomeMoreLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private TextView createItemView(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        // In a horizontal layout items are sized to their text; in a vertical one each item
        // stretches across the full width.
        if (getOrientation() == HORIZONTAL)
            tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        else
            tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A positive itemMaxWidth replaces the width set above with that fixed pixel value rather
        // than capping it.
        if (itemMaxWidth > 0)
            tv.getLayoutParams().width = itemMaxWidth;
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.START);
        // Style values are read in the order of the attribute list, so a new attribute needs its
        // read added at the matching position.
        if (itemStyle != 0) {
            AttrIndex attrIndex = new AttrIndex(
                    android.R.attr.background,
                    android.R.attr.textSize,
                    android.R.attr.textColor,
                    android.R.attr.textStyle,
                    android.R.attr.padding,
                    android.R.attr.drawablePadding
            );
            TypedArray a = getContext().obtainStyledAttributes(itemStyle, attrIndex.attrs);
            int resId = a.getResourceId(attrIndex.nextIndex(), 0);
            int size = a.getDimensionPixelSize(attrIndex.nextIndex(), AppUtils.spToPx(getResources(), 20));
            ColorStateList color = a.getColorStateList(attrIndex.nextIndex());
            int style = a.getInt(attrIndex.nextIndex(), Typeface.NORMAL);
            int padding = a.getDimensionPixelSize(attrIndex.nextIndex(), 0);
            int drawPadding = a.getDimensionPixelSize(attrIndex.nextIndex(), 0);
            a.recycle();
            // A style without a background yields 0, which clears any background.
            tv.setBackgroundResource(resId);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            // Without a text color in the style, the TextView's default color is kept.
            if (color != null)
                tv.setTextColor(color);
            tv.setTypeface(tv.getTypeface(), style);
            tv.setPadding(padding, padding, padding, padding);
            tv.setCompoundDrawablePadding(drawPadding);
        }
        return tv;
    }

    private TextView createMoreView() {
        // Reuses the item styling, then replaces the text and the layout params; the wrap-content
        // params drop any fixed itemMaxWidth width. For example, 5 items with maxDisplay 3 give
        // "... + 2".
        TextView tv = createItemView(null);
        tv.setText("... + " + (items.length - maxDisplay));
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, displayIcon, null);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Falls back to 5dp between the text and the icon when the style set no drawable padding.
        if (tv.getCompoundDrawablePadding() == 0)
            tv.setCompoundDrawablePadding(AppUtils.dpToPx(getResources(), 5));
        return tv;
    }

    /**
     * Gets the display icon.
     *
     * @return the display icon
     */
    public Drawable getDisplayIcon() {
        return displayIcon;
    }

    /**
     * Gets the item max width.
     *
     * @return the item max width
     */
    public int getItemMaxWidth() {
        return itemMaxWidth;
    }

    /**
     * Gets the item style.
     *
     * @return the item style
     */
    public int getItemStyle() {
        return itemStyle;
    }

    /**
     * Gets the items.
     *
     * @return the items
     */
    public Object[] getItems() {
        return items;
    }

    /**
     * Gets the max display.
     *
     * @return the max display
     */
    public int getMaxDisplay() {
        return maxDisplay;
    }

    /**
     * Sets the display icon.
     *
     * @param displayIcon the new display icon
     */
    public void setDisplayIcon(Drawable displayIcon) {
        this.displayIcon = displayIcon;
    }

    /**
     * Sets the item max width.
     *
     * @param itemMaxWidth the new item max width
     */
    public void setItemMaxWidth(int itemMaxWidth) {
        this.itemMaxWidth = itemMaxWidth;
    }

    /**
     * Sets the item style.
     *
     * @param itemStyle the new item style
     */
    public void setItemStyle(int itemStyle) {
        this.itemStyle = itemStyle;
    }

    /**
     * Sets the items.
     *
     * @param items the new items
     */
    public void setItems(Object[] items) {
        this.items = items;
        removeAllViews();
        // With maxDisplay 3, five items add item views 0 to 2, then at index 2 the more view "...
        // + 2", and the loop stops. Exactly three items add all three with no more view, because
        // index 2 is then the last.
        for (int i = 0; i < items.length; i++) {
            addView(createItemView(items[i].toString()));
            if (i < items.length - 1 && i == maxDisplay - 1) {
                addView(createMoreView());
                break;
            }
        }
    }

    /**
     * Sets the max display.
     *
     * @param maxDisplay the new max display
     */
    public void setMaxDisplay(int maxDisplay) {
        this.maxDisplay = maxDisplay;
    }
}
