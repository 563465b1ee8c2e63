/*
 * Holds the shared state of an archive task and runs it. execute stores the callback and both
 * flags in fields, then calls the subclass's runTask through runWithPasswordRetry, which may ask
 * for a password and run the task a second time. cancel sets a flag that subclasses check with
 * throwIfCancelled, so another thread can stop a running task.
 */
package app.archive;

import android.os.OperationCanceledException;

import app.common.OperationInterruptedException;

import app.explorer.ArchiveEntry;

import app.files2.StorageFile;

import app.model.FileOperationException;
import app.model.NameProvider;
import app.model.SplitArchives;

import java.io.IOException;

public abstract class ArchiveTask {
    private static final String TAG = "o2.b";
    protected final StorageFile source;
    protected boolean iterateEntries;
    protected boolean computeSize;
    protected EntryCallback callback;
    /**
     * Written by cancel from another thread and read by the worker, hence volatile.
     */
    protected volatile boolean cancelled;
    protected NameProvider passwordProvider;
    protected String password;

    public ArchiveTask(StorageFile source) {
        this.source = source;
    }

    protected void throwIfCancelled() {
        if (cancelled) {
            throw new OperationCanceledException();
        }
    }

    protected interface Action<T> {
        T call() throws IOException;
    }

    /**
     * Synchronized because the callback, the flags and the password are per-instance fields that a
     * second concurrent execute would overwrite.
     */
    public synchronized void execute(EntryCallback callback, boolean shouldValidate, boolean calculateTotal) throws IOException {
        this.callback = callback;
        this.iterateEntries = shouldValidate;
        this.computeSize = calculateTotal;
        runWithPasswordRetry(new Action() {
            @Override
            public Object call() throws IOException {
                // An interruption ends the task quietly: execute returns normally instead of
                // throwing.
                try {
                    runTask();
                } catch (OperationInterruptedException ignored) {
                    String TAG = ArchiveTask.TAG;
                }
                return null;
            }
        });
    }

    // Asks the password provider once when a password is missing, then runs the action again.
    protected Object runWithPasswordRetry(Action action) throws IOException {
        try {
            return action.call();
        } catch (FileOperationException e) {
            if (e.getErrorType() == FileOperationException.ErrorType.NO_PASSWORD) {
                if (this.passwordProvider != null) {
                    String newPass = this.passwordProvider.getName();
                    // A null answer from the provider is treated as the user cancelling.
                    if (newPass == null) throw new OperationCanceledException();
                    setPassword(newPass);
                    // The retry is not caught, so a second failure, even another NO_PASSWORD,
                    // propagates.
                    return action.call();
                }
            } else if (e.getErrorType() == FileOperationException.ErrorType.WRONG_PASSWORD) {
                // A wrong password is cleared so a later run does not reuse it; the exception
                // still propagates.
                setPassword(null);
            }
            throw e;
        }
    }

    public void cancel() {
        this.cancelled = true;
    }

    protected abstract void runTask() throws IOException;

        /**
         * read reports end of data at once and prepare does nothing, so subclasses only override
         * what they need.
         */
        protected abstract static class EmptyInputSource implements InputSource {
        @Override
        public int read(byte[] buffer) throws IOException { return -1; }
        @Override
        public void prepare(StorageFile file) throws IOException {}
    }

    public StorageFile getSource() {
        return this.source;
    }

    public abstract InputSource openStream(Object archive, ArchiveEntry entry);

    public interface InputSource {
        int read(byte[] bytes) throws IOException;
        void prepare(StorageFile file) throws IOException;
    }

    public static abstract class EntryCallback {
        public abstract void onEntry(Object archive, ArchiveEntry entry) throws IOException;
        public void onArchiveOpened(Object archive, SplitArchives splitArchives, int entryCount, long totalSize) throws IOException {
        }
    }

    /**
     * Walks every entry without summing sizes.
     */
    public void extract(EntryCallback callback) throws IOException {
        execute(callback, true, false);
    }

    public void setPasswordProvider(NameProvider provider) {
        this.passwordProvider = provider;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
