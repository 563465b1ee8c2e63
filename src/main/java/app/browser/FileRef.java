/*
 * Pairs a FileType entry with a display name and a StorageFile; all three are set in the
 * constructor and only read afterwards.
 */
package app.browser;

import app.common.FileType;
import app.files2.StorageFile;

public class FileRef {
    private final String name;
    private final FileType entry;
    private StorageFile file;

    public FileRef(FileType entry, String name, StorageFile file) {
        this.entry = entry;
        this.name = name;
        this.file = file;
    }

    public StorageFile getFile() {
        return file;
    }

    public String getName() {
        return name;
    }

    public FileType getEntry() {
        return entry;
    }
}
