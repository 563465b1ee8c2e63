/*
 * Broad file categories with stable integer codes, convertible from a MediaType and resolvable for
 * a file or path through FileUtils.
 */
package app.common;

import app.files2.FileUtils;
import app.files2.StorageFile;

public enum FileType {
    IMAGE(1),
    VIDEO(2),
    AUDIO(3),
    DOC(4);

    public final int value;

    FileType(int val) {
        this.value = val;
    }

    public static FileType fromValue(int v) {
        for (FileType fileType : values()) {
            if (fileType.value == v) return fileType;
        }
        return null;
    }

    /**
     * Only IMAGE, VIDEO and AUDIO have a counterpart; HTTP_IMAGE, APP, GROUP and null all give
     * null.
     */
    public static FileType fromMediaType(MediaType mediaType) {
        if (mediaType == null) return null;
        switch (mediaType) {
            case IMAGE: return IMAGE;
            case VIDEO: return VIDEO;
            case AUDIO: return AUDIO;
            default: return null;
        }
    }

    public static FileType fromFile(StorageFile file) {
        return FileUtils.categoryOfFile(file);
    }

    /**
     * Wraps the path in a new StorageFile and delegates to fromFile.
     */
    public static FileType fromPath(String path) {
        return FileType.fromFile(new StorageFile(path));
    }
}
