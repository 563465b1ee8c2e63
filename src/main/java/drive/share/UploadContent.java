package drive.share;

import com.google.api.client.http.AbstractInputStreamContent;

import app.common.CountingInputStream;
import app.files2.StorageFile;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Upload content read from a local file. Its reads are counted for the listener, and it can be
 * paused: a paused content blocks the uploader's reads until it is unpaused and resumed.
 */
public class UploadContent extends AbstractInputStreamContent {

    private final StorageFile file;
    private final Object lock = new Object();
    private CountingInputStream.ReadListener listener;
    private boolean paused;

    public UploadContent(String type, StorageFile file) {
        super(type);
        this.file = file;
    }

    public void setListener(CountingInputStream.ReadListener listener) {
        this.listener = listener;
    }

    public void setPaused(boolean paused) {
        synchronized (lock) {
            this.paused = paused;
        }
    }

    /**
     * Wakes the reads waiting while paused; they go on once the content is no longer paused.
     */
    public void resume() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    private void waitWhilePaused() throws IOException {
        synchronized (lock) {
            while (paused) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException("Upload interrupted", e);
                }
            }
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        CountingInputStream counting = new CountingInputStream(file);
        counting.setListener(listener);
        return new FilterInputStream(counting) {
            @Override
            public int read() throws IOException {
                waitWhilePaused();
                return super.read();
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                waitWhilePaused();
                return super.read(buffer, offset, length);
            }
        };
    }

    @Override
    public long getLength() {
        return file.length();
    }

    @Override
    public boolean retrySupported() {
        return true;
    }
}
