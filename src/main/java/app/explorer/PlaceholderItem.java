/*
 * BrowsableItem that carries only a path, built by ItemList as a lookup key compared through
 * ItemWrapper equality. It is inert: it has no children and no parent, binds nothing to views, and
 * reports itself unreadable and nonexistent.
 */
package app.explorer;

import android.widget.ImageView;
import android.widget.TextView;

import app.browser.BrowsableItem;
import app.browser.ToggleState;

public class PlaceholderItem extends BrowsableItem {

	public PlaceholderItem(String path) {
		super(null);
		this.path = path;
	}

	public BrowsableItem[] listChildren(ToggleState state) {
		return new BrowsableItem[0];
	}

	public boolean applyThumbnail(ImageView view) {
		return false;
	}

	public boolean applyIcon(ImageView view) {
		return false;
	}

	public void prepare() {
	}

	public void release() {
	}

	public void bindSize(TextView view) {
	}

	public void bindDate(TextView view) {
	}

	public void bindName(TextView view) {
	}

	public boolean canRead() {
		return false;
	}

	public boolean exists2() {
		return false;
	}

	public BrowsableItem getParent2() {
		return null;
	}

	public boolean isParentOf(BrowsableItem candidate) {
		return false;
	}

}
