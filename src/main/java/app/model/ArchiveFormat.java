/*
 * Archive formats, each pairing a lower-case extension without a leading dot with an upper-case
 * display label; isZip singles out ZIP.
 */
package app.model;

public enum ArchiveFormat {
    ZIP("zip", "ZIP"),
    SEVEN_Z("7z", "7Z"),
    TAR("tar", "TAR");

    private final String extension, label;

    ArchiveFormat(String extension, String label) {
        this.extension = extension;
        this.label = label;
    }

    public String getExtension() {
        return extension;
    }

    public String getLabel() {
        return label;
    }

    public boolean isZip() {
        return this == ZIP;
    }
}
