/*
 * Lists a directory's entries, shaped by a toggle state; may throw IOException.
 */
package app.model;

import java.io.IOException;

import app.browser.ToggleState;
import app.explorer.FileEntry;

public interface DirectoryLister {
    FileEntry[] list(FileEntry dir, ToggleState toggle) throws IOException;
}
