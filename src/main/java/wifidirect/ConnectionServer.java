/*
 * Listens on port 8899 and gives each accepted connection its own ClientSession thread. Sessions
 * are kept in a map keyed by thread id and later also by the peer's address. offerFile stores a
 * file under a fresh uuid and sends its header through the chosen session. The peer's getFile
 * reply, which may arrive on another connection, finds the file through getPendingFile and
 * removePendingFile. shutdown stops the accept loop and every registered session.
 */
package wifidirect;

import android.content.Context;

import com.torvazo.fsexplorer.R;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.analyzer.ActivityHost;

import app.browser.ToggleState;

import app.files2.StorageFile;
import app.files2.ToastHandler;

public class ConnectionServer extends Thread {
    private final Context context;
    private final ToastHandler handler;
    private final ActivityHost owner;
    /**
     * Raw map from key string to ClientSession. Every access holds its monitor, because sessions
     * register and unregister from their own threads.
     */
    private final Map clients = new HashMap();
    private boolean running;
    private ServerSocket serverSocket;
    /**
     * Maps uuid to StorageFile for offered files not yet requested. It is synchronized itself
     * because sessions read and remove entries without holding the clients lock.
     */
    private final Map pendingFiles = Collections.synchronizedMap(new HashMap());
    private final ToggleState stopToken = new ToggleState();

    public ConnectionServer(ActivityHost owner) {
        this.context = owner.getActivity();
        this.owner = owner;
        this.handler = new ToastHandler(context);
    }

    /**
     * Registers a client with a unique identifier.
     */
    public void registerClient(String key, ClientSession session) {
        synchronized (clients) {
            clients.put(key, session);
        }
    }

    /**
     * Stops the execution of the server and closes the socket.
     */
    public void shutdown() {
        stopToken.setEnabled(true);
        synchronized (clients) {
            // A session listed under two keys is shut down twice, and a second close of its socket
            // has no effect.
            for (ClientSession session : (Collection<ClientSession>) clients.values()) {
                session.shutdown();
            }
            clients.clear();
        }
        try {
            // Closing the server socket makes a blocked accept throw, so run then sees the stop
            // flag.
            serverSocket.close();
        } catch (IOException e) {}
    }

    /**
     * Removes a client from the list of registered clients.
     */
    public void unregisterClient(String key) {
        if (key == null) return;
        synchronized (clients) {
            clients.remove(key);
        }
    }

    /**
     * Sends the given file to the client associated with the given key.
     */
    public void offerFile(final StorageFile file, String key) {
        String uuid = UUID.randomUUID().toString();
        // The entry is stored before the header goes out, so even a quick getFile reply can find
        // it.
        pendingFiles.put(uuid, file);
        synchronized (clients) {
            ClientSession session = (ClientSession) clients.get(key);
            if (session != null) {
                session.sendFile(uuid, file);
            } else {
                handler.showLongToast(context.getString(R.string.operation_failed));
            }
        }
    }

    @Override
    public void run() {
        try {
            serverSocket = new ServerSocket(8899);
            running = true;
            while (!stopToken.isEnabled()) {
                try {
                    Socket socket = serverSocket.accept();
                    ClientSession session = new ClientSession(owner, handler, this, socket);
                    synchronized (clients) {
                        // Registering and starting inside the lock puts a session in the map
                        // before it can unregister itself.
                        clients.put(String.valueOf(session.getId()), session);
                        session.start();
                    }
                } catch (IOException e) {}
            }
        } catch (Exception e) {
        } finally {
            running = false;
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException e) {}
            }
        }
    }

    public StorageFile getPendingFile(String uuid) {
        return (StorageFile) pendingFiles.get(uuid);
    }

    public void removePendingFile(String uuid) {
        pendingFiles.remove(uuid);
    }
}
