/*
 * Supports writing a target file through a temporary file that commit renames over the target. The
 * temporary name is created lazily and only for non-directories. The exists flag is taken from
 * FileUtils.isListedOrExists when the object is built and again on setTarget or refreshExists, not
 * on every call. Backup starts equal to the target.
 */
package app.browser;

import java.io.IOException;

import app.files2.FileUtils;
import app.files2.StorageFile;

public class ReplaceableFile {
    private Object obj;
    private StorageFile target;
    private StorageFile tempFile;
    private StorageFile backup;
    private boolean exists;
    private boolean directory;

    public ReplaceableFile(Object obj, StorageFile target, boolean directory) {
        this.obj = obj;
        this.target = target;
        this.backup = target;
        this.directory = directory;
        refreshExists();
    }

    /**
     * The first call derives a temp name from the target and makes it unique; later calls return
     * that same file. Directories always get null.
     */
    public StorageFile getTempFile() {
        if (tempFile == null && !directory) {
            tempFile = FileUtils.withTempName(target);
            tempFile = FileUtils.withUniqueName(tempFile);
        }
        return tempFile;
    }

    public void deleteTarget() {
        if (!exists) {
            FileUtils.deleteOrDefer(target, true);
        }
    }

    /**
     * Clearing the reference makes the next getTempFile create a fresh name.
     */
    public void deleteTempFile() {
        if (tempFile != null) {
            FileUtils.deleteOrDefer(tempFile, true);
            tempFile = null;
        }
    }

    /**
     * Does nothing when no temp file was requested; a failed rename throws IOException and leaves
     * the temp file in place.
     */
    public void commit() throws IOException {
        if (tempFile != null && !tempFile.renameTo(target)) {
            throw new IOException("Cannot rename temp to target");
        }
    }

    /**
     * The exists flag is recomputed, but a temp file created earlier keeps the name derived from
     * the previous target.
     */
    public void setTarget(StorageFile target) {
        this.target = target;
        refreshExists();
    }

    public StorageFile getBackup() {
        return backup;
    }

    public Object getObject() {
        return obj;
    }

    public StorageFile getTarget() {
        return target;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean exists() {
        return exists;
    }

    public void refreshExists() {
        exists = FileUtils.isListedOrExists(target);
    }

    public void setBackup(StorageFile backup) {
        this.backup = backup;
    }

    public String toString() {
        return "{obj=" + obj + ", target=" + target + ", directory=" + directory + "}";
    }
}
