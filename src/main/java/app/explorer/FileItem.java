/*
 * A row in an expandable list. It is either a header with an icon, a name, an optional path and
 * its own child list (flags 1), or a leaf wrapping a BrowsableItem (flags 2). applyToList expands
 * or collapses a header inside a flat list by inserting or removing its children, and records the
 * checked state. Level, tag, description, title colour and actionable carry display state for
 * whoever renders the row.
 */
package app.explorer;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import app.browser.BrowsableItem;

public class FileItem extends ItemGroup {

	private int level;
	private Drawable icon;
	private String path;
	private String name;
	private Object tag;
	private boolean visible = true;
	private boolean checkedInList;
	private String description;
	private int titleColor;
	private boolean actionable = true;
	

	/**
	 * Leaves flags, children and item unset, unlike the other constructors.
	 */
	public FileItem() {
	}

	public FileItem(Drawable icon, String name, String path) {
		this.flags = 1;
		this.icon = icon;
		this.name = name;
		this.path = path;
		this.children = new ArrayList();
	}

	public FileItem(Drawable icon, String name) {
		this(icon, name, null);
	}

	public FileItem(BrowsableItem item) {
		this.flags = 2;
		this.item = item;
	}

	public int getLevel() {
		return level;
	}

	public String getPath() {
		return path;
	}

	public Drawable getIcon() {
		return icon;
	}

	public Object getTag() {
		return tag;
	}
	
	public String getName() {
		return name;
	}

	public boolean isCheckedInList() {
		return checkedInList;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public void setLevel(int value) {
		level = value;
	}

	public void setPath(String value) {
		path = value;
	}

	public void setIcon(Drawable value) {
		icon = value;
	}

	public void setTag(Object value) {
		tag = value;
	}

	public void setName(String value) {
		name = value;
	}

	public void setVisible(boolean value) {
		visible = value;
	}

	/**
	 * Text shown under the row when it is expanded; null hides it.
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		description = value;
	}

	/**
	 * 0 means none was set, and the themed colour is used.
	 */
	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int value) {
		titleColor = value;
	}

	/**
	 * Whether the row's menu and far-end icon react to clicks. Rows start actionable.
	 */
	public boolean isActionable() {
		return actionable;
	}

	public void setActionable(boolean value) {
		actionable = value;
	}

	/**
	 * When checked, inserts the children at position, so position should be the index right after
	 * this row. When unchecked, removes every list element equal to any child. Example: a header
	 * at index 3 with two children, checked with position 4, places them at 4 and 5.
	 */
	public void applyToList(List list, int position, boolean checked) {
		checkedInList = checked;
		if (checked) {
			list.addAll(position, children);
		} else {
			list.removeAll(children);
		}
	}

}
