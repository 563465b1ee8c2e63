/*
 * Connects this device to the peer's server on port 8899 and keeps one control connection open on
 * its own thread. run first sends an "address:" message so the server can offer files to this
 * device. It then reads file headers until shutdown or end of stream. Each header is accepted on a
 * new connection in receiveFile, and sendFile also opens its own connection, so file content never
 * uses the control socket.
 */
package wifidirect;

import android.content.Context;

import com.torvazo.fsexplorer.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;

import app.analyzer.ActivityHost;

import app.browser.ToggleState;

import app.files2.AppUtils;
import app.files2.StorageFile;
import app.files2.ToastHandler;

public class ClientConnector extends Thread {
    private static final String TAG = "v2.b";

    private final Context context;
    private final ToastHandler handler;
    private final ActivityHost owner;
    private final String host;
    private Socket socket;
    private final ToggleState stopped = new ToggleState();
    private InputStream input;
    private OutputStream output;
    private final String myAddress;

    public ClientConnector(ActivityHost owner, String serverAddress, String myAddress) {
        this.context = owner.getActivity();
        this.owner = owner;
        this.host = serverAddress;
        this.myAddress = myAddress;
        this.handler = new ToastHandler(context);
    }

    /**
     * A separate socket per offered file keeps run free to read more headers. The reply
     * FileReceiver writes here carries the header's uuid, which the server uses to find the
     * pending file. The socket closes only after handleRequest has finished its waits.
     */
    private void receiveFile(final String line) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = null;
                try {
                    socket = new Socket();
                    socket.bind(null);
                    socket.connect(new InetSocketAddress(host, 8899), 10000);
                    FileReceiver fileReceiver = new FileReceiver(owner, handler);
                    fileReceiver.handleRequest(socket.getInputStream(), socket.getOutputStream(),
                            line);
                } catch (Exception e) {
                    handler.showLongToast(context.getString(R.string.operation_failed_try_again));
                } finally {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e) {}
                    }
                }
            }
        }).start();
    }

    /**
     * Stops the execution of the client and closes the socket.
     */
    public void shutdown() {
        // The flag ends the loop at its next check, and closing the socket makes a read that is
        // already blocked throw.
        stopped.setEnabled(true);
        try {
            socket.close();
        } catch (IOException e) {}
    }

    /**
     * Sends a file to the host.
     */
    public void sendFile(final StorageFile file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = null;
                try {
                    socket = new Socket();
                    socket.bind(null);
                    socket.connect(new InetSocketAddress(host, 8899), 10000);
                    FileSender fileSender = new FileSender(owner, handler);
                    // An empty uuid ends the header in "uuid:", which the receiver's pattern
                    // cannot match because [^;]+ needs at least one character.
                    fileSender.writeHeader(socket.getOutputStream(), file, "");
                    byte[] buffer = new byte[1024];
                    // If the stream ends before a reply arrives, the buffer stays zero, trim
                    // removes the NULs, and the empty line matches no prefix, so nothing is sent.
                    socket.getInputStream().read(buffer);
                    String line = new String(buffer, AppUtils.utf8Charset).trim();
                    if (line.startsWith("getFile:")) {
                        // handleResponse waits until the transfer notification signals, so the
                        // finally below does not close the socket during the transfer.
                        fileSender.handleResponse(socket.getOutputStream(), line, file);
                    }
                } catch (Exception e) {
                    handler.showLongToast(context.getString(R.string.operation_failed_try_again));
                } finally {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e) {}
                    }
                }
            }
        }).start();
    }

    @Override
    public void run() {
        int tryCount = 0;
        // tryCount++ < 3 gives three attempts, each with a 10 s connect timeout and a 1 s pause
        // after every failure.
        while (tryCount++ < 3) {
            try {
                socket = new Socket();
                socket.bind(null);
                socket.connect(new InetSocketAddress(host, 8899), 10000);
                break;
            } catch (Exception e) {
                try {
                    socket.close();
                } catch (IOException e2) {}
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {}
            }
        }
        try {
            // If every attempt failed, the socket is unconnected, so getInputStream throws and the
            // thread ends through the finally.
            input = socket.getInputStream();
            output = socket.getOutputStream();
            // For myAddress "peer1" this sends "address:peer1", which becomes the key that
            // ConnectionServer.offerFile uses to reach this device.
            String line = String.format(Locale.US, "address:%s", myAddress);
            output.write(line.getBytes(AppUtils.utf8Charset));
            while (!stopped.isEnabled()) {
                byte[] buffer = new byte[1024];
                if (input.read(buffer) < 0) {
                    // connection closed by the peer
                    break;
                }
                // trim also drops the NUL bytes in the unused tail of the buffer, since it strips
                // every char at or below U+0020.
                line = new String(buffer, AppUtils.utf8Charset).trim();
                // Headers have no delimiter, so one read may hold several. Each starts at
                // "fileName:".
                for (String header : line.split("(?=fileName:)")) {
                    if (header.startsWith("fileName:")) {
                        receiveFile(header);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {}
            }
        }
    }
}
