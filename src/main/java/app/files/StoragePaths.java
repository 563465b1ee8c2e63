/*
 * Resolves the app's working directories: a .fs-explorer tree on the selected storage, a parallel
 * tree under the app's private data directory, and the public Downloads folder. Every path is
 * fixed once in the static initializer, so the storage that StorageUtils reports at first class
 * load stays in use for the process. The getMounted methods pick the external or internal variant
 * on each call, the ensure methods create the chosen directory, and the isIn methods test ancestry
 * against these fixed paths.
 */
package app.files;

import android.os.Environment;

import com.torvazo.fsexplorer.MyApp;

import app.files2.FileUtils;
import app.files2.StorageFile;
import app.files2.StorageUtils;

public abstract class StoragePaths {

    private static StorageFile rootDir;
    private static StorageFile internalRoot;
    private static StorageFile configDir;
    private static StorageFile internalConfigDir;
    private static StorageFile tempDir;
    private static StorageFile binDir;
    private static StorageFile thumbsDir;
    private static StorageFile internalTempDir;
    private static StorageFile internalThumbsDir;
    private static StorageFile downloadsDir;

    static {
        rootDir = new StorageFile(StorageUtils.getSelectedStorage(), ".fs-explorer");
        // The parent of getFilesDir is the app's private data directory, so the internal tree sits
        // beside files rather than inside it. MyApp must already have an instance when this class
        // first loads.
        internalRoot = StorageFile.fromFile(MyApp.getInstance().getFilesDir().getParentFile());
        configDir = new StorageFile(rootDir, "config");
        thumbsDir = new StorageFile(rootDir, "thumbs");
        tempDir = new StorageFile(rootDir, "temp");
        // bin has no internal counterpart, so ensureBinDir uses it whatever the storage state.
        binDir = new StorageFile(rootDir, "bin");
        internalConfigDir = new StorageFile(internalRoot, "config");
        internalThumbsDir = new StorageFile(internalRoot, "thumbs");
        internalTempDir = new StorageFile(internalRoot, "temp");
        downloadsDir = StorageFile.fromFile(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
    }

    /**
     * The result of mkdirs is ignored, so the directory is returned even if it could not be
     * created.
     */
    public static StorageFile ensureRootDir() {
        StorageFile ret = getMountedRootDir();
        ret.mkdirs();
        return ret;
    }

    public static StorageFile ensureBinDir() {
        binDir.mkdirs();
        return binDir;
    }

    public static StorageFile ensureConfigDir() {
        StorageFile ret = getMountedConfigDir();
        ret.mkdirs();
        return ret;
    }

    public static StorageFile ensureDownloadsDir() {
        downloadsDir.mkdirs();
        return downloadsDir;
    }

    public static StorageFile ensureTempDir() {
        StorageFile ret = getMountedTempDir();
        ret.mkdirs();
        return ret;
    }

    /**
     * Checked on every call rather than cached, so the answer follows media being mounted or
     * removed. Any state other than MEDIA_MOUNTED, read-only included, falls back to internal
     * storage.
     */
    public static StorageFile getMountedRootDir() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? rootDir : internalRoot;
    }

    public static StorageFile getMountedConfigDir() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? configDir : internalConfigDir;
    }

    public static StorageFile getMountedTempDir() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? tempDir : internalTempDir;
    }

    public static StorageFile getMountedThumbsDir() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? thumbsDir : internalThumbsDir;
    }

    public static StorageFile getRootDir() {
        return rootDir;
    }

    public static StorageFile getBinDir() {
        return binDir;
    }

    public static StorageFile getInternalRoot() {
        return internalRoot;
    }

    public static StorageFile getDownloadsDir() {
        return downloadsDir;
    }

    public static StorageFile getConfigDir() {
        return configDir;
    }

    public static StorageFile getTempDir() {
        return tempDir;
    }

    public static StorageFile getThumbsDir() {
        return thumbsDir;
    }

    public static StorageFile getInternalTempDir() {
        return internalTempDir;
    }

    public static StorageFile getInternalThumbsDir() {
        return internalThumbsDir;
    }

    /**
     * Files under the internal fallback tree count as inside storage as well.
     */
    public static boolean isInStorageRoot(StorageFile file) {
        return FileUtils.isAncestorDir(rootDir, file)
                || FileUtils.isAncestorDir(internalRoot, file);
    }

    public static boolean isInBinDir(StorageFile file) {
        return FileUtils.isAncestorDir(binDir, file);
    }

    /**
     * Exact match on the bin directory, unlike isInBinDir, which tests ancestry.
     */
    public static boolean isBinDir(StorageFile file) {
        return file.equals(binDir);
    }

    public static boolean isInTempOrBin(StorageFile file) {
        return isInTempDirs(file) || isInBinDir(file);
    }

    /**
     * Both temp trees are checked because getMountedTempDir may have returned either one,
     * depending on the mount state at that moment.
     */
    public static boolean isInTempDirs(StorageFile file) {
        return FileUtils.isAncestorDir(tempDir, file)
                || FileUtils.isAncestorDir(internalTempDir, file);
    }
}
