package com.torvazo.common.comps;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

import app.files2.AttrIndex;
import app.files2.AppUtils;
import app.files2.DimenRes;
import app.files2.LayoutIds;
import app.files2.StyleableIds;
import app.files2.ViewIds;

/**
 * A header with a left container, a right container and a title, inflated from header_layout. In
 * right-to-left contexts the two containers swap roles, so the "left" and "right" methods always
 * refer to the logical start and end side.
 */
public class HeaderLayout extends RelativeLayout {

    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private TextView titleView;

    private int horizontalMargin;
    private boolean rtl;
    private boolean mirrored;

    /**
     * Instantiates a new header layout.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public HeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is used only when reading this view's own attributes below. The superclass
        // gets just the attribute set.
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.HeaderLayout,
                defStyleAttr, 0);
        String title = a.getString(StyleableIds.HeaderLayout_hdl_title);
        int titleStyleId = a.getResourceId(StyleableIds.HeaderLayout_hdl_titleStyle, 0);
        int tleftIcon = a.getResourceId(StyleableIds.HeaderLayout_hdl_leftIcon, 0);
        int trightIcon = a.getResourceId(StyleableIds.HeaderLayout_hdl_rightIcon, 0);
        a.recycle();

        horizontalMargin = getResources().getDimensionPixelSize(DimenRes.marginHor);

        // Must be set before initViews and setTitleWithIcons, which pick containers through this
        // flag.
        rtl = AppUtils.isRtlContext(context);

        initViews();

        setTitleStyle(titleStyleId);

        // The title ends up as the only child of the logical left container, because setTitle
        // moves it there when it is not already inside.
        setTitleWithIcons(title, tleftIcon, trightIcon);
    }

    /**
     * Instantiates a new header layout.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public HeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        // Inflates into this view, so the header content becomes child 0. onFinishInflate relies
        // on that to tell it apart from children declared in XML.
        LayoutInflater.from(getContext()).inflate(LayoutIds.header_layout, this);

        leftLayout = (LinearLayout) findViewById(ViewIds.linearLayoutLeft);
        rightLayout = (LinearLayout) findViewById(ViewIds.linearLayoutRight);
        titleView = (TextView) findViewById(ViewIds.textViewTitle);
        if (rtl) {
            ViewCompat.setLayoutDirection(this, 0);
        }
    }

    /**
     * In right-to-left mode the physical right container plays the left role, and the reverse.
     */
    private LinearLayout getSupposedLeftLayout() {
        return rtl ? rightLayout : leftLayout;
    }

    private LinearLayout getSupposedRightLayout() {
        return rtl ? leftLayout : rightLayout;
    }

    @SuppressWarnings("deprecation")
    private void mirrorLayout() {
        // Called only in right-to-left mode. It flips the anchors between the two containers and
        // swaps the title's left and right icons; top and bottom stay. An anchor of 0 clears a
        // rule.
        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftLayout.getLayoutParams();
        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightLayout.getLayoutParams();

        Drawable[] drawables = titleView.getCompoundDrawables();

        if (rtl) {
            leftParams.addRule(LEFT_OF, 0);
            rightParams.addRule(RIGHT_OF, ViewIds.linearLayoutLeft);
        } else {
            leftParams.addRule(LEFT_OF, ViewIds.linearLayoutRight);
            rightParams.addRule(RIGHT_OF, 0);
        }
        // setCompoundDrawables keeps the bounds already set by setTitleIcons.
        titleView.setCompoundDrawables(drawables[2], drawables[1], drawables[0], drawables[3]);
    }


    @SuppressWarnings("deprecation")
    private void setTitleStyle(int styleRes) {
        // 0 means no style, and the title keeps its inflated look.
        if (styleRes == 0)
            return;

        // The reads below follow the order of this list. Keep both in the same order when changing
        // either.
        AttrIndex attrIndex = new AttrIndex(
                android.R.attr.textSize,
                android.R.attr.textColor,
                android.R.attr.textStyle,
                android.R.attr.padding,
                android.R.attr.drawablePadding,
                android.R.attr.maxWidth,
                android.R.attr.ellipsize,
                android.R.attr.state_selected
        );

        TypedArray typedArray = getContext().obtainStyledAttributes(styleRes, attrIndex.attrs);
        // Defaults apply when the style omits an attribute: 22sp text, black, normal weight, no
        // padding.
        int textSize = typedArray.getDimensionPixelSize(attrIndex.nextIndex(), AppUtils.spToPx(getResources(), 22));
        int textColor = typedArray.getColor(attrIndex.nextIndex(), Color.BLACK);
        int textStyle = typedArray.getInt(attrIndex.nextIndex(), Typeface.NORMAL);
        int padding = typedArray.getDimensionPixelSize(attrIndex.nextIndex(), 0);
        int drawablePadding = typedArray.getDimensionPixelSize(attrIndex.nextIndex(), 0);

        int maxWidth = typedArray.getDimensionPixelSize(attrIndex.nextIndex(), 0);
        int ellipsize = typedArray.getInt(attrIndex.nextIndex(), -1);
        boolean selected = typedArray.getBoolean(attrIndex.nextIndex(), false);

        typedArray.recycle();
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleView.setTextColor(textColor);
        titleView.setTypeface(titleView.getTypeface(), textStyle);
        // Only horizontal padding comes from the style. Top and bottom are always 0.
        titleView.setPadding(padding, 0, padding, 0);
        titleView.setCompoundDrawablePadding(drawablePadding);
        if (maxWidth > 0)
            titleView.setMaxWidth(maxWidth);

        // Any other value, including the -1 default when the style sets none, leaves the ellipsize
        // unchanged.
        switch (ellipsize) {
            case 1:
                titleView.setEllipsize(TextUtils.TruncateAt.START);
                break;
            case 2:
                titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                break;
            case 3:
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                break;
            case 4:
                titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                break;
        }
        titleView.setSelected(selected);
    }

    /**
     * Add the specified view to right header.
     *
     * @param childView the child view
     */
    public void addRightView(View childView) {
        ViewGroup parent = getSupposedRightLayout();
        // Appends at the logical end. In right-to-left mode new views go to position 0, so adding
        // A then B gives physical order B, A.
        parent.addView(childView, !rtl ? parent.getChildCount() : 0);
    }

    /**
     * These overrides are final so subclasses cannot change how direct children are added or
     * removed. Header content belongs in the two containers.
     */
    @Override
    public final void addView(View childView) {
        super.addView(childView);
    }

    /**
     * Add the specified view to right header at the specified index.
     *
     * @param childView the child view
     * @param index     the index
     */
    public void addRightViewAt(View childView, int index) {
        ViewGroup parent = getSupposedRightLayout();
        // In right-to-left mode the index is mirrored as childCount - index. With 3 children,
        // index 0 gives position 3 and index 3 gives 0.
        parent.addView(childView, rtl ? parent.getChildCount() - index : index);
    }

    /**
     * Find right view by id. Returns the right view with the specified id if its found, null if its not.
     *
     * @param id the id
     * @return the view
     */
    public View findRightViewById(int id) {
        ViewGroup parent = getSupposedRightLayout();
        // Searches only direct children of the logical right container and returns the first
        // match, or null.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (v.getId() == id)
                return v;
        }
        return null;
    }

    /**
     * Gets the view at the specified index of right header.
     *
     * @param index the index
     * @return the right view at
     */
    public View getRightViewAt(int index) {
        // Unlike addRightViewAt, this index is the physical position and is not mirrored. An index
        // out of range returns null.
        return getSupposedRightLayout().getChildAt(index);
    }

    /**
     * Removes the right view with the specified id if it exists.
     *
     * @param id the id
     */
    public void removeRightViewById(int id) {
        View v = findRightViewById(id);
        if (v != null)
            removeRightView(v);
    }

    /**
     * Gets the left view count.
     *
     * @return the left view count
     */
    public int getLeftViewCount() {
        return getSupposedLeftLayout().getChildCount();
    }

    /**
     * Gets the left views.
     *
     * @return the left views
     */
    public View[] getLeftViews() {
        // Returns a snapshot in physical child order. Later changes to the container are not
        // reflected.
        List<View> views = new ArrayList<>();
        ViewGroup parent = getSupposedLeftLayout();
        for (int i = 0; i < parent.getChildCount(); i++) {
            views.add(parent.getChildAt(i));
        }
        return views.toArray(new View[]{});
    }

    /**
     * Gets the right view count.
     *
     * @return the right view count
     */
    public int getRightViewCount() {
        return getSupposedRightLayout().getChildCount();
    }

    /**
     * Gets the right views.
     *
     * @return the right views
     */
    public View[] getRightViews() {
        List<View> views = new ArrayList<>();
        ViewGroup parent = getSupposedRightLayout();
        for (int i = 0; i < parent.getChildCount(); i++) {
            views.add(parent.getChildAt(i));
        }
        return views.toArray(new View[]{});
    }

    /**
     * Gets the title text width given the current style is applied.
     *
     * @return the title text width
     */
    public int getTitleTextWidth() {
        String title = titleView.getText().toString();
        // A blank title counts as zero width, without the margins.
        if (AppUtils.isBlank(title))
            return 0;
        // Adds both side margins that setTitle applies, so a 16px margin and 100px of text give
        // 132. Padding and icons are not counted.
        return 2 * horizontalMargin + (int) titleView.getPaint().measureText(title);
    }

    /**
     * Remove the right view.
     *
     * @param view the view
     */
    public void removeRightView(View view) {
        getSupposedRightLayout().removeView(view);
    }

    /**
     * Moves the title view to the left side.
     */
    public void moveTitleToLeft() {
        // A view that still has a parent cannot be added elsewhere, so it is detached first.
        ViewGroup parent = (ViewGroup) titleView.getParent();
        if (parent != null)
            parent.removeView(titleView);
        // Replaces everything else in the logical left container.
        setLeftView(titleView);
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Sets the title of the header.
     *
     * @param title the new title
     */
    public void setTitle(String title) {
        // Moving the title here clears any other left views.
        if (getSupposedLeftLayout().indexOfChild(titleView) == -1)
            moveTitleToLeft();
        // A null title gets no side margins. Any other text, even empty, gets horizontalMargin on
        // both sides.
        titleView.setText(title);
        ((LinearLayout.LayoutParams) titleView.getLayoutParams()).setMargins(title != null ? horizontalMargin : 0, 0, title != null ? horizontalMargin : 0, 0);
    }

    /**
     * Sets the title icons.
     *
     * @param leftIcon  the left icon
     * @param rightIcon the right icon
     */
    public void setTitleIcons(int leftIcon, int rightIcon) {
        // These are resource ids, with 0 for none. They are physical left and right, and
        // mirrorLayout swaps them on attach in right-to-left mode.
        titleView.setCompoundDrawablesWithIntrinsicBounds(leftIcon, 0, rightIcon, 0);
    }

    /**
     * Sets the title icons and text.
     *
     * @param title     the title
     * @param leftIcon  the left icon
     * @param rightIcon the right icon
     */
    public void setTitleWithIcons(String title, int leftIcon, int rightIcon) {
        setTitle(title);
        setTitleIcons(leftIcon, rightIcon);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Mirrors only on the first attach.
        if (rtl && !mirrored) {
            mirrorLayout();
            mirrored = true;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Moves every child declared in XML, in order, into the right container and leaves the
        // inflated header at index 0. Index 1 is read again on each pass because a removal shifts
        // the rest down.
        while (true) {
            View v = getChildAt(1);
            if (v == null)
                break;
            removeView(v);
            addRightView(v);
        }
    }

    /**
     * Sets the left custom view.
     *
     * @param view the new left view
     */
    public void setLeftView(View view) {
        ViewGroup parent = getSupposedLeftLayout();
        // Existing views are removed, and null just clears the container.
        parent.removeAllViews();
        if (view != null)
            parent.addView(view);
    }

    /**
     * Sets the right custom view, removing any of its existing views.
     *
     * @param view the new right view
     */
    public void setRightView(View view) {
        ViewGroup parent = getSupposedRightLayout();
        parent.removeAllViews();
        if (view != null)
            parent.addView(view);
    }

    /**
     * Sets the right view width.
     *
     * @param width the new width of the right view
     */
    public void setRightViewWidth(int width) {
        // Changes only the layout params, so the new width shows on the next layout pass.
        getSupposedRightLayout().getLayoutParams().width = width;
    }

    @Override
    public final void removeAllViews() {
        super.removeAllViews();
    }

    @Override
    public final void removeAllViewsInLayout() {
        super.removeAllViewsInLayout();
    }

    @Override
    public final void removeView(View view) {
        super.removeView(view);
    }

    @Override
    public final void removeViewAt(int index) {
        super.removeViewAt(index);
    }

    @Override
    public final void removeViewInLayout(View view) {
        super.removeViewInLayout(view);
    }

    @Override
    public final void removeViews(int start, int count) {
        super.removeViews(start, count);
    }

    @Override
    public final void removeViewsInLayout(int start, int count) {
        super.removeViewsInLayout(start, count);
    }

    @Override
    public final void addView(View child, int index) {
        super.addView(child, index);
    }

    @Override
    public final void addView(View child, int width, int height) {
        super.addView(child, width, height);
    }

    @Override
    public final void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }
}
