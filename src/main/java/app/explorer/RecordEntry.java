/*
 * Holds a LibraryType together with a port, host, timeout and path, all set once in the
 * constructor with no setters. Each instance also has its own Bundle, and getExtras returns that
 * live Bundle, so callers add extra values by writing into it.
 */
package app.explorer;

import android.os.Bundle;

import app.model.LibraryType;

public class RecordEntry
{
    private final Bundle extras = new Bundle();
    private final LibraryType protocol;
    private String host;
    private String path;
    private int port;
    private int timeout;

    public RecordEntry(LibraryType type, int port2, String host2, int timeout2, String remote) {
        protocol = type;
        port = port2;
        host = host2;
        timeout = timeout2;
        path = remote;
    }

    public Bundle getExtras() {
        return extras;
    }

    public String getPath() {
        return path;
    }

    public int getPort() {
        return port;
    }

    public String getHost() {
        return host;
    }

    public int getTimeout() {
        return timeout;
    }

    public LibraryType getProtocol() {
        return protocol;
    }
}
