/*
 * Abstract base for protocol-specific connection details, mapping each ConnectionType to its
 * concrete subclass for JSON parsing, class lookup and creating an empty instance. FTP and FTPS
 * both map to FtpConnection and LAN maps to LanConnection; any other type throws
 * IllegalArgumentException.
 */
package com.torvazo.fsexplorer.beans;

import android.os.Parcelable;

import app.model.ConnectionType;

import app.files2.Reflection;

public abstract class NetworkConnectionData implements Parcelable {
    private String label;

    public static NetworkConnectionData parse(String json, ConnectionType type) {
        NetworkConnectionData data;
        switch (type) {
            case FTP:
            case FTPS:
                // data may end up null, since fromJson returns null on unreadable JSON.
                data = FtpConnection.fromJson(json);
                break;
            case LAN: {
                data = LanConnection.fromJson(json);
                break;
            }
            default:
                throw new IllegalArgumentException("Unk. NetworkConnectionType: " + type);
        }
        return data;
    }

    public static Class classFor(ConnectionType type) {
        Class<? extends NetworkConnectionData> clz;
        switch (type) {
            case FTP:
            case FTPS:
                clz = FtpConnection.class;
                break;
            case LAN: {
                clz = LanConnection.class;
                break;
            }
            default:
                throw new IllegalArgumentException("Unk. NetworkConnectionType: " + type);
        }
        return clz;
    }

    public static NetworkConnectionData create(ConnectionType type) {
        // Looks up the class with classFor, so an unsupported type throws before
        // Reflection.newEmptyInstance is reached, then casts the result back to this type.
        return (NetworkConnectionData) Reflection.newEmptyInstance(NetworkConnectionData.classFor(type));
    }

    public abstract String toJson();

    public abstract String getUrl();

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
