/*
 * Describes a destination either as a directory path plus a name or, in single-path mode, as the
 * path alone. resolve builds the StorageFile from the current fields, so call it after setPath,
 * setName or setSinglePath. getFile is null until the first resolve.
 */
package app.explorer;

import app.files2.StorageFile;

public class FileTarget {

	private String path;
	private String name;
	private StorageFile file;
	private boolean useSinglePath;

	public FileTarget(String path, String name) {
		this.path = path;
		this.name = name;
	}
	
	public void resolve() {
		if (useSinglePath) {
			file = new StorageFile(path); 
		} else {
			file = new StorageFile(path, name);
		}
	}
	
	public StorageFile getFile() {
		return file;
	}
	
	public String getName() {
		return name;
	}
	
	public String getPath() {
		return path;
	}

	public boolean isSinglePath() {
		return useSinglePath;
	}

	public void setSinglePath(boolean value) {
		useSinglePath = value;
	}

	public void setName(String value) {
		name = value;
	}

	public void setPath(String value) {
		path = value;
	}
}
