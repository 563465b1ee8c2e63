package com.torvazo.fsexplorer.beans;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class LanConnection extends NetworkConnectionData {
    private String domain;
    private String server;
    private String user;
    private String password;
    private boolean anonymous;

    public LanConnection() {
    }

    public LanConnection(String domain, String server, String user, String password, boolean anonymous) {
        this.domain = domain;
        this.server = server;
        this.user = user;
        this.password = password;
        this.anonymous = anonymous;
    }

    @Override
    public String toJson() {
        // org.json drops a key whose value is null, so a null domain, user or password is left out
        // of the text; fromJson reads these back as null, but a null server makes the round trip
        // fail.
        String result = null;
        try {
            JSONObject map = new JSONObject();
            map.put("domain", domain);
            map.put("server", server);
            map.put("user", user);
            map.put("password", password);
            // anonymous is stored as a JSON boolean and matched by getBoolean in fromJson, which
            // needs the key present.
            map.put("anonymous", anonymous);
            result = map.toString();
        } catch (JSONException e) {
            // ignored
        }
        return result;
    }

    /**
     * server and anonymous are required; a missing domain, user or password reads back as null.
     * Anything missing or malformed yields null.
     */
    public static LanConnection fromJson(String json) {
        LanConnection conn = null;
        try {
            JSONObject map = new JSONObject(json);
            String domain = map.optString("domain", null);
            String server = map.getString("server");
            String user = map.optString("user", null);
            String password = map.optString("password", null);
            boolean anonymous = map.getBoolean("anonymous");
            conn = new LanConnection(domain, server, user, password, anonymous);
        } catch (JSONException e) {
            // ignored
        }
        return conn;
    }

    protected LanConnection(Parcel in) {
        // Order must match writeToParcel exactly: four strings, then the anonymous flag as an int.
        domain = in.readString();
        server = in.readString();
        user = in.readString();
        password = in.readString();
        anonymous = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(domain);
        dest.writeString(server);
        dest.writeString(user);
        dest.writeString(password);
        // The flag travels as 1 or 0, and any value other than 1 reads back as false.
        dest.writeInt(anonymous ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LanConnection> CREATOR = new Creator<LanConnection>() {
        @Override
        public LanConnection createFromParcel(Parcel in) {
            return new LanConnection(in);
        }

        @Override
        public LanConnection[] newArray(int size) {
            return new LanConnection[size];
        }
    };

    public String getDomain() {
        return domain;
    }

    @Override
    public String getUrl() {
        return  "smb://"  + server;
    }

    public String getPassword() {
        return password;
    }

    public String getServer() {
        return server;
    }

    public String getUser() {
        return user;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
