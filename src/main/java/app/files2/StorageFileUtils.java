package app.files2;

import android.content.Context;

import java.util.List;

import app.files.StoragePaths;
import app.common.FileType;

/**
 * Helpers for whole directory trees as the media store sees them: which folders a media scan
 * skips, which files it counts, and the media rows of a tree that was deleted or moved.
 */
public abstract class StorageFileUtils {

    /**
     * Adds the folders under root that a media scan must skip: the app's own folder and the
     * per-app data folders.
     */
    public static void collectExcludedDirs(StorageFile root, List excluded) {
        excluded.add(new StorageFile(root, ".fs-explorer"));
        excluded.add(new StorageFile(root, "Android/data"));
        excluded.add(new StorageFile(root, "Android/obb"));
        StorageFile appRoot = StoragePaths.getRootDir();
        if (appRoot != null && !excluded.contains(appRoot)) {
            excluded.add(appRoot);
        }
    }

    /**
     * Gives null for a folder the scan skips: hidden (dot name or a .nomedia inside), one of the
     * excluded folders, or one whose name does not start with namePrefix when that is given.
     */
    public static StorageFile filterDirectory(StorageFile dir, String namePrefix, List excluded) {
        String name = dir.getName();
        if (name.startsWith(".")) return null;
        if (namePrefix != null && !name.startsWith(namePrefix)) return null;
        if (excluded != null && FileUtils.isUnderAny(excluded, dir)) return null;
        if (new StorageFile(dir, ".nomedia").exists()) return null;
        return dir;
    }

    /**
     * Gives the file when it is a visible media file, of the given type when one is given and
     * with the given extension when one is given; null otherwise.
     */
    public static StorageFile filterFile(StorageFile file, FileType type, String extension) {
        if (file.getName().startsWith(".")) return null;
        FileType category = FileUtils.categoryOfFile(file);
        if (category == null) return null;
        if (type != null ? category != type : !FileUtils.isMediaFile(file)) return null;
        if (extension != null && !extension.equalsIgnoreCase(FileUtils.extensionOfFile(file))) return null;
        return file;
    }

    /**
     * Deletes a folder with everything in it, then the media rows of the tree (the media store
     * keeps its rows only while the files are gone).
     */
    public static void deleteTree(Context context, StorageFile dir) {
        FileUtils.deleteRecursive(dir, false);
        MediaStoreUtils.deleteByPath(context.getContentResolver(), dir);
        MediaStoreUtils.deleteByPathPrefix(context.getContentResolver(), dir);
    }

    /**
     * After a folder moved from source to target: drops the rows of the old tree and has the
     * new tree scanned.
     */
    public static void moveTree(Context context, StorageFile source, StorageFile target) {
        MediaStoreUtils.deleteByPath(context.getContentResolver(), source);
        MediaStoreUtils.deleteByPathPrefix(context.getContentResolver(), source);
        if (target.isDirectory()) {
            MediaStoreUtils.scanDirectory(context, target);
        } else {
            MediaStoreUtils.scanFiles(context, target);
        }
    }
}
