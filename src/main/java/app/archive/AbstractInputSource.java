package app.archive;

import app.files2.StorageFile;

import java.io.IOException;

/**
 * Source for readers that cannot stream an entry: read reports the end of data at once, so the
 * caller writes an empty target, and the subclass's prepare then fills that target file itself.
 */
public abstract class AbstractInputSource implements ArchiveTask.InputSource {

    @Override
    public int read(byte[] bytes) throws IOException {
        return -1;
    }

    @Override
    public abstract void prepare(StorageFile file) throws IOException;
}
