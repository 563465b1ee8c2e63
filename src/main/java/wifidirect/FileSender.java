/*
 * Sends one file. writeHeader announces the name, length and uuid. handleResponse reads the
 * receiver's getFile reply and, on "yes", streams the file through app.storage.FileSender. The
 * transfer is set up through the toast handler while the calling network thread waits on a Signal,
 * so the caller keeps the stream open until the notification's show action fires.
 */
package wifidirect;

import android.content.Context;

import app.common.Action;

import com.torvazo.fsexplorer.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.analyzer.ActivityHost;
import app.analyzer.TaskRegistry;

import app.files.AppUiHelper;
import app.files2.AppUtils;
import app.files2.Signal;
import app.files2.StorageFile;
import app.files2.ToastHandler;

public class FileSender {
    private final Context context;
    private final ToastHandler handler;

    public FileSender(ActivityHost owner, ToastHandler handler) {
        this.context = owner.getActivity();
        this.handler = handler;
    }

    private void transferFile(final StorageFile file, final OutputStream output, final Signal ready) {
        // The class name is fully qualified because this class has the same simple name,
        // FileSender.
        final app.storage.FileSender transfer = new app.storage.FileSender(context, file, output);
        transfer.getTransfer().getNotification().setShowAction(new Action() {
            @Override
            public void execute() {
                // The success toast depends on AppUiHelper.hasSelection for the notification.
                // ready is signalled in both cases, which ends transferAsync's wait.
                boolean success = AppUiHelper.hasSelection(transfer.getTransfer().getNotification());
                if (success) {
                    AppUtils.showLongToast(context, context.getString(R.string.operation_complete));
                }
                ready.signal();
            }
        });

        TaskRegistry taskRegistry = TaskRegistry.getInstance();
        taskRegistry.addTask(transfer.getTransfer().getNotification());
        transfer.startTransfer();
    }

    private void transferAsync(final OutputStream output, final StorageFile file) {
        final Signal ready = new Signal();
        handler.post(new Runnable() {
            @Override
            public void run() {
                transferFile(file, output, ready);
            }
        });
        try {
            ready.await();
        } catch (InterruptedException e) {}
    }

    /**
     * Writes file's metadata to output.
     */
    public void writeHeader(OutputStream output, StorageFile file, String uuid)
            throws IOException {
        // For "a b.txt" of 42 bytes and uuid "u1", the header is
        // "fileName:a+b.txt;fileLength:42;uuid:u1". URL encoding turns ';' in a name into %3B, so
        // it cannot end the field early.
        String fileName = URLEncoder.encode(file.getName(), "UTF-8");
        long fileLength = file.length();
        String line = String.format(Locale.US, "fileName:%s;fileLength:%d;uuid:%s", fileName,
                fileLength, uuid);
        output.write(line.getBytes(AppUtils.utf8Charset));
    }

    /**
     * Checks the receiver's reply and sends the file if it was accepted.
     */
    public void handleResponse(OutputStream output, String line, StorageFile file) {
        Matcher matcher = Pattern.compile("getFile\\s*:\\s*([^;]+)").matcher(line);
        // Anything other than an exact "yes", including a reply without the prefix, cancels the
        // send with a toast.
        String response = matcher.find() ? matcher.group(1) : null;
        if (!"yes".equals(response)) {
            handler.showLongToast(context.getString(R.string.operation_canceled));
          return;
        }
        transferAsync(output, file);
    }
}
