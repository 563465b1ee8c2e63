/*
 * Record of one download: a fixed id and name, a progress value that can be updated, and the
 * StorageFile it refers to.
 */
package app.browser;

import app.files2.StorageFile;

public class DownloadTask {
    private final long id;
    private final String name;
    /**
     * The only mutable state besides file; setProgress changes it in place, with no range check.
     */
    private int progress;
    private StorageFile file;

    public DownloadTask(long id, String name, int progress, StorageFile file) {
        this.id = id;
        this.name = name;
        this.progress = progress;
        this.file = file;
    }

    public int getProgress() {
        return progress;
    }

    public StorageFile getFile() {
        return file;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
