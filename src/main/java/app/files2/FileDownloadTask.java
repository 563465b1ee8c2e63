/*
 * Copies one source into a destination StorageFile on a worker thread and reports the outcome
 * through a PayloadItem. doWork gets the source from the Provider. A StorageFile goes through
 * copyFile, a StreamEntry goes straight to streamContent, and a RequestBuilder goes to HttpClient
 * via fetchHttp. All three paths open the output with prepareDestination, write through writeChunk
 * and finish with cleanup. Failures record a TransferError as the status payload, and the first
 * one recorded wins because later catch blocks only fill an empty payload. onFinished turns that
 * payload into a localized message and hands the status to the listener.
 */
package app.files2;

import android.content.Context;

import app.browser.OperationStatus;
import app.browser.PayloadItem;
import app.browser.RequestBuilder;
import app.browser.StreamEntry;
import app.common.ByteSink;
import app.common.FileEventListener;
import app.common.Provider;
import app.common.TransferError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

public class FileDownloadTask extends WorkerThread {

    /**
     * Sets the size of the read buffer in streamContent and is also the value HttpClient gets from
     * the sink's size().
     */
    private int bufferSize = 2048;

    /**
     * When false, cleanup skips registering the file with the media store and scanning it.
     */
    private boolean cleanupEnabled = true;

    /**
     * Holds the cancel flag, the TransferError payload, an extra result value such as a missing
     * byte count or a reply code, and the final message.
     */
    private final PayloadItem status = new PayloadItem();
    private StorageFile destFile;
    private Provider inputProvider;
    /**
     * Set by doWork from the provider; describe uses it to name the source in progress events and
     * messages.
     */
    private Object source;
    private long totalSize;
    private OutputStream outputStream;
    private FileEventListener progressListener;

    public FileDownloadTask(Context context, StorageFile destPath, Provider inputProvider) {
        super(context);
        this.destFile = destPath;
        this.inputProvider = inputProvider;
    }

    /**
     * Closes the output first, so the file is complete before the media code sees it. The passed
     * value is stored through setCancelled but is forced to false when the status flag is set. The
     * file is registered and scanned only when the stored value is true and cleanup is enabled.
     * For example, streamContent finishing its loop passes true, but if the flag was set
     * meanwhile, false is stored and no scan happens.
     */
    private void cleanup(boolean canceled) {
        StreamUtils.closeQuietly(outputStream);

        if (status.isFlagSet())
            canceled = false;
        status.setCancelled(canceled);

        if (status.isCancelled() && cleanupEnabled) {
            MediaStoreUtils.insertFileMedia(context.getContentResolver(), destFile);
            MediaStoreUtils.scanFiles(context, destFile);
        }
    }

    /**
     * openInputStream runs before streamContent is entered, so a missing source is reported here
     * as FILE_NOT_FOUND rather than as a reading error.
     */
    private void copyFile(StorageFile file) throws IOException {
        try {
            streamContent(new StreamEntry(file.openInputStream(), file.getAbsolutePath(), file.length()));
        } catch (FileNotFoundException e) {
            status.setPayload(TransferError.FILE_NOT_FOUND);
            throw e;
        }
    }

    private void fetchHttp(RequestBuilder builder) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        try {
            // The sink maps HttpClient callbacks onto this task: writes go to writeChunk, reserve
            // goes to prepareDestination and setAsync goes to cleanup.
            HttpClient.fetchToSink(builder, status.getFlag(), new ByteSink() {

                @Override
                public void setBufferSize(int code) {
                    // The int received here is handled as a reply code: SERVER_NOT_REPLY is
                    // recorded with that code as the result.
                    status.setPayload(TransferError.SERVER_NOT_REPLY);
                    status.setResult(code);
                }

                @Override
                public void write(byte[] buf, int i, int count) throws IOException {
                    writeChunk(buf, i, count);
                }

                @Override
                public int size() {
                    return bufferSize;
                }

                @Override
                public boolean reserve(long size) {
                    return prepareDestination(size);
                }

                @Override
                public void setAsync(boolean canceled) {
                    cleanup(canceled);
                }
            });
        } catch (Exception e) {
            // Keeps a more specific error already set by a callback, such as FILE_WRITING_ERROR
            // from writeChunk; otherwise the request is marked as failed.
            if (status.getPayload() == null)
                status.setPayload(TransferError.SERVER_REQUEST_FAILED);
            throw e;
        }
    }

    private void streamContent(StreamEntry stream) throws IOException {
        boolean suc = false;
        try {
            // If the flag is already set, nothing is opened or written, though cleanup and closing
            // the input still run from finally.
            if (status.isFlagSet())
                return;
            if (prepareDestination(stream.getLength())) {
                byte[] buf = new byte[bufferSize];
                int count;
                // The flag is polled after each read, so a cancel stops writing before the next
                // chunk.
                while ((count = stream.getStream().read(buf)) != -1) {
                    if (status.isFlagSet())
                        break;
                    writeChunk(buf, 0, count);
                }
                suc = true;
            }
        } catch (IOException e) {
            // A write failure has already set FILE_WRITING_ERROR, which stays; only failures with
            // no payload yet become FILE_READING_ERROR.
            if (status.getPayload() == null)
                status.setPayload(TransferError.FILE_READING_ERROR);
            throw e;
        } finally {
            // Runs after success, failure and early return alike, so the output is closed whether
            // or not copying completed.
            cleanup(suc);
            StreamUtils.closeQuietly(stream.getStream());
        }
    }

    private static String describe(Object source) {
        if (source instanceof StorageFile)
            return ((StorageFile) source).getAbsolutePath();
        else if (source instanceof StreamEntry)
            return ((StreamEntry) source).getName();
        else if (source instanceof RequestBuilder)
            return ((RequestBuilder) source).getUrl();
        return "";
    }

    /**
     * A size of zero or less skips the space check. Otherwise remainingSpace yields a shortfall. A
     * positive value such as 5000 makes the call fail with NOT_ENOUGH_SPACE and 5000 as the
     * result, which onFinished later formats. Parent directories are created before the output is
     * opened, and the listener learns the size only after opening succeeds.
     */
    private boolean prepareDestination(long size) {
        totalSize = size;
        if (size > 0) {
            String parent = destFile.getParentFile().getAbsolutePath();
            long required = FileUtils.remainingSpace(parent, size);
            if (required > 0) {
                status.setPayload(TransferError.NOT_ENOUGH_SPACE);
                status.setResult(required);
                return false;
            }
        }
        destFile.getParentFile().mkdirs();

        try {
            outputStream = destFile.openOutputStream();
        } catch (FileNotFoundException e) {
            status.setPayload(TransferError.UNABLE_CREATE_FILE);
            return false;
        }
        if (progressListener != null)
            progressListener.onSizeChanged(describe(source), size);
        return true;
    }

    private void writeChunk(byte[] buf, int i, int count) throws IOException {
        try {
            // Each chunk is reported to the listener by its byte count, so progress builds up one
            // write at a time.
            outputStream.write(buf, i, count);
            if (progressListener != null)
                progressListener.onTotal(count);
        } catch (IOException e) {
            status.setPayload(TransferError.FILE_WRITING_ERROR);
            throw e;
        }
    }

    @Override
    public void onError(Throwable e) {
        // Only fills the payload when no specific TransferError has been recorded.
        if (status.getPayload() == null)
            status.setPayload(TransferError.UNKNOWN_ERROR);
    }

    @Override
    public void onFinished() {
        // Without a listener, no message is built and the status is not delivered.
        if (progressListener != null) {
            if (status.getPayload() != null) {
                // This default text names the source and is kept for server and unknown errors,
                // which have no case text of their own.
                String msg = context.getString(StringIds.unable_get_file) + ":\n" + describe(FileDownloadTask.this.source);
                switch ((TransferError) status.getPayload()) {
                    case NOT_ENOUGH_SPACE:
                        // prepareDestination stored this result from a long, so it unboxes as a
                        // Long here.
                        long required = (Long) status.getResult();
                        msg = context.getString(StringIds.not_enough_space) + "\n" +
                                context.getString(StringIds.required_space) + ": " +
                                FileUtils.formatSizeIn(required, null, AppUtils.defaultSpanCount);
                        break;
                    case SERVER_NOT_REPLY:
                    case SERVER_REQUEST_FAILED:
                        break;

                    case FILE_NOT_FOUND:
                        msg = context.getString(StringIds.file_not_found) + ":\n" + describe(source);
                        break;

                    case UNABLE_CREATE_FILE:
                        msg = context.getString(StringIds.unable_create_file) + ":\n" + destFile;
                        break;

                    case FILE_READING_ERROR:
                        msg = context.getString(StringIds.unable_read_file) + ":\n" + describe(source);
                        break;

                    case FILE_WRITING_ERROR:
                        msg = context.getString(StringIds.unable_write_file) + ":\n" + destFile;
                        break;

                    case UNKNOWN_ERROR:
                        break;
                    default:
                        throw new IllegalArgumentException("Unk. error type: " + status.getPayload());
                }
                status.setMessage(msg);
            }
            progressListener.onItemAdded(status);
        }
    }

    @Override
    public void doWork() throws IOException, KeyManagementException, NoSuchAlgorithmException {

        // onEmpty reaches the listener before the argument checks, so it is sent even when the
        // task then throws.
        if (progressListener != null)
            progressListener.onEmpty();

        if (destFile == null)
            throw new IllegalArgumentException("No dest file!");
        if (inputProvider == null)
            throw new IllegalArgumentException("No input getter!");

        // The provider is called once, and its result picks the path; anything other than the
        // three accepted types is an argument error.
        source = inputProvider.get();
        if (source instanceof StorageFile) {
            copyFile((StorageFile) source);
        } else if (source instanceof StreamEntry) {
            streamContent((StreamEntry) source);
        } else if (source instanceof RequestBuilder) {
            fetchHttp((RequestBuilder) source);
        } else
            throw new IllegalArgumentException("Invalid obj (HttpRequest or ContentStream): " + source);
    }

    @Override
    public OperationStatus getTaskState() {
        return status;
    }

    @Override
    public void onResult(FileEventListener listener) {
        this.progressListener = listener;
    }

    public StorageFile getDestFile() {
        return destFile;
    }

    public void setCleanupEnabled(boolean cleanupEnabled) {
        this.cleanupEnabled = cleanupEnabled;
    }

    public void setDestFile(StorageFile destFile) {
        this.destFile = destFile;
    }
}
