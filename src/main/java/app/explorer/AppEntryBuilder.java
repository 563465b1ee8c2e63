/*
 * Collects the values the builder-based AppEntry constructor reads. Each constructor takes a path
 * and size plus at most one of a target file, an ApplicationInfo or an AppIconInfo. The
 * with-methods then set icon info, resource icon and modification time, each returning the same
 * builder for chaining.
 */
package app.explorer;

import android.content.pm.ApplicationInfo;

import app.files2.StorageFile;

public class AppEntryBuilder {

    private StorageFile path;

    private StorageFile target;

    /**
     * modified stays 0 unless withModified is called, and AppEntry sets no date label for 0.
     */
    private long size, modified;

    private ApplicationInfo appInfo;

    private AppIconInfo iconInfo;

    /**
     * 0 means no resource icon, and AppEntry then falls back to the base thumbnail.
     */
    private int iconRes;

    public AppEntryBuilder(StorageFile path, long size) {
        this.path = path;
        this.size = size;
    }

    public AppEntryBuilder(StorageFile path, StorageFile target, long size) {
        this.path = path;
        this.target = target;
        this.size = size;
    }

    public AppEntryBuilder(StorageFile path, ApplicationInfo appInfo, long size) {
        this.path = path;
        this.appInfo = appInfo;
        this.size = size;
    }

    public AppEntryBuilder(StorageFile path, AppIconInfo iconInfo, long size) {
        this.path = path;
        this.iconInfo = iconInfo;
        this.size = size;
    }

    public ApplicationInfo getAppInfo() {
        return appInfo;
    }

    public StorageFile getTarget() {
        return target;
    }

    public StorageFile getPath() {
        return path;
    }

    public AppIconInfo getIconInfo() {
        return iconInfo;
    }

    public int getIconRes() {
        return iconRes;
    }

    public long getSize() {
        return size;
    }

    public long getModified() {
        return modified;
    }

    /**
     * Overwrites any icon info passed to a constructor.
     */
    public AppEntryBuilder withIconInfo(AppIconInfo iconInfo) {
        this.iconInfo = iconInfo;
        return this;
    }

    public AppEntryBuilder withIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public AppEntryBuilder withModified(long modified) {
        this.modified = modified;
        return this;
    }
}
