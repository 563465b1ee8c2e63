/*
 * Immutable pairing of a StorageFile with a MediaAction, both set once in the constructor and
 * returned as given; either may be null.
 */
package app.explorer;

import app.files2.StorageFile;
import app.model.MediaAction;

public class FileInfoPair {
    private final StorageFile file;
    private final MediaAction info;

    public FileInfoPair(StorageFile file, MediaAction info) {
        this.file = file;
        this.info = info;
    }

    public StorageFile getFile() {
        return file;
    }

    public MediaAction getInfo() {
        return info;
    }
}
