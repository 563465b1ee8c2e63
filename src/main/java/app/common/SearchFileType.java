/*
 * File types offered to search, with integer codes 1 to 7 that differ from FileType's codes, a
 * mapping from FileType and localized labels.
 */
package app.common;

import android.content.Context;

import app.files2.StringIds;

public enum SearchFileType {
    ANY(1),
    IMAGE(2),
    AUDIO(3),
    VIDEO(4),
    APP(5),
    DOC(6),
    UNK(7);

    public final int value;

    SearchFileType(int val) {
        this.value = val;
    }

    /**
     * Linear scan over the constants; a code outside 1 to 7 gives null, and fromValue(2) gives
     * IMAGE even though FileType uses 1 for IMAGE.
     */
    public static SearchFileType fromValue(int v) {
        for (SearchFileType fileType : values()) {
            if (fileType.value == v) return fileType;
        }
        return null;
    }

    /**
     * Maps each of FileType's four constants by name, so ANY, APP and UNK are never produced here;
     * null input gives null.
     */
    public static SearchFileType fromFileType(FileType type) {
        if (type == null) return null;
        switch (type) {
            case IMAGE: return IMAGE;
            case VIDEO: return VIDEO;
            case AUDIO: return AUDIO;
            case DOC: return DOC;
            default: return null;
        }
    }

    public String getLabel(Context context) {
        switch (this) {
            case ANY: return context.getString(StringIds.any);
            case IMAGE: return context.getString(StringIds.image);
            case AUDIO: return context.getString(StringIds.audio);
            case VIDEO: return context.getString(StringIds.video);
            case APP: return context.getString(StringIds.application);
            case DOC: return context.getString(StringIds.document);
            case UNK: return context.getString(StringIds.unknown);

            default: throw new IllegalArgumentException("Unk. search size: " + this);
        }
    }
}
