/*
 * Thumbnail kinds linked one to one with ThumbnailSize, each with an integer code that does not
 * follow declaration order.
 */
package app.common;

public enum ThumbnailKind {
    MICRO_KIND,
    MINI_KIND,
    FULL_SCREEN_KIND;

    public static ThumbnailKind fromValue(int v) {
        for (ThumbnailKind kind : values()) {
            if (kind.getValue() == v) return kind;
        }
        return null;
    }

    public static ThumbnailKind fromSize(ThumbnailSize size) {
        switch (size) {
            case SMALL: return MICRO_KIND;
            case MEDIUM: return MINI_KIND;
            case BIG: return FULL_SCREEN_KIND;
            default: throw new IllegalArgumentException("Unk. size: " + size);
        }
    }

    /**
     * Codes are MICRO_KIND 3, MINI_KIND 1 and FULL_SCREEN_KIND 2; fromValue scans these, so
     * fromValue(3) gives MICRO_KIND, not the third constant.
     */
    public int getValue() {
        switch (this) {
            case MICRO_KIND: return 3;
            case MINI_KIND: return 1;
            case FULL_SCREEN_KIND: return 2;
            default: throw new IllegalArgumentException("Unk. kind: " + this);
        }
    }
}
