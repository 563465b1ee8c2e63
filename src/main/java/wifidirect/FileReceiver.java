/*
 * Receives one offered file. handleRequest parses the header, receive asks the user where to save
 * it and replies on the stream with "getFile:yes" or "getFile:no", and an accepted file is
 * streamed into a FileDownloader. The dialog and the downloader are set up through the toast
 * handler while the calling network thread waits on one Signal: first for the dialog's choice,
 * then for the transfer notification's show action. The second wait keeps the caller from reading
 * or closing the stream until the download is done.
 */
package wifidirect;

import android.content.Context;
import android.view.View;

import app.common.Action;

import com.torvazo.fsexplorer.R;

import app.model.ResultCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.analyzer.ActivityHost;
import app.analyzer.TaskRegistry;

import app.browser.NotificationBuilder;
import app.browser.ObjectHolder;

import app.files.AppUiHelper;
import app.files.ChooserActions;
import app.files.StoragePaths;

import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.FileActions;
import app.files2.FileUtils;
import app.files2.Signal;
import app.files2.StorageFile;
import app.files2.ToastHandler;

import app.storage.FileDownloader;

public class FileReceiver {
    private static final String TAG = "v2.c";

    private final Context context;
    private final ToastHandler handler;
    private final ActivityHost owner;

    public FileReceiver(ActivityHost owner, ToastHandler handler) {
        this.context = owner.getActivity();
        this.owner = owner;
        this.handler = handler;
    }

    private void receive(final InputStream input, final OutputStream output,
                         final String fileName, final long length, String uuid) throws IOException {
        // The holder carries the chosen StorageFile from the dialog callback back to this thread.
        // It stays null when the dialog is cancelled.
        final ObjectHolder holder = new ObjectHolder();
        final Signal ready = new Signal(true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                promptSavePath(fileName, holder, ready);
            }
        });

        try {
            ready.await();
        } catch (InterruptedException e) {}

        // A null holder means the user cancelled, so the sender gets "getFile:no;uuid:" and stops.
        // Otherwise the reply echoes the header's uuid, and a null uuid is formatted as the text
        // "null".
        if (holder.getValue() == null) {
            output.write(String.format(Locale.US, "getFile:%s;uuid:%s", "no", "")
                    .getBytes(AppUtils.utf8Charset));
        } else {
            output.write(String.format(Locale.US, "getFile:%s;uuid:%s", "yes", uuid)
                    .getBytes(AppUtils.utf8Charset));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    saveFile(input, holder, length, ready);
                }
            });

            // The same Signal is awaited again, and this time the show action set in saveFile
            // releases it.
            try {
                ready.await();
            } catch (InterruptedException e) {}
        }
    }

    private void promptSavePath(final String fileName, final ObjectHolder holder,
                                final Signal ready) {
        // The dialog starts in the downloads folder with the offered name filled in.
        StorageFile parent = StoragePaths.getDownloadsDir();
        final String title = context.getString(R.string.download_file);
        final String message =
                context.getString(R.string.where_want_to_save_wifi_direct_file);
        owner.showPathDialog(title, message, fileName, parent.getAbsolutePath(),
                new Action.Consumer<StorageFile>() {
                    @Override
                    public void accept(StorageFile selected) {
                        // The offered name is joined to the chosen folder. The cancel action below
                        // signals without setting the holder.
                        StorageFile file = new StorageFile(selected, fileName);
                        holder.setValue(file);
                        ready.signal();
                    }
                },
                new Action() {
                    @Override
                    public void execute() {
                        ready.signal();
                    }
                });
    }

    private void saveFile(final InputStream input, final ObjectHolder holder,
                          final long length, final Signal ready) {
        final StorageFile tmp = (StorageFile) holder.getValue();
        final StorageFile file = FileUtils.withUniqueName(tmp);
        // The socket stream is handed over as is, and getLength reports the length parsed from the
        // header.
        final FileDownloader downloader = new FileDownloader(context, file,
                new FileDownloader.DownloadItem() {
                    @Override
                    public String getName2() {
                        return context.getString(R.string.wifi_direct);
                    }

                    @Override
                    public String getPath() {
                        return file.getPath();
                    }

                    @Override
                    public long getLength() {
                        return length;
                    }

                    @Override
                    public InputStream getInputStream() {
                        return input;
                    }
                });

        downloader.setListener(new ResultCallback() {
            @Override
            public void onResult(NotificationBuilder builder) {
                builder.setAllTitles(context.getString(R.string.download_file));
            }
        });

        // Ends receive's second wait. When AppUiHelper.hasSelection is true, it stores the
        // download task's destination in the holder, navigates the owner to that file and launches
        // it. Otherwise it deletes that file. Both paths signal ready.
        downloader.getTransfer().getNotification().setShowAction(new Action() {
            @Override
            public void execute() {
                boolean success = AppUiHelper.hasSelection(downloader.getTransfer().getNotification());
                StorageFile file = downloader.getDownloadTask().getDestFile();
                if (success) {
                    holder.setValue(file);
                    owner.navigateToFile(null, file.getParentFile(), file);
                    ChooserActions.launchFileIntent(context, file, false);
                } else {
                    FileUtils.deleteFile(file);
                }
                ready.signal();
            }
        });

        // A click opens the destination's folder unless FileActions.checkExists reports that the
        // file is gone.
        downloader.getTransfer().getNotification().setClickActionListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                StorageFile file = downloader.getDownloadTask().getDestFile();
                if (!FileActions.checkExists(context, file)) {
                    return;
                }
                StorageFile parent = file.getParentFile();
                owner.openFiles(parent, file);
            }
        });

        TaskRegistry taskRegistry = TaskRegistry.getInstance();
        taskRegistry.addTask(downloader.getTransfer().getNotification());
        downloader.start();
    }

    /**
     * Handles a file receiver request.
     */
    public void handleRequest(InputStream input, OutputStream output, String line)
            throws IOException {
        // Each field is captured up to the next ';', with optional spaces around the colon.
        Matcher fileNameMatcher = Pattern.compile(
                "fileName\\s*:\\s*([^;]+)").matcher(line);

        Matcher fileLengthMatcher = Pattern.compile(
                "fileLength\\s*:\\s*([^;]+)").matcher(line);

        Matcher uuidMatcher = Pattern.compile("uuid\\s*:\\s*([^;]+)").matcher(line);

        String fileName = null;
        long fileLength = 0, length;
        String uuid = null;

        // Example: "fileName:a+b.txt;fileLength:42;uuid:" gives the name "a b.txt" after URL
        // decoding and a length of 42. uuid stays null because [^;]+ needs at least one character.
        if (fileNameMatcher.find()) {
            fileName = fileNameMatcher.group(1);
            if (fileName != null) {
                fileName = fileName.trim();
                fileName = URLDecoder.decode(fileName, "UTF-8");
                // baseName keeps only the text after the last '/', so "dir/x.txt" becomes "x.txt".
                // It returns empty for "." or "..".
                fileName = baseName(fileName);
            }
        }

        if (fileLengthMatcher.find()) {
            String fileLengthStr = fileLengthMatcher.group(1);
            try {
                // A non-numeric length such as "abc" throws NumberFormatException and leaves
                // fileLength at 0, as does a missing field.
                fileLength = Long.parseLong(fileLengthStr.trim());
            } catch (RuntimeException e) {
                fileLength = 0;
            }
        }

        if (uuidMatcher.find()) {
            uuid = uuidMatcher.group(1);
        }

        if (AppUtils.isBlank(fileName)) {
            // A blank name is replaced by one generated from the current time in milliseconds.
            fileName = "wifip2pshared-" + System.currentTimeMillis();
        }

        length = fileLength;
        receive(input, output, fileName, length, uuid);
    }

    private static String baseName(String name) {
        String base = name.substring(name.lastIndexOf('/') + 1).trim();
        if (".".equals(base) || "..".equals(base)) {
            return "";
        }
        return base;
    }
}
