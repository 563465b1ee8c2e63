/*
 * Classifies a file name by its extension as ZIP, SEVEN_Z or OTHER.
 */
package app.model;

import app.files2.AppUtils;

public enum ArchiveType {
    ZIP("zip"),
    SEVEN_Z("7z"),
    OTHER(null);

    private final String extension;

    ArchiveType(String extension) {
        this.extension = extension;
    }

    public static ArchiveType fromFileName(String filename) {
        for (ArchiveType type : values()) {
            // Prepending the dot stops a name like "myzip" from matching; OTHER's null extension
            // is skipped, so it is only the fallback.
            if (type.extension != null && AppUtils.endsWithIgnoreCase(filename, "." + type.extension))
                return type;
        }

        return OTHER;
    }
}
