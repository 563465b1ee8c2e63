/*
 * Holds the small, medium and big thumbnail paths for one named file together with its
 * FileFingerprint. getSize and setSize route a ThumbnailSize to the matching field. toString
 * prints all three paths for diagnostics. Sizes that were never set read as null.
 */
package app.browser;

import app.common.ThumbnailSize;

public class ImageVariants {
    private final String name;
    private final FileFingerprint info;
    private String small;
    private String medium;
    private String big;

    public ImageVariants(String name, FileFingerprint info) {
        this.name = name;
        this.info = info;
    }

    /**
     * A null size throws NullPointerException from the enum switch. Any constant other than the
     * three throws IllegalArgumentException. A known size whose path was never set returns null.
     */
    public String getSize(ThumbnailSize size) {
        switch (size) {
            case SMALL:
                return getSmall();
            case MEDIUM:
                return getMedium();
            case BIG:
                return getBig();
            default:
                throw new IllegalArgumentException("Invalid size thumbType: " + size);
        }
    }

    /**
     * Same dispatch as getSize; passing a null path clears that size.
     */
    public void setSize(ThumbnailSize size, String path) {
        switch (size) {
            case BIG:
                setBig(path);
                break;
            case MEDIUM:
                setMedium(path);
                break;
            case SMALL:
                setSmall(path);
                break;
            default:
                throw new IllegalArgumentException("Invalid size thumbType: " + size);
        }
    }

    /**
     * Builds one line per field, printing "not found" for each missing path, so an entry with only
     * a small path shows two "not found" lines.
     */
    public String toString() {
        StringBuilder buff = new StringBuilder();
        buff.append(name).append(":\n");
        buff.append("Info   : ").append(info).append("\n");
        buff.append("Small  : ").append(small != null ? small : "not found").append("\n");
        buff.append("Medium : ").append(medium != null ? medium : "not found").append("\n");
        buff.append("Big    : ").append(big != null ? big : "not found").append("\n");
        return buff.toString();
    }

    public String getBig() {
        return big;
    }

    public String getName() {
        return name;
    }

    public FileFingerprint getInfo() {
        return info;
    }

    public String getMedium() {
        return medium;
    }

    public String getSmall() {
        return small;
    }

    public void setBig(String big) {
        this.big = big;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public void setSmall(String small) {
        this.small = small;
    }
}
