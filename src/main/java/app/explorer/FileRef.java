package app.explorer;

/**
 * Where an upload goes, or what it produced: the path shown to the user and, for services that
 * address files by id (Google Drive), that id. Services addressed by path leave the id null.
 */
public class FileRef {
    private final String id;
    private final String path;

    public FileRef(String path) {
        this(null, path);
    }

    public FileRef(String id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String toString() {
        return path;
    }
}
