/*
 * Immutable record of one recycle-bin entry: a name, the original path and the deletion time.
 * toString returns the name, so the record shows by name wherever it is turned into text.
 */
package app.explorer;

import java.util.Date;

public class RecycledFileInfo {

	private final String name;
	private final String originalPath;
	private final Date deletedDate;
	
	
	public RecycledFileInfo(String originalPath, String name, Date deletedDate) {
		this.originalPath = originalPath;
		this.name = name;
		this.deletedDate = deletedDate;
	}

	public String getName() {
		return name;
	}
	
	public Date getDeletedDate() {
		return deletedDate;
	}
	
	public String getOriginalPath() {
		return originalPath;
	}
	
	public String toString() {
		return name;
	}
	
}
