/*
 * Holds the data for one list row: an id, a title as text or resource id, a summary, an icon, an
 * overlay, and visible, checked and enabled flags. Setters return this, so a row can be built in
 * one chained expression, for example new ListItemInfo(id, title,
 * summary).setVisible(true).setChecked(false).
 */
package app.explorer;

import android.graphics.drawable.Drawable;

public class ListItemInfo {

	/**
	 * Starts false, unlike enabled, so each row must be made visible explicitly, including rows
	 * from the three-argument constructor.
	 */
	protected boolean visible;
	protected boolean checked;
	protected boolean enabled = true;
	protected int id;
	protected int titleRes;
	protected Drawable icon;
	protected Drawable overlay;
	protected String title;
	protected String summary;
	

	public ListItemInfo() {
	}

	public ListItemInfo(int id, String title, String summary) {
		this.id = id;
		this.title = title;
		this.summary = summary;
	}

	public int getId() {
		return id;
	}

	public Drawable getIcon() {
		return icon;
	}

	public int getTitleRes() {
		return titleRes;
	}

	public Drawable getOverlay() {
		return overlay;
	}

	public String getTitle() {
		return title;
	}
	
	public String getSummary() {
		return summary;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * The id is the row's icon resource where rows are built with one (LinkedEntry, FtpServerEntry).
	 */
	public ListItemInfo setId(int value) {
		id = value;
		return this;
	}

	public ListItemInfo setChecked(boolean value) {
		checked = value;
		return this;
	}
	
	public ListItemInfo setVisible(boolean value) {
		visible = value;
		return this;
	}

	public ListItemInfo setIcon(Drawable value) {
		icon = value;
		return this;
	}

	public ListItemInfo setTitleRes(int value) {
		titleRes = value;
		return this;
	}
	
	public ListItemInfo setOverlay(Drawable drawable) {
		overlay = drawable;
		return this;
	}

	public ListItemInfo setTitle(String value) {
		title = value;
		return this;
	}

	public ListItemInfo setSummary(String value) {
		summary = value;
		return this;
	}
}
