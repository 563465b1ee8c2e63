/*
 * Immutable pairing of a storage file with whether it is selected.
 */
package app.browser;

import app.files2.StorageFile;

public class FileSelection {
  private final StorageFile file;
  private final boolean selected;
  public FileSelection(StorageFile file, boolean selected) {
    this.file = file;
    this.selected = selected;
  }
  public StorageFile getFile() {
    return file;
  }
  public boolean isSelected() {
    return selected;
  }
}
