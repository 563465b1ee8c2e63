/*
 * Storage backends with stable codes 1 to 7; fromCode returns null for any other code, so callers
 * must check.
 */
package app.model;

public enum StorageType {
    FILE_SYSTEM(1),
    GOOGLE_DRIVE(2),
    ONE_DRIVE(3),
    DROP_BOX(4),
    FTP_CLIENT(5),
    LAN_CLIENT(6),
    USB_OTG(7);

    public final int code;

    StorageType(int code) {
        this.code = code;
    }

    public static StorageType fromCode(int code) {
        for (StorageType type : values()) {
            if (type.code == code)
                return type;
        }
        return null;
    }
}
