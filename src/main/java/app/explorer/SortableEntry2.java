/*
 * Holds a rank, a label and a timestamp, but the natural order uses the label only, through
 * case-sensitive String.compareTo. Rank and timestamp don't affect sorting. A non-SortableEntry2
 * argument throws ClassCastException.
 */
package app.explorer;

public class SortableEntry2 implements Comparable {

	private long timestamp;
	private int rank;
	private String label;
	
	
	public SortableEntry2(int rank, String label, long timestamp) {
		this.rank = rank;
		this.label = label;
		this.timestamp = timestamp;
	}

	public int compareLabel(SortableEntry2 entry) {
		return label.compareTo(entry.label);
	}

	public int getRank() {
		return rank;
	}

	public String getLabel() {
		return label;
	}

	public int compareTo(Object that) {
		return compareLabel((SortableEntry2)that);
	}
	
	public long getTimestamp() {
		return timestamp;
	}

}
