/*
 * A collapsible section widget: it inflates a fixed layout with a clickable header, an optional
 * menu icon and an optional opposite icon, and a body that holds a content area, a progress bar
 * and an empty-state text. The constructor first reads icon defaults from the theme, then this
 * view's own attributes. It applies each optional style resource to its child view, then sets the
 * title, icons and expanded state, and hides both icons by passing null listeners. A header tap
 * toggles the expanded state, which shows or hides the body, swaps the header's state icon and
 * notifies the listener only on a real change. After inflation, children declared in XML are moved
 * into the content container. setLoading and showEmptyContent choose which of content, progress
 * bar and empty text is visible.
 */
package com.torvazo.common.comps;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.files2.AppUtils;
import app.files2.AttrIndex;
import app.files2.DebouncedClickListener;
import app.files2.DrawableIds;
import app.files2.LayoutIds;
import app.files2.ResourceAttrs;
import app.files2.StyleableIds;
import app.files2.ViewIds;

public class ExpanderLayout extends RelativeLayout {

    /**
     * An interface for a listener that will be called when an {@link ExpanderLayout} state
     * changes.
     */
    public interface ExpanderStateListener {
        /**
         * Called when the expanded state (i.e. visibility of body) changes.
         *
         * @param expanded Whether or not this {@link ExpanderLayout} is expanded.
         */
        void onExpandedChanged(boolean expanded);
    }

    /**
     * Starts true and serves as the default for the exp_expanded attribute, so a view without that
     * attribute starts expanded.
     */
    private boolean expanded = true;
    private RelativeLayout root;
    private LinearLayout body;
    private LinearLayout content;
    private TextView header;
    private TextView emptyContent;
	private ImageView menuIcon;
	private ImageView oppositeIcon;
	private ProgressBar loadingProgressBar;
	/**
	 * Captured by setMenuStyle and setOppositeStyle after any style is applied; the click-listener
	 * setters restore these when a listener is set and clear the background when it is removed.
	 */
	private Drawable menuBackground;
	private Drawable oppositeBackground;
	private Drawable minimizedIcon;
	private Drawable maximizedIcon;
	private Drawable defaultMenuIcon;
	private Drawable oppositeIconDrawable; // null if not set
	/**
	 * Must be set before initViews runs, because initViews reads it to decide the layout
	 * direction.
	 */
	private boolean rtl; // whether the context locale is rtl or not
    private ExpanderStateListener expanderStateListener;

    public ExpanderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpanderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        // Theme-level lookup: indices 0, 1 and 2 follow the order of this array, and the
        // DrawableIds values are used when the theme defines none.
        TypedArray a = getContext().obtainStyledAttributes(new int[] {
			ResourceAttrs.expanderIconMinimized,
			ResourceAttrs.expanderIconMaximized,
			ResourceAttrs.expanderMenuIcon
		});
		int minimizedIconDefault = a.getResourceId(0, DrawableIds.Default_ExpanderIconMinimized);
		int maximizedIconDefault = a.getResourceId(1, DrawableIds.Default_ExpanderIconMaximized);
		int menuIconDefault = a.getResourceId(2, DrawableIds.Default_ExpanderMenuIcon);
		a.recycle();

        // Per-view attributes override the theme values read above; every style id defaults to 0,
        // which each setXStyle method treats as "leave the inflated look unchanged".
        a = getContext().obtainStyledAttributes(attrs, StyleableIds.ExpanderLayout, defStyle, 0);
        String title = a.getString(StyleableIds.ExpanderLayout_exp_title);
		int minimizedIcon = a.getResourceId(StyleableIds.ExpanderLayout_exp_minimizedIcon, minimizedIconDefault);
		int maximizedIcon = a.getResourceId(StyleableIds.ExpanderLayout_exp_maximizedIcon, maximizedIconDefault);
		int menuIcon = a.getResourceId(StyleableIds.ExpanderLayout_exp_menuIcon, menuIconDefault);
		int oppositeIcon = a.getResourceId(StyleableIds.ExpanderLayout_exp_oppositeIcon, 0);
		int headerStyle = a.getResourceId(StyleableIds.ExpanderLayout_exp_headerStyle, 0);
		int menuStyle = a.getResourceId(StyleableIds.ExpanderLayout_exp_menuStyle, 0);
		int oppositeStyle = a.getResourceId(StyleableIds.ExpanderLayout_exp_oppositeStyle, 0);
		int bodyStyle = a.getResourceId(StyleableIds.ExpanderLayout_exp_bodyStyle, 0);
        int contentStyle = a.getResourceId(StyleableIds.ExpanderLayout_exp_contentStyle, 0);
        int progressStyle = a.getResourceId(StyleableIds.ExpanderLayout_exp_loadingProgressBarStyle, 0);
        int emptyContentStyle = a.getResourceId(StyleableIds.ExpanderLayout_exp_emptyContentStyle, 0);
        // The local variable shadows the field; the field's current value (true) is the fallback.
        boolean expanded = a.getBoolean(StyleableIds.ExpanderLayout_exp_expanded, this.expanded);
        a.recycle();

		this.minimizedIcon = AppUtils.getDrawableCompat(getContext(), minimizedIcon);
		this.maximizedIcon = AppUtils.getDrawableCompat(getContext(), maximizedIcon);
		this.defaultMenuIcon = AppUtils.getDrawableCompat(getContext(), menuIcon);
		// With no opposite icon attribute the drawable stays null, and setOppositeIcon(null) below
		// leaves the image empty.
		if (oppositeIcon != 0)
			this.oppositeIconDrawable = AppUtils.getDrawableCompat(getContext(), oppositeIcon);
		this.rtl = AppUtils.isRtlContext(getContext());

        // The child views must exist before any style setter dereferences them. setMenuStyle and
        // setOppositeStyle must run before the listener setters below, because those restore the
        // backgrounds that the style setters capture.
        initViews();
		setHeaderStyle(headerStyle);
		setMenuStyle(menuStyle);
		setOppositeStyle(oppositeStyle);
        setBodyStyle(bodyStyle);
        setContentStyle(contentStyle);
        setLoadingProgressBarStyle(progressStyle);
        setEmptyContentStyle(emptyContentStyle);

        setTitle(title);
        setMenuIcon(defaultMenuIcon);
        setOppositeIcon(oppositeIconDrawable);
        // Refreshes body visibility and the header icon even when the value equals the field; no
        // listener is registered yet, so nothing is notified.
        setExpanded(expanded);
        // Null listeners hide both icons and clear their backgrounds until a caller registers real
        // listeners.
        setOnMenuClickListener(null);
        setOnOppositeClickListener(null);

        // Reads the field at click time, so each tap inverts whatever state is current, including
        // states set by setExpanded calls.
        header.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                setExpanded(!ExpanderLayout.this.expanded);
            }
        });
    }

    private void initViews() {
        // Inflating with this view as the parent makes the inflated root child 0, which
        // onFinishInflate relies on when it skips index 0.
        LayoutInflater.from(getContext()).inflate(LayoutIds.expander_layout, this);

        root = (RelativeLayout)findViewById(ViewIds.relativeLayoutRoot);
        body = (LinearLayout)findViewById(ViewIds.linearLayoutBody);
        content = (LinearLayout)findViewById(ViewIds.linearLayoutContent);
        header = (TextView)findViewById(ViewIds.textViewHeader);
        menuIcon = (ImageView)findViewById(ViewIds.imageViewMenu);
        oppositeIcon = (ImageView)findViewById(ViewIds.imageViewOpposite);
        loadingProgressBar = (ProgressBar)findViewById(ViewIds.progressBarLoading);
        emptyContent = (TextView)findViewById(ViewIds.textViewEmptyContent);

		// In RTL locales the whole widget is forced to LTR, so the icon positions stay fixed. Only
		// the header, whose margins are passed through AppUtils.flipViewMargins, is switched to
		// RTL for its text.
		if (rtl) {
			ViewCompat.setLayoutDirection(this, ViewCompat.LAYOUT_DIRECTION_LTR);
			AppUtils.flipViewMargins(header, true);
			ViewCompat.setLayoutDirection(header, ViewCompat.LAYOUT_DIRECTION_RTL);
		}
    }

	/**
	 * Expanded shows maximizedIcon and collapsed shows minimizedIcon. In RTL the icon goes in the
	 * right compound slot, otherwise in the left one, so it sits where the text begins.
	 */
	private void updateTitleIcon() {
		if (rtl)
			header.setCompoundDrawablesWithIntrinsicBounds(null, null, expanded ? maximizedIcon : minimizedIcon, null);
		else
			header.setCompoundDrawablesWithIntrinsicBounds(expanded ? maximizedIcon : minimizedIcon, null, null, null);
    }

	/**
	 * Each value is read with l.nextIndex() in the same order the attributes were passed to
	 * AttrIndex, so the reads must stay in that order.
	 */
	private void setBodyStyle(int bodyStyle) {
	    if (bodyStyle == 0) return;

		AttrIndex l = new AttrIndex(android.R.attr.background, android.R.attr.padding, android.R.attr.layout_margin);
		TypedArray a = getContext().obtainStyledAttributes(bodyStyle, l.attrs);
        int background = a.getResourceId(l.nextIndex(), 0);
        int padding = a.getDimensionPixelSize(l.nextIndex(), 0);
        int margin = a.getDimensionPixelSize(l.nextIndex(), 0);
        a.recycle();

        // A style without a background passes 0, which removes any background the body had.
        body.setBackgroundResource(background);
        // One padding value is applied to all four sides; for example, 8px from the style gives
        // 8px on each edge. The margin works the same way.
        body.setPadding(padding, padding, padding, padding);
        // The margin is changed in place on the body's RelativeLayout.LayoutParams without calling
        // setLayoutParams.
        LayoutParams lp = (LayoutParams)body.getLayoutParams();
        lp.setMargins(margin, margin, margin, margin);
    }

	private void setContentStyle(int contentStyle) {
		if (contentStyle == 0) return;

		AttrIndex l = new AttrIndex(android.R.attr.orientation, android.R.attr.background, android.R.attr.padding, android.R.attr.layout_margin);
		TypedArray a = getContext().obtainStyledAttributes(contentStyle, l.attrs);
        // Falls back to vertical when the style gives no orientation.
        int orientation = a.getInt(l.nextIndex(), LinearLayout.VERTICAL);
        int background = a.getResourceId(l.nextIndex(), 0);
        int padding = a.getDimensionPixelSize(l.nextIndex(), 0);
        int margin = a.getDimensionPixelSize(l.nextIndex(), 0);
        a.recycle();

        content.setOrientation(orientation);
        content.setBackgroundResource(background);
        content.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)content.getLayoutParams();
        lp.setMargins(margin, margin, margin, margin);
    }

	private void setEmptyContentStyle(int emptyContentStyle) {
		if (emptyContentStyle == 0) return;

		AttrIndex l = new AttrIndex(android.R.attr.background, android.R.attr.textSize, android.R.attr.textColor,
			android.R.attr.textStyle, android.R.attr.padding, android.R.attr.drawablePadding, android.R.attr.layout_margin);
		TypedArray a = getContext().obtainStyledAttributes(emptyContentStyle, l.attrs);
        int background = a.getResourceId(l.nextIndex(), 0);
        // The fallback is the current size in pixels, and setTextSize below uses pixel units, so
        // the value is not scaled a second time. For example, 14sp at density 2 is read as 28 and
        // applied as 28px.
        int textSize = a.getDimensionPixelSize(l.nextIndex(), (int)emptyContent.getTextSize());
        int textColor = a.getColor(l.nextIndex(), emptyContent.getCurrentTextColor());
        // setTypeface below keeps the current typeface and only applies this style; without the
        // attribute the style is normal.
        int textStyle = a.getInt(l.nextIndex(), Typeface.NORMAL);
        int padding = a.getDimensionPixelSize(l.nextIndex(), 0);
		int drawablePadding = a.getDimensionPixelSize(l.nextIndex(), 0);
		int margin = a.getDimensionPixelSize(l.nextIndex(), 0);
        a.recycle();

        emptyContent.setBackgroundResource(background);
        emptyContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        emptyContent.setTextColor(textColor);
        emptyContent.setTypeface(emptyContent.getTypeface(), textStyle);
        emptyContent.setPadding(padding, padding, padding, padding);
        emptyContent.setCompoundDrawablePadding(drawablePadding);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)emptyContent.getLayoutParams();
        lp.setMargins(margin, margin, margin, margin);
    }

	private void setHeaderStyle(int headerStyle) {
		if (headerStyle == 0) return;

		AttrIndex l = new AttrIndex(android.R.attr.background, android.R.attr.textSize, android.R.attr.textColor,
			android.R.attr.textStyle, android.R.attr.padding, android.R.attr.drawablePadding, android.R.attr.layout_height);
		TypedArray a = getContext().obtainStyledAttributes(headerStyle, l.attrs);
        int background = a.getResourceId(l.nextIndex(), 0);
        int textSize = a.getDimensionPixelSize(l.nextIndex(), (int)header.getTextSize());
        int textColor = a.getColor(l.nextIndex(), header.getCurrentTextColor());
        int textStyle = a.getInt(l.nextIndex(), Typeface.NORMAL);
        int padding = a.getDimensionPixelSize(l.nextIndex(), 0);
        int drawablePadding = a.getDimensionPixelSize(l.nextIndex(), 0);
        // getLayoutDimension also accepts match_parent and wrap_content; wrap_content is used when
        // the style omits the height.
        int height = a.getLayoutDimension(l.nextIndex(), LayoutParams.WRAP_CONTENT);
        a.recycle();

        header.setBackgroundResource(background);
        header.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        header.setTextColor(textColor);
        header.setTypeface(header.getTypeface(), textStyle);
        header.setPadding(padding, padding, padding, padding);
        header.setCompoundDrawablePadding(drawablePadding);
        // The header's params are LinearLayout params, so the inflated layout holds the header in
        // a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
    }

	private void setLoadingProgressBarStyle(int progressStyle) {
		if (progressStyle == 0) return;

		AttrIndex l = new AttrIndex(android.R.attr.indeterminateDrawable, android.R.attr.minWidth, android.R.attr.minHeight, android.R.attr.layout_margin);
		TypedArray a = getContext().obtainStyledAttributes(progressStyle, l.attrs);
        int indeterminteDrawable = a.getResourceId(l.nextIndex(), 0);
        int minWidth = a.getDimensionPixelSize(l.nextIndex(), 0);
        int minHeight = a.getDimensionPixelSize(l.nextIndex(), 0);
        int margin = a.getDimensionPixelSize(l.nextIndex(), 0);
        a.recycle();

        // The indeterminate drawable is replaced only when the style names one; the minimum sizes
        // fall back to 0.
        if (indeterminteDrawable != 0)
            loadingProgressBar.setIndeterminateDrawable(AppUtils.getDrawableCompat(getContext(), indeterminteDrawable));
        loadingProgressBar.setMinimumWidth(minWidth);
        loadingProgressBar.setMinimumHeight(minHeight);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)loadingProgressBar.getLayoutParams();
        lp.setMargins(margin, margin, margin, margin);
    }

	private void setMenuStyle(int menuStyle) {
		if (menuStyle != 0) {
			AttrIndex l = new AttrIndex(android.R.attr.background, android.R.attr.padding);
			TypedArray a = getContext().obtainStyledAttributes(menuStyle, l.attrs);
			int background = a.getResourceId(l.nextIndex(), 0);
			int padding = a.getDimensionPixelSize(l.nextIndex(), 0);
			a.recycle();

			menuIcon.setBackgroundResource(background);
			menuIcon.setPadding(padding, padding, padding, padding);
		}
		// Captured even when no style is given, so the inflated default background can be restored
		// later.
		menuBackground = menuIcon.getBackground();
    }

	private void setOppositeStyle(int oppositeStyle) {
		if (oppositeStyle != 0) {
			AttrIndex l = new AttrIndex(android.R.attr.background, android.R.attr.padding);
			TypedArray a = getContext().obtainStyledAttributes(oppositeStyle, l.attrs);
			int background = a.getResourceId(l.nextIndex(), 0);
			int padding = a.getDimensionPixelSize(l.nextIndex(), 0);
			a.recycle();

			oppositeIcon.setBackgroundResource(background);
			oppositeIcon.setPadding(padding, padding, padding, padding);
		}
		oppositeBackground = oppositeIcon.getBackground();
	}

	/**
	 * Reversed by setLoading(false), which shows the content again and hides the empty text.
	 */
	public void showEmptyContent() {
        content.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.GONE);
        emptyContent.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // skip the first view added at index 0
        View view;
        // Index 1 is read on every pass because each removal shifts the later children down. For
        // example, with the inflated root at 0 and XML children A and B, A is moved, then B moves
        // to index 1 and is moved, then getChildAt(1) returns null.
        while ((view = getChildAt(1)) != null) {
            removeView(view);
            addContentView(view);
        }
    }

    /**
     * Only the single-argument overload is suppressed; the other addView overloads still add
     * children to this RelativeLayout.
     */
    @Override
    public void addView(View child) {
        // Do nothing. Instead, all views added to ExpanderLayout from XML will go to the content view.
    }

    public void addContentView(View child) {
        content.addView(child);
    }

    public LinearLayout getContentContainer() {
        return content;
    }

    /**
     * Replaces all current content; passing null just empties the container.
     */
    public void setContentView(View view) {
        content.removeAllViews();
        if (view != null) {
            content.addView(view);
        }
    }

	public ImageView getImageViewMenu() {
	    return menuIcon;
    }

	public ImageView getImageViewOpposite() {
		return oppositeIcon;
	}

	public LinearLayout getLinearLayoutBody() {
	    return body;
    }

    public void setEmptyColor(int color) {
        emptyContent.setTextColor(color);
    }

    public void setEmptyText(String emptyText) {
        emptyContent.setText(emptyText);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        root.setEnabled(enabled);

        header.setEnabled(enabled);
        // Disabled parts are dimmed to 40% opacity and enabled parts are fully opaque.
        AppUtils.setViewAlpha(header, (enabled) ? 1.0f : 0.4f);

		menuIcon.setEnabled(enabled);
		AppUtils.setViewAlpha(menuIcon, (enabled) ? 1.0f : 0.4f);

		oppositeIcon.setEnabled(enabled);
		AppUtils.setViewAlpha(oppositeIcon, (!enabled) ? 0.4f : 1.0f);
    }

    /** If set to false, collapse this {@link ExpanderLayout}. */
    public void setExpanded(boolean expanded) {
        // Computed before the field is overwritten. Repeated calls with the same value still
        // refresh the body and icon but do not notify the listener.
        final boolean dispatch = expanded != this.expanded;
        this.expanded = expanded;

        body.setVisibility((expanded) ? View.VISIBLE : View.GONE);
        updateTitleIcon();

        if (dispatch && expanderStateListener != null) {
            expanderStateListener.onExpandedChanged(expanded);
        }
    }

    /** Returns whether or not this {@link ExpanderLayout} is expanded. */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * true shows only the progress bar; false shows only the content. The empty text is hidden in
     * both cases.
     */
    public void setLoading(boolean enabled) {
        content.setVisibility((enabled) ? View.GONE : View.VISIBLE);
        loadingProgressBar.setVisibility((enabled) ? View.VISIBLE : View.GONE);
        emptyContent.setVisibility(View.GONE);
    }

    /**
     * The header is refreshed at once, so a replacement shows immediately if the widget is
     * currently expanded.
     */
    public void setMaximizedIcon(Drawable maximizedIcon) {
        this.maximizedIcon = maximizedIcon;
        updateTitleIcon();
    }

    /**
     * Passing null restores the menu icon read from the attributes or theme in the constructor.
     */
    public void setMenuIcon(Drawable menuIcon) {
        if (menuIcon != null)
			this.menuIcon.setImageDrawable(menuIcon);
		else //set to default icon
			this.menuIcon.setImageDrawable(this.defaultMenuIcon);
    }

    public void setMinimizedIcon(Drawable minimizedIcon) {
        this.minimizedIcon = minimizedIcon;
        updateTitleIcon();
    }

	/**
	 * A null listener hides the icon and removes its background. A non-null listener shows it with
	 * the background captured by setMenuStyle.
	 */
	public void setOnMenuClickListener(View.OnClickListener listener) {
		menuIcon.setOnClickListener(listener);

		//hide the menu icon if listener is not set
		menuIcon.setVisibility(listener != null ? View.VISIBLE : View.GONE);

		//when listener is not cleared the menuIcon background should be reset to the original/default
		menuIcon.setBackground(listener != null ? menuBackground : null);
    }

	public void setOppositeIcon(Drawable oppositeIcon) {
		this.oppositeIconDrawable = oppositeIcon;
		this.oppositeIcon.setImageDrawable(oppositeIcon);
    }

	public void setOnOppositeClickListener(View.OnClickListener listener) {
		oppositeIcon.setOnClickListener(listener);

		//hide the opposite icon if listener is not set
		oppositeIcon.setVisibility(listener != null ? View.VISIBLE : View.GONE);

		//when listener is not cleared the oppositeIcon background should be reset to the original/default
		oppositeIcon.setBackground(listener != null ? oppositeBackground : null);
	}

    /**
     * Set a listener to listen for when this view is expanded or collapsed.
     */
    public void setOnExpanderStateChangedListener(ExpanderStateListener listener) {
        // Only one listener is held; a new one replaces the old, and null stops notifications.
        this.expanderStateListener = listener;
    }

    public void setTitle(String title) {
        header.setText(title);
    }

    public void setTitleColor(int color) {
        header.setTextColor(color);
    }

    public void setTitleColor(ColorStateList colors) {
        header.setTextColor(colors);
    }
}
