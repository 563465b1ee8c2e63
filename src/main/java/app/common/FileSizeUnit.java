/*
 * Binary size units, each 1024 times the one before in long arithmetic, so TB holds
 * 1,099,511,627,776 bytes.
 */
package app.common;

public enum FileSizeUnit {
    BYTES("bytes", 1),
    KB("KB", BYTES.bytes * 1024),
    MB("MB", KB.bytes * 1024),
    GB("GB", MB.bytes * 1024),
    TB("TB", GB.bytes * 1024);

    public String label;
    public long bytes;

    FileSizeUnit(String label, long bytes) {
        this.label = label;
        this.bytes = bytes;
    }
}
