package app.explorer;

/**
 * One entry of an opened archive: its index in the archive, its path inside it (no leading "/"),
 * size, modification time and flags. Directories added only because a path names them get size 0
 * and time 0. Readers may replace the size with the compressed size through setSize.
 */
public class ArchiveEntry {
    private final int index;
    private final String path;
    private long size;
    private final long modified;
    private final boolean directory;
    private final boolean encrypted;
    private final boolean symlink;
    private final boolean link;

    /**
     * link marks a hard link; it is streamed like a file even when the directory flag is set.
     */
    public ArchiveEntry(int index, String path, long size, long modified, boolean directory, boolean encrypted, boolean symlink, boolean link) {
        this.index = index;
        this.path = path;
        this.size = size;
        this.modified = modified;
        this.directory = directory;
        this.encrypted = encrypted;
        this.symlink = symlink;
        this.link = link;
    }

    public int getIndex() {
        return index;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getModified() {
        return modified;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean isSymlink() {
        return symlink;
    }

    public boolean isLink() {
        return link;
    }

    public String toString() {
        return path;
    }
}
