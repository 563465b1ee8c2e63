/*
 * Acts as a drop-down built on a TextView. A debounced click opens a dialog over either a list of
 * plain strings or a list of ListEntry options, and the chosen index flows back through
 * setSelectedIndex, which updates the shown text and notifies the listener. setItemList and
 * setOptionList each clear the other list, so at most one is active, and both reset the selection
 * before picking index 0. The text appearance comes from a style resource taken from the spi_style
 * attribute or else from the theme's textSpinner attribute, and setStyle applies it.
 */
package com.torvazo.common.comps;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.common.Action;

import java.util.ArrayList;
import java.util.List;

import app.files2.AttrIndex;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.DialogUtils;
import app.files2.ExtendedAlertDialog;
import app.files2.ResourceAttrs;
import app.files2.StyleableIds;

import app.browser.ListEntry;

public class TextSpinner extends TextView {

    /**
     * Title passed to both choosers; it is null when the attribute is absent and no setter was
     * called.
     */
    private String chooserTitle;
    /**
     * Plain strings; when non-null, this list takes precedence over optionList in the click
     * handler.
     */
    private List itemList;
    private List optionList;
    private int styleRes;

    /**
     * -1 means nothing is selected; setSelectedIndex turns every negative value into it.
     */
    private int selectedIndex = -1;
    private ItemSelectedListener onItemSelectedListener;

    /**
     * Instantiates a new text spinner.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public TextSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.TextSpinner, defStyleAttr, 0);
        chooserTitle = a.getString(StyleableIds.TextSpinner_spi_chooserTitle);
        styleRes = a.getResourceId(StyleableIds.TextSpinner_spi_style, 0);
        a.recycle();

        if (styleRes == 0) {
            // fall back to the style given by the theme's textSpinner attribute
            a = context.obtainStyledAttributes(new int[]{ResourceAttrs.textSpinner});
            styleRes = a.getResourceId(0, 0);
            a.recycle();
        }

        // setStyle returns at once for 0, so with neither attribute set the TextView keeps its own
        // defaults.
        setStyle(styleRes);

        setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Nothing to choose from when both lists are null or empty.
                if ((itemList == null || itemList.size() == 0) && (optionList == null || optionList.size() == 0))
                    return;

                // The string chooser receives the current index so it can mark it. Both callbacks
                // store the choice through setSelectedIndex and return true.
                if (itemList != null)
                    showItemChooser(getContext(), chooserTitle, itemList, selectedIndex, new Action.Matcher2<Integer>() {
                        @Override
                        public boolean test(Integer integer) {
                            setSelectedIndex(integer);
                            return true;
                        }
                    });
                else
                    showOptionChooser(getContext(), chooserTitle, optionList, new Action.Matcher2<Integer>() {
                        @Override
                        public boolean test(Integer integer) {
                            setSelectedIndex(integer);
                            return true;
                        }
                    });
            }
        });
    }

    /**
     * Instantiates a new text spinner.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public TextSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Shows a selection dialog for the given items.
     *
     * @param ctx             the ctx
     * @param chooserTitle    the chooser title
     * @param options         the options
     * @param checkedPosition the checked position
     * @param checkConfirmer  the check confirmer
     */
    public static void showItemChooser(Context ctx, String chooserTitle, List options, int checkedPosition, Action.Matcher2 checkConfirmer) {
        DialogUtils.showIndexedChoiceDialogAt(ExtendedAlertDialog.create(ctx, chooserTitle),
                options,
                checkedPosition,
                false, checkConfirmer, null);
    }

    /**
     * Shows a selection dialog for the given list entries.
     *
     * @param ctx            the ctx
     * @param chooserTitle   the chooser title
     * @param options        the options
     * @param checkConfirmer the check confirmer
     */
    public static void showOptionChooser(Context ctx, String chooserTitle, List options, Action.Matcher2 checkConfirmer) {
        // Unlike showItemChooser, no checked position is passed. The current choice of an option
        // list is held in each entry's selected flag, which setSelectedIndex sets.
        DialogUtils.showSelectionChoiceDialog(ExtendedAlertDialog.create(ctx, chooserTitle),
                options,
                false,
                checkConfirmer, null);
    }

    /*
     * Fills the spinner with the names of the given enum values and selects the given one.
     */
    public static List populateFromEnum(TextSpinner ts, Enum[] values, Enum selected, Action.Transformer nameExtractor) {
        List<String> items = new ArrayList<>();
        // Stays 0 when selected is null or not among values; values are compared by identity.
        int selectedIndex = 0;
        for (int i = 0; i < values.length; i++) {
            // The transformer's result is cast to String, so it must return a String for each
            // value.
            items.add((String) nameExtractor.apply(values[i]));
            if (values[i] == selected)
                selectedIndex = i;
        }
        // setItemList already selects index 0 and fires the listener, and the next call then moves
        // to the real choice. For values A, B, C with B selected the index is 1, so the listener
        // sees 0 and then 1. With A selected the second call does nothing.
        ts.setItemList(items);
        ts.setSelectedIndex(selectedIndex);
        return items;
    }

    /**
     * Gets the selected index.
     *
     * @return the selected index
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Sets the item list.
     *
     * @param itemList the new item list
     */
    public void setItemList(List<String> itemList) {
        this.itemList = itemList;
        this.optionList = null;
        // Resetting to -1 first keeps the equality check in setSelectedIndex from skipping index 0
        // when the old selection was also 0, so the text is refreshed for the new list. For a null
        // or empty list the -1 request returns early and the previous text stays shown.
        this.selectedIndex = -1;
        setSelectedIndex(itemList != null && itemList.size() > 0 ? 0 : -1);
    }

    public void setOptionList(List<ListEntry> optionList) {
        this.optionList = optionList;
        this.itemList = null;
        // Same reset as in setItemList, applied to the option list.
        this.selectedIndex = -1;
        setSelectedIndex(optionList != null && optionList.size() > 0 ? 0 : -1);
    }

    /**
     * Sets the selected index.
     *
     * @param newIndex the new selected index
     */
    public void setSelectedIndex(int newIndex) {

        // A non-negative index must be below the size of whichever list is active, and one of the
        // lists must be set.
        if (newIndex < 0)
            newIndex = -1;

        // Choosing the current index again neither rewrites the text nor calls the listener.
        if (newIndex == selectedIndex)
            return;

        selectedIndex = newIndex;
        // Clearing the selection leaves the text and any entry flags as they were and sends no
        // notification.
        if (selectedIndex == -1)
            return;
        if (itemList != null)
            setText((CharSequence) itemList.get(selectedIndex));
        else {
            // Exactly one entry ends up marked selected: the one at the new index.
            for (int i = 0; i < optionList.size(); i++)
                ((ListEntry) optionList.get(i)).setSelected(i == selectedIndex);
            setText(((ListEntry) optionList.get(selectedIndex)).getTitle());
        }
        // The listener hears only actual changes to a non-negative index.
        if (onItemSelectedListener != null)
            onItemSelectedListener.onItemSelected(selectedIndex);
    }

    /**
     * Sets the style resource.
     *
     * @param styleRes the new style
     */
    @SuppressWarnings("deprecation")
    public void setStyle(int styleRes) {
        if (styleRes == 0)
            return;
        // The reads below follow this list's order one by one, so adding an attribute needs a read
        // inserted at the matching position.
        AttrIndex attrIndex = new AttrIndex(
                android.R.attr.gravity,
                android.R.attr.background,
                android.R.attr.textSize,
                android.R.attr.textColor,
                android.R.attr.textStyle,
                android.R.attr.paddingLeft,
                android.R.attr.paddingRight,
                android.R.attr.paddingTop,
                android.R.attr.paddingBottom,
                android.R.attr.drawablePadding,
                android.R.attr.singleLine,
                android.R.attr.maxWidth,
                android.R.attr.ellipsize,
                android.R.attr.state_selected
        );
        TypedArray ta = getContext().obtainStyledAttributes(styleRes, attrIndex.attrs);

        // Defaults used when the style omits a value: start-aligned and vertically centered, 18sp
        // text, single line, no padding. A missing color keeps the current one.
        int gravity = ta.getInt(attrIndex.nextIndex(), Gravity.START | Gravity.CENTER_VERTICAL);
        int resId = ta.getResourceId(attrIndex.nextIndex(), 0);
        int textSizePx = ta.getDimensionPixelSize(attrIndex.nextIndex(), AppUtils.spToPx(getResources(), 18));
        ColorStateList color = ta.getColorStateList(attrIndex.nextIndex());
        int textStyle = ta.getInt(attrIndex.nextIndex(), Typeface.NORMAL);
        int paddingLeft = ta.getDimensionPixelSize(attrIndex.nextIndex(), 0);
        int paddingRight = ta.getDimensionPixelSize(attrIndex.nextIndex(), 0);
        int paddingTop = ta.getDimensionPixelSize(attrIndex.nextIndex(), 0);
        int paddingBottom = ta.getDimensionPixelSize(attrIndex.nextIndex(), 0);
        int drawablePadding = ta.getDimensionPixelSize(attrIndex.nextIndex(), 0);
        boolean singleLine = ta.getBoolean(attrIndex.nextIndex(), true);
        int maxWidth = ta.getDimensionPixelSize(attrIndex.nextIndex(), 0);
        int ellipsize = ta.getInt(attrIndex.nextIndex(), -1);
        boolean selected = ta.getBoolean(attrIndex.nextIndex(), false);

        ta.recycle();

        setGravity(gravity);
        // A style without a background yields 0, which removes any background.
        setBackgroundResource(resId);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        if (color != null)
            setTextColor(color);
        setTypeface(getTypeface(), textStyle);
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        setCompoundDrawablePadding(drawablePadding);
        setSingleLine(singleLine);

        if (maxWidth > 0)
            setMaxWidth(maxWidth);
        // Values 1 to 4 map to START, MIDDLE, END and MARQUEE. The -1 default or any other value
        // leaves the ellipsize setting unchanged.
        switch (ellipsize) {
            case 1:
                setEllipsize(TextUtils.TruncateAt.START);
                break;
            case 2:
                setEllipsize(TextUtils.TruncateAt.MIDDLE);
                break;
            case 3:
                setEllipsize(TextUtils.TruncateAt.END);
                break;
            case 4:
                setEllipsize(TextUtils.TruncateAt.MARQUEE);
                break;
        }
        // The style's state_selected entry becomes the view's selected state.
        setSelected(selected);
    }

    /**
     * Gets the chooser title.
     *
     * @return the chooser title
     */
    public String getChooserTitle() {
        return chooserTitle;
    }

    /**
     * Sets the chooser title.
     *
     * @param chooserTitle the new chooser title
     */
    public void setChooserTitle(String chooserTitle) {
        this.chooserTitle = chooserTitle;
    }

    /**
     * Sets the on item selected listener.
     *
     * @param onItemSelectedListener the new on item selected listener
     */
    public void setOnTextSpinnerItemSelectedListener(ItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Receives the new index after setSelectedIndex changes it to a different non-negative value.
     */
    public interface ItemSelectedListener {
        void onItemSelected(int position);
    }
}
