/*
 * Describes one FTP-family server login (protocol, host, port, transfer mode, user, password,
 * encryption) and converts it to and from JSON text and an Android Parcel. A no-argument instance
 * starts as plain FTP on that protocol's default port, in passive mode, with user "anonymous" and
 * explicit encryption, and with host and password null. The protocol, mode and encryption fields
 * are stored as integer ids in both JSON and Parcel and turned back with each type's fromId.
 * toJson and getUrl fulfil the contract of NetworkConnectionData.
 */
package com.torvazo.fsexplorer.beans;

import android.os.Parcel;

import app.model.FtpEncryption;
import app.model.FtpMode;
import app.model.FtpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class FtpConnection extends NetworkConnectionData {
    private FtpProtocol protocol = FtpProtocol.FTP;
    private String host;
    /**
     * The default port follows the FTP protocol's own port; changing the protocol with setProtocol
     * does not update it.
     */
    private int port = FtpProtocol.FTP.port;
    private FtpMode mode = FtpMode.PASSIVE;
    private String user = "anonymous";
    private String password;
    private FtpEncryption encryption = FtpEncryption.EXPLICIT;

    public FtpConnection() {
    }

    @Override
    public String toJson() {
        // Returns null when JSONObject.put throws JSONException, so callers must check the result.
        String result = null;
        try {
            JSONObject map = new JSONObject();
            map.put("type", protocol.id);
            map.put("server", host);
            map.put("port", port);
            map.put("mode", mode.id);
            map.put("user", user);
            map.put("password", password);
            map.put("encryption", encryption.id);
            result = map.toString();
        } catch (JSONException e) {
            // ignored
        }
        return result;
    }

    public static FtpConnection fromJson(String json) {
        FtpConnection conn = null;
        try {
            // All seven keys are read with required getters, so a missing key, a value of the
            // wrong type or malformed text ends in the catch block and the method returns null.
            JSONObject map = new JSONObject(json);
            int type = map.getInt("type");
            String server = map.getString("server");
            int port = map.getInt("port");
            int mode = map.getInt("mode");
            String user = map.getString("user");
            String password = map.getString("password");
            int fe = map.getInt("encryption");
            conn = new FtpConnection(FtpProtocol.fromId(type), server, port, FtpMode.fromId(mode), user, password, FtpEncryption.fromId(fe));
        } catch (JSONException e) {
            // ignored
        }
        return conn;
    }

    public FtpConnection(FtpProtocol protocol, String host, int port, FtpMode mode, String user, String password, FtpEncryption encryption) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.mode = mode;
        this.user = user;
        this.password = password;
        this.encryption = encryption;
    }

    protected FtpConnection(Parcel in) {
        // Field order here must mirror writeToParcel: protocol id, host, port, mode id, user,
        // password, encryption id.
        protocol = FtpProtocol.fromId(in.readInt());
        host = in.readString();
        port = in.readInt();
        mode = FtpMode.fromId(in.readInt());
        user = in.readString();
        password = in.readString();
        encryption = FtpEncryption.fromId(in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // protocol, mode and encryption are dereferenced for their ids, so none of them may be
        // null when writing.
        dest.writeInt(protocol.id);
        dest.writeString(host);
        dest.writeInt(port);
        dest.writeInt(mode.id);
        dest.writeString(user);
        dest.writeString(password);
        dest.writeInt(encryption.id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FtpConnection> CREATOR = new Creator<FtpConnection>() {
        @Override
        public FtpConnection createFromParcel(Parcel in) {
            return new FtpConnection(in);
        }

        @Override
        public FtpConnection[] newArray(int size) {
            return new FtpConnection[size];
        }
    };

    @Override
    public String getUrl() {
        return protocol.getLabel().toLowerCase() + "://" + host;
    }

    public FtpEncryption getEncryption() {
        return encryption;
    }

    public FtpMode getMode() {
        return mode;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public String getHost() {
        return host;
    }

    public FtpProtocol getProtocol() {
        return protocol;
    }

    public String getUser() {
        return user;
    }

    public void setEncryption(FtpEncryption encryption) {
        this.encryption = encryption;
    }

    public void setMode(FtpMode mode) {
        this.mode = mode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setProtocol(FtpProtocol protocol) {
        this.protocol = protocol;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
