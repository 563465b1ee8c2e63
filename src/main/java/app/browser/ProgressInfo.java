/*
 * Immutable snapshot of transfer progress for one StorageFile, holding a timestamp, total size,
 * amount read, speed, remaining amount and a retry count. All values are fixed in the constructor.
 */
package app.browser;

import app.files2.StorageFile;

public class ProgressInfo {
    private final long timestamp;
    private final StorageFile file;
    private final long size;
    private final long read;
    private final long speed;
    private final long remaining;
    private final int retries;

    public ProgressInfo(long timestamp, StorageFile file, long size, long read, long speed, long remaining, int retries) {
        this.timestamp = timestamp;
        this.file = file;
        this.size = size;
        this.read = read;
        this.speed = speed;
        this.remaining = remaining;
        this.retries = retries;
    }

    public long getSpeed() {
        return speed;
    }

    public long getRemaining() {
        return remaining;
    }

    public StorageFile getFile() {
        return file;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getSize() {
        return size;
    }

    public long getRead() {
        return read;
    }
}
