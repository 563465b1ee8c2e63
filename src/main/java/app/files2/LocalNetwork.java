package app.files2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;

import app.common.Action;

/**
 * The device's network state and addresses: the active network, the local (site) address the
 * FTP server and the LAN scan bind to, and the public address, asked of the service that
 * publicAddressUrl names (none by default, so the answer is null).
 */
public abstract class LocalNetwork {

    /**
     * A plain-text service that answers with the caller's public address; null disables the
     * lookup.
     */
    public static volatile String publicAddressUrl;

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, preferring a site-local
     * one; null when there is none.
     */
    public static String getLocalAddress() {
        String fallback = null;
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) continue;
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!(address instanceof Inet4Address) || address.isLoopbackAddress()) continue;
                    if (address.isSiteLocalAddress()) return address.getHostAddress();
                    if (fallback == null) fallback = address.getHostAddress();
                }
            }
        } catch (Exception e) {
            return fallback;
        }
        return fallback;
    }

    /**
     * Looks the public address up on a worker thread and hands it (or null on failure) to
     * callback on that thread.
     */
    public static void requestPublicAddress(final Action.Consumer<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = null;
                String url = publicAddressUrl;
                if (url != null) {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                            String line = reader.readLine();
                            reader.close();
                            if (line != null && !line.trim().isEmpty()) address = line.trim();
                        }
                    } catch (Exception e) {
                        address = null;
                    } finally {
                        if (connection != null) connection.disconnect();
                    }
                }
                callback.accept(address);
            }
        }).start();
    }
}
