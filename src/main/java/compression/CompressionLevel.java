package compression;

/**
 * The ZIP compression levels offered for new archives, each with its deflate level (1-9) and the
 * matching zip4j level. The order is the order of the level picker.
 */
public enum CompressionLevel {
    FASTEST(1, net.lingala.zip4j.model.enums.CompressionLevel.FASTEST),
    FAST(3, net.lingala.zip4j.model.enums.CompressionLevel.FAST),
    NORMAL(5, net.lingala.zip4j.model.enums.CompressionLevel.NORMAL),
    MAXIMUM(7, net.lingala.zip4j.model.enums.CompressionLevel.MAXIMUM),
    ULTRA(9, net.lingala.zip4j.model.enums.CompressionLevel.ULTRA);

    private final int level;
    private final net.lingala.zip4j.model.enums.CompressionLevel zipLevel;

    CompressionLevel(int level, net.lingala.zip4j.model.enums.CompressionLevel zipLevel) {
        this.level = level;
        this.zipLevel = zipLevel;
    }

    public int getLevel() {
        return level;
    }

    /**
     * The level as zip4j's ZipParameters takes it.
     */
    public net.lingala.zip4j.model.enums.CompressionLevel toZip4jLevel() {
        return zipLevel;
    }
}
