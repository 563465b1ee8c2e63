/*
 * Pairs a saved connection's numeric id, connection type and display name with its
 * protocol-specific NetworkConnectionData, and passes the whole bundle between Android components
 * as a Parcelable. Identity rests on connectionId alone, because equals and hashCode ignore type,
 * name and data.
 */
package com.torvazo.fsexplorer.beans;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.ConnectionType;

public class NetworkConnection implements Parcelable {
    private int connectionId;
    private ConnectionType type;
    private String name;
    private NetworkConnectionData data;

    public NetworkConnection(int connectionId, ConnectionType type, String name, NetworkConnectionData data) {
        this.connectionId = connectionId;
        this.type = type;
        this.name = name;
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NetworkConnection)) return false;
        NetworkConnection that = (NetworkConnection) o;
        // Two connections with the same id are equal even when their names or data differ, which
        // keeps equals in step with hashCode returning the id.
        return connectionId == that.connectionId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(connectionId);
        // type must be non-null here, since its code is written as an int and mapped back with
        // ConnectionType.fromCode.
        dest.writeInt(type.code);
        dest.writeString(name);
        // writeParcelable records the concrete class name ahead of the data, so readParcelable can
        // rebuild an FtpConnection or LanConnection. That read needs a class loader that can see
        // those classes, so it uses the one that loaded NetworkConnection.
        dest.writeParcelable(data , 0);
    }

    protected NetworkConnection(Parcel p) {
        connectionId = p.readInt();
        type = ConnectionType.fromCode(p.readInt());
        name = p.readString();
        data = p.readParcelable(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NetworkConnection> CREATOR = new Creator<NetworkConnection>() {
        @Override
        public NetworkConnection createFromParcel(Parcel in) {
            return new NetworkConnection(in);
        }

        @Override
        public NetworkConnection[] newArray(int size) {
            return new NetworkConnection[size];
        }
    };

    public NetworkConnectionData getData() {
        return data;
    }

    public int getConnectionId() {
        return connectionId;
    }

    public String getName() {
        return name;
    }

    public ConnectionType getType() {
        return type;
    }

    public void setConnectionId(int connectionId) {
        this.connectionId = connectionId;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int hashCode() {
        return connectionId;
    }
}
