/*
 * Shows a list of ItemWrapper objects as a list of their BrowsableItems without copying. Size,
 * get, iteration and toArray read the wrapped list directly. Lookups wrap a PlaceholderItem
 * carrying the item's identity, so a match depends on BrowsableItem.equals accepting that
 * placeholder. Mutators do nothing and return false or null, and the ArrayList storage the class
 * extends is never used by these methods.
 */
package app.explorer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import app.browser.BrowsableItem;

// Read-only list view of the items held by a list of ItemWrapper
public class ItemList extends ArrayList {

	private final List wrapped;

	
	public ItemList(List wrapped) {
		this.wrapped = wrapped;
	}

	public void add(int location, Object object) {
		insertItem(location, (BrowsableItem)object);
	}

	public boolean addAll(int location, Collection collection) {
		return false;
	}

	/**
	 * Arguments that aren't BrowsableItems, including null, return false instead of throwing.
	 */
	public boolean contains(Object object) {
		if (!(object instanceof BrowsableItem)) {
			return false;
		}
		
		var item = (BrowsableItem)object;
		var wrapper = new ItemWrapper(new PlaceholderItem(item.getIdentity()), null);
		
		return wrapped.contains(wrapper);
	}

	public boolean containsAll(Collection collection) {
		for (Object obj : collection) {
			if (!contains(obj)) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * A null slot gives null, and an index out of range throws from the wrapped list.
	 */
	public BrowsableItem get(int location) {
		var wrapper = (ItemWrapper)wrapped.get(location);
		if (wrapper != null) {
			return wrapper.getItem();
		}
		
		return null;
	}

	public int indexOf(Object object) {
		if (!(object instanceof BrowsableItem)) {
			return -1;
		}
		
		var item = (BrowsableItem)object;
		var wrapper = new ItemWrapper(new PlaceholderItem(item.getIdentity()), null);
		return wrapped.indexOf(wrapper);
	}

	public int lastIndexOf(Object object) {
		if (!(object instanceof BrowsableItem)) {
			return -1;
		}
		
		var item = (BrowsableItem)object;
		var wrapper = new ItemWrapper(new PlaceholderItem(item.getIdentity()), null);
		return wrapped.lastIndexOf(wrapper);
	}

	public boolean remove(Object object) {
		return false;
	}

	/**
	 * Each call builds a new array of the current items.
	 */
	public Object[] toArray() {
		List list = new ArrayList();
		for (ItemWrapper wrapper : (List<ItemWrapper>)wrapped) {
			list.add(wrapper.getItem());
		}
		
		return list.toArray();
	}

	public boolean add(Object object) {
		return addItem((BrowsableItem)object);
	}

	public boolean addAll(Collection collection) {
		return false;
	}

	public void insertItem(int index, BrowsableItem item) {
	}

	public boolean addItem(BrowsableItem item) {
		return false;
	}

	public void clear() {
	}

	public BrowsableItem remove(int index) {
		return null;
	}

	public BrowsableItem replaceItem(int index, BrowsableItem item) {
		return null;
	}

	public boolean isEmpty() {
		return wrapped.isEmpty();
	}

	/**
	 * Reads the wrapped list live by position, so changes made during iteration shift what next
	 * returns. remove does nothing, and next past the end throws from the wrapped list.
	 */
	public Iterator iterator() {
		return new Iterator() {
			private int position;
			
			public BrowsableItem next() {
				int pos = position++;
				return ((ItemWrapper)wrapped.get(pos)).getItem();
			}
			
			public boolean hasNext() {
				return wrapped.size() > position;
			}
			
			public void remove() {
			}
		};
	}

	public boolean removeAll(Collection collection) {
		return false;
	}

	public boolean retainAll(Collection collection) {
		return false;
	}

	public Object set(int index, Object object) {
		return replaceItem(index, (BrowsableItem)object);
	}

	public int size() {
		return wrapped.size();
	}

	public Object[] toArray(Object[] array) {
		List list = new ArrayList();
		for (ItemWrapper wrapper : (List<ItemWrapper>)wrapped) {
			list.add(wrapper.getItem());
		}
		
		return list.toArray(array);
	}

}
