/*
 * Serves one connection accepted by ConnectionServer on its own thread and dispatches each read by
 * its prefix. An "address:" message registers this session under the peer's address. A "fileName:"
 * header runs a download on this same stream through FileReceiver. A "getFile:" reply sends the
 * pending file named by its uuid through FileSender. Both transfers block this loop until they
 * finish, so file bytes are never read as messages.
 */
package wifidirect;

import android.content.Context;

import com.torvazo.fsexplorer.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.analyzer.ActivityHost;

import app.browser.ToggleState;

import app.files2.AppUtils;
import app.files2.StorageFile;
import app.files2.ToastHandler;

public class ClientSession extends Thread {
    private static final String TAG = "v2.a";

    private final Context context;
    private final ToastHandler handler;
    private final Socket socket;
    private final ConnectionServer server;
    private final FileReceiver fileReceiver;
    private final FileSender fileSender;
    private final ToggleState stopped = new ToggleState();
    private InputStream input;
    private OutputStream output;

    public ClientSession(ActivityHost owner, ToastHandler handler, ConnectionServer server,
                         Socket socket) {
        this.context = owner.getActivity();
        this.handler = handler;
        this.server = server;
        this.socket = socket;
        fileReceiver = new FileReceiver(owner, handler);
        fileSender = new FileSender(owner, handler);
    }

    /**
     * Stops the execution of the client and closes the socket.
     */
    public void shutdown() {
        stopped.setEnabled(true);
        try {
            socket.close();
        } catch (IOException e) {}
    }

    /**
     * Sends the header of a file to the connected client.
     */
    public void sendFile(final String uuid, final StorageFile file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fileSender.writeHeader(output, file, uuid);
                } catch (Exception e) {
                    handler.showLongToast(context.getString(R.string.operation_failed_try_again));
                }
            }
        }).start();
    }

    @Override
    public void run() {
        String clientId = null;
        try {
            input = socket.getInputStream();
            output = socket.getOutputStream();
            while (!stopped.isEnabled()) {
                byte[] buffer = new byte[1024];
                if (input.read(buffer) < 0) {
                    // connection closed by the peer
                    break;
                }
                String line = new String(buffer, AppUtils.utf8Charset).trim();
                if (line.startsWith("address:")) {
                    // register client
                    Matcher matcher = Pattern.compile("address\\s*:\\s*([^;]+)").matcher(line);
                    if (matcher.find()) {
                        // For "address:peer1" the group is "peer1". The session also stays
                        // registered under its thread id, so both keys now reach it.
                        clientId = matcher.group(1);
                        server.registerClient(clientId, this);
                    }
                } else if (line.startsWith("fileName:")) {
                    // handleRequest reads the file content from this same input and returns only
                    // after the download signals, so the next read sees a new message.
                    fileReceiver.handleRequest(input, output, line);
                } else if (line.startsWith("getFile:")) {
                    // handle file request
                    Matcher matcher = Pattern.compile("uuid\\s*:\\s*([^;]+)").matcher(line);
                    if (matcher.find()) {
                        String uuid = matcher.group(1);
                        StorageFile file = server.getPendingFile(uuid);
                        if (file != null) {
                            // Removing the entry before sending lets each uuid serve one transfer.
                            // An unknown or already used uuid is ignored.
                            server.removePendingFile(uuid);
                            fileSender.handleResponse(output, line, file);
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // Both keys are removed. clientId is still null when no address arrived, and
            // unregisterClient ignores a null key.
            server.unregisterClient(clientId);
            server.unregisterClient(String.valueOf(getId()));
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {}
            }
        }
    }
}
