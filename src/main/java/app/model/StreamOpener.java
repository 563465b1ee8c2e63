/*
 * Opens an input stream for a given file entry.
 */
package app.model;

import java.io.InputStream;

import app.explorer.FileEntry;

public interface StreamOpener {
    InputStream openStream(FileEntry source);
}
