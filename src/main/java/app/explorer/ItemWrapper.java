/*
 * Wraps a BrowsableItem with a transfer mode and a checked flag. Equality and hash code depend
 * only on the item, so wrappers of equal items match whatever their owner or checked state. This
 * lets ItemList find entries through wrappers around placeholder items.
 */
package app.explorer;

import app.browser.BrowsableItem;
import app.model.TransferMode;

public class ItemWrapper {

	private final BrowsableItem item;
	private final TransferMode owner;
	private boolean checked;
	
	public ItemWrapper(BrowsableItem item, TransferMode owner) {
		this.item = item;
		this.owner = owner;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof ItemWrapper)) {
			return false;
		} else {
			var candidate = (ItemWrapper)obj;
			return item.equals(candidate.item);
		}
	}
	
	public BrowsableItem getItem() {
		return item;
	}
	
	public TransferMode getOwner() {
		return owner;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public int hashCode() {
		return item.hashCode();
	}
}
