/*
 * Pairs a browsable item with the explorer fragment it came from, so both travel together.
 */
package app.explorer;

import app.analysis.BaseExplorerFragment;
import app.browser.BrowsableItem;

public class ItemPair {

	public final BaseExplorerFragment source;
	public final BrowsableItem item;
	
	public ItemPair(BaseExplorerFragment source, BrowsableItem item) {
		this.source = source;
		this.item = item;
	}

}
