/*
 * Base for list rows that may hold child rows and a BrowsableItem. selectionCount is stored, not
 * computed, so callers must keep it in step with the children through setSelectionCount. The
 * selected, all-selected and partly-checked checks compare it with the child count.
 */
package app.explorer;

import java.util.List;

import app.browser.BrowsableItem;

public class ItemGroup extends BaseEntry {

	protected List children;
	protected BrowsableItem item;
	private int selectionCount;

	/**
	 * Counts children whose item exists and reports visible, reading the items rather than
	 * selectionCount. Children must be ItemGroup instances, or the loop's cast throws.
	 */
	public int countSelectedChildren() {
		int count = 0;
		if (children != null) {
			for (ItemGroup group : (List<ItemGroup>) children) {
				if (group.item != null && group.item.isVisible()) {
					count++;
				}
			}
		}
		
		return count;
	}

	public List getChildren() {
		return children;
	}

	public BrowsableItem getItem() {
		return item;
	}

	public int getSelectionCount() {
		return selectionCount;
	}

	public boolean hasChildren() {
		return children != null && children.size() > 0;
	}
	
	/**
	 * An empty children list with a count of 0 returns true.
	 */
	public boolean allChildrenSelected() {
		return children != null && selectionCount == children.size();
	}

	public boolean isSelected() {
		return selectionCount > 0;
	}

	/**
	 * Some children selected, but not all of them.
	 */
	public boolean isPartlyChecked() {
		return isSelected() && !allChildrenSelected();
	}

	/**
	 * The number of children, 0 without a children list.
	 */
	public int getTotalCount() {
		return children != null ? children.size() : 0;
	}

	public void setSelectionCount(int value) {
		selectionCount = value;
	}

}
