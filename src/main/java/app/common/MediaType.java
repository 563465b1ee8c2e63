/*
 * Media kinds with stable integer codes, where GROUP uses 100 rather than following the 1 to 5
 * run, plus conversion from FileType and a previewability check.
 */
package app.common;

import app.files2.FileUtils;
import app.files2.StorageFile;

public enum MediaType {
    IMAGE(1),
    VIDEO(2),
    AUDIO(3),
    HTTP_IMAGE(4),
    APP(5),
    GROUP(100);

    public final int value;

    MediaType(int val) {
        this.value = val;
    }

    public static MediaType fromValue(int v) {
        for (MediaType mediaType : values()) {
            if (mediaType.value == v) return mediaType;
        }
        return null;
    }

    /**
     * DOC and null have no media counterpart and give null; the other three map by name.
     */
    public static MediaType fromFileType(FileType fileType) {
        if (fileType == null) return null;
        switch (fileType) {
            case IMAGE: return IMAGE;
            case VIDEO: return VIDEO;
            case AUDIO: return AUDIO;
            default: return null;
        }
    }

    public static MediaType fromFile(StorageFile file) {
        return FileUtils.mediaTypeOfFile(file);
    }

    public static MediaType fromPath(String path) {
        return MediaType.fromFile(new StorageFile(path));
    }

    /**
     * HTTP_IMAGE and GROUP are the only kinds that report false.
     */
    public boolean isPreviewable() {
        return this == IMAGE || this == VIDEO || this == AUDIO || this == APP;
    }
}
