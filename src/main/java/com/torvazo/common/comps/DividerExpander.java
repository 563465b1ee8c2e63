/*
 * A clickable divider bar that shows an expand/collapse icon and resizes a separate view between
 * two heights, optionally with animation. The constructor reads theme defaults and then XML
 * attributes, inflates the bar's layout, and installs a debounced click that toggles the expanded
 * state. setExpandableView only records the target and its heights. measureHeights then resolves a
 * negative fit height to pixels, either when called directly or on the next ON_RESUME if this
 * object observes a lifecycle. setExpanded then swaps the icon and either sets the target's layout
 * height or animates it.
 */
package com.torvazo.common.comps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.files2.DrawableIds;
import app.files2.ViewIds;
import app.files2.LayoutIds;
import app.files2.AttrIndex;
import app.files2.StyleableIds;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.ResourceAttrs;

public class DividerExpander extends LinearLayout implements LifecycleObserver {

    private View expandableView;
    private int minHeight;
    private int maxHeight;
    /**
     * Pixel heights used as animation endpoints; both stay 0 until measureHeights runs.
     */
    private int measuredMinHeight;
    private int measuredMaxHeight;

    /**
     * Set by setExpandableView and cleared in onResume, so a newly assigned view is measured on
     * the next resume.
     */
    private boolean pendingMeasure;
    private boolean expanded;
    private boolean animateTransition = true;

    private long animationDuration = 500L;

    private Drawable minimizedIcon;
    private Drawable maximizedIcon;
    private LinearLayout iconContainer;
    private ImageView icon;

    public DividerExpander(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        // Retrieve default icons from theme attributes
        TypedArray tv = getContext().obtainStyledAttributes(new int[]{
                ResourceAttrs.dividerIconMinimized, ResourceAttrs.dividerIconMaximized
        });
        // Theme attributes supply the icons when the XML leaves them unset; the built-in drawables
        // are used when the theme lacks them too.
        int defMinimizedIconId = tv.getResourceId(0, DrawableIds.Default_DividerIconMinimized);
        int defMaximizedIconId = tv.getResourceId(1, DrawableIds.Default_DividerIconMaximized);
        tv.recycle();

        // Retrieve attributes from the xml
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.DividerExpander, defStyle, 0);
        int minimizedIconId = a.getResourceId(StyleableIds.DividerExpander_de_minimizedIcon, defMinimizedIconId);
        int maximizedIconId = a.getResourceId(StyleableIds.DividerExpander_de_maximizedIcon, defMaximizedIconId);
        int layoutStyleId = a.getResourceId(StyleableIds.DividerExpander_de_layoutStyle, 0);
        int iconStyleId = a.getResourceId(StyleableIds.DividerExpander_de_iconStyle, 0);
        // expanded keeps its field default, false, when the attribute is absent.
        this.expanded = a.getBoolean(StyleableIds.DividerExpander_de_expanded, this.expanded);
        a.recycle();

        minimizedIcon = AppUtils.getDrawableCompat(getContext(), minimizedIconId);
        maximizedIcon = AppUtils.getDrawableCompat(getContext(), maximizedIconId);

        initViews();
        // Styles are applied after initViews because they modify the inflated container and icon.
        setLayoutStyle(layoutStyleId);
        setIconStyle(iconStyleId);
        setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                setExpanded(!DividerExpander.this.expanded);
            }
        });
    }

    private void initViews() {
        inflate(getContext(), LayoutIds.divider_expander, this);
        iconContainer = (LinearLayout) findViewById(ViewIds.linearLayout);
        icon = (ImageView) findViewById(ViewIds.imageView);
    }

    private void updateHeight() {
        if (expandableView == null)
            return;

        // Negative heights such as WRAP_CONTENT cannot be interpolated, so the animation runs
        // between measured pixel values. Example: min 0 and max WRAP_CONTENT measured as 300
        // animate 0 to 300 on expand. Equal measured values, as before any measurement when both
        // are 0, go straight to the final height.
        if (animateTransition && measuredMinHeight != measuredMaxHeight) {
            ValueAnimator val = ValueAnimator.ofInt(
                    expanded ? measuredMinHeight : measuredMaxHeight,
                    expanded ? measuredMaxHeight : measuredMinHeight);
            val.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = expandableView.getLayoutParams();
                    layoutParams.height = value;
                    expandableView.setLayoutParams(layoutParams);
                }
            });
            // Apply the exact final height once the animation ends
            val.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ViewGroup.LayoutParams layoutParams = expandableView.getLayoutParams();
                    // Restoring the raw value, e.g. WRAP_CONTENT instead of 300, lets the view
                    // follow later content changes.
                    layoutParams.height = expanded ? maxHeight : minHeight;
                    expandableView.setLayoutParams(layoutParams);
                }
            });
            val.setDuration(animationDuration);
            val.start();
        } else {
            ViewGroup.LayoutParams layoutParams = expandableView.getLayoutParams();
            layoutParams.height = expanded ? maxHeight : minHeight;
            expandableView.setLayoutParams(layoutParams);
        }
    }

    private void setIconStyle(int iconStyleId) {
        if (iconStyleId == 0)
            return;

        // Only background, padding and layout_margin are read; padding and margin are applied
        // equally to all four sides.
        AttrIndex index = new AttrIndex(android.R.attr.background, android.R.attr.padding, android.R.attr.layout_margin);
        TypedArray ta = getContext().obtainStyledAttributes(iconStyleId, index.attrs);
        int background = ta.getResourceId(index.nextIndex(), 0);
        int padding = ta.getDimensionPixelSize(index.nextIndex(), 0);
        int margin = ta.getDimensionPixelSize(index.nextIndex(), 0);
        ta.recycle();

        icon.setBackgroundResource(background);
        icon.setPadding(padding, padding, padding, padding);
        ViewGroup.MarginLayoutParams marginParam = (LinearLayout.LayoutParams) icon.getLayoutParams();
        marginParam.setMargins(margin, margin, margin, margin);
        icon.setLayoutParams(marginParam);
    }

    private void setLayoutStyle(int layoutStyleId) {
        if (layoutStyleId == 0)
            return;

        AttrIndex index = new AttrIndex(
                android.R.attr.background, android.R.attr.padding,
                android.R.attr.layout_margin, android.R.attr.layout_height);
        TypedArray ta = getContext().obtainStyledAttributes(layoutStyleId, index.attrs);
        int background = ta.getResourceId(index.nextIndex(), 0);
        int padding = ta.getDimensionPixelSize(index.nextIndex(), 0);
        int margin = ta.getDimensionPixelSize(index.nextIndex(), 0);
        // A missing layout_height falls back to WRAP_CONTENT.
        int marginheight = ta.getLayoutDimension(index.nextIndex(), ViewGroup.LayoutParams.WRAP_CONTENT);
        ta.recycle();

        iconContainer.setBackgroundResource(background);
        iconContainer.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams marginParam = (LinearLayout.LayoutParams) iconContainer.getLayoutParams();
        marginParam.setMargins(margin, margin, margin, margin);
        marginParam.height = marginheight;
        iconContainer.setLayoutParams(marginParam);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // A resume without a new setExpandableView since the last one does not remeasure.
        if (pendingMeasure)
            measureHeights();
        pendingMeasure = false;
    }

    /**
     * setExpandableView allows at most one negative bound. That bound is placed in the layout
     * params, and the view is measured with no constraints. Its measured height becomes that
     * bound's pixel value, while the other bound is used as given. Example: min 0 and max -2 give
     * params.height -2; a measured height of 300 yields measuredMin 0 and measuredMax 300.
     */
    public void measureHeights() {
        if (expandableView == null)
            return;

        ViewGroup.LayoutParams params = expandableView.getLayoutParams();
        if (minHeight < 0 && minHeight != params.height)
            params.height = minHeight;
        else if (maxHeight < 0 && maxHeight != params.height)
            params.height = maxHeight;
        expandableView.setLayoutParams(params);

        expandableView.measure(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        measuredMinHeight = (minHeight < 0 && minHeight == params.height) ?
                expandableView.getMeasuredHeight() : minHeight;
        measuredMaxHeight = (maxHeight < 0 && maxHeight == params.height) ?
                expandableView.getMeasuredHeight() : maxHeight;

        // Leaves the height for the current state in place, keeping a negative constant unresolved
        // in the layout.
        params.height = expanded ? maxHeight : minHeight;
        expandableView.setLayoutParams(params);
    }

    public void setAnimateTransition(boolean animateTransition) {
        this.animateTransition = animateTransition;
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }

    public DividerExpander(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The single-argument addView does nothing, so children added through it are discarded.
     */
    @Override
    public void addView(View child) {
    }

    public View getExpandableView() {
        return expandableView;
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        icon.setEnabled(enabled);
        // A disabled icon is dimmed to 40% opacity.
        AppUtils.setViewAlpha(icon, enabled ? 1 : 0.4f);
    }

    public void setOnExpanderStateChangedListener(ExpanderStateListener onExpanderStateChangedListener) {
    }

    /**
     * Heights are pixels, or negative layout constants meaning fit to content. Equal bounds such
     * as (0, 0), or two negative ones such as (WRAP_CONTENT, MATCH_PARENT), throw. Nothing is
     * measured here; until measureHeights runs, expanding will not animate.
     */
    public void setExpandableView(View view, int minHeight, int maxHeight) {
        if (minHeight == maxHeight)
            throw new IllegalArgumentException("minimum and maximum cannot be the same.");
        if (minHeight < 0 && maxHeight < 0)
            throw new IllegalArgumentException("minimum and maximum cannot both be fit.");

        expandableView = view;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        pendingMeasure = true;
    }

    /**
     * The icon updates even without an expandable view; in that case updateHeight returns at once.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        updateIcon();
        updateHeight();
    }

    public void setMaximizedIcon(Drawable maximizedIcon) {
        this.maximizedIcon = maximizedIcon;
        updateIcon();
    }

    public void setMinimizedIcon(Drawable minimizedIcon) {
        this.minimizedIcon = minimizedIcon;
        updateIcon();
    }

    public ImageView getImageView() {
        return icon;
    }

    private void updateIcon() {
        // Shows the maximized icon while expanded and the minimized one otherwise.
        icon.setImageDrawable(expanded ? maximizedIcon : minimizedIcon);
    }

    public interface ExpanderStateListener {
    }
}
