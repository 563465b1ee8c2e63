package app.explorer;

/**
 * Storage used by one installed app, in bytes: its code, its data and its cache, as the system
 * reports them (StorageStatsManager, or PackageStats before API 26).
 */
public class AppStorageInfo {
    private final String packageName;
    private final long codeSize;
    private final long dataSize;
    private final long cacheSize;

    public AppStorageInfo(String packageName, long codeSize, long dataSize, long cacheSize) {
        this.packageName = packageName;
        this.codeSize = codeSize;
        this.dataSize = dataSize;
        this.cacheSize = cacheSize;
    }

    public long getCacheSize() {
        return cacheSize;
    }
}
