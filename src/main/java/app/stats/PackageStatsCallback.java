package app.stats;

import android.content.pm.PackageStats;

/**
 * The callback that PackageManager.getPackageSizeInfo (hidden, before API 26) reports an app's
 * code, data and cache sizes to. StorageAnalyzer looks that method up by reflection with this
 * type and passes a StatsObserver.
 */
public interface PackageStatsCallback {

    void onStatsCompleted(PackageStats stats, boolean succeeded);

    abstract class StatsObserver implements PackageStatsCallback {
    }
}
