package app.lanscan;

import app.discovery.ScanResult;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Looks for SMB hosts on the local /24 network: every address of the range is probed on the SMB
 * ports (445, then 139) with a short connect timeout, several at a time. The range can be set by
 * the system property "lanscan.range" ("first-last", e.g. "127.0.0.1-127.0.0.1"), which then
 * replaces the /24 range of the local address.
 */
public class NetworkScanner {

    public static final String RANGE_PROPERTY = "lanscan.range";

    private static final int[] PORTS = {445, 139};
    private static final int TIMEOUT = 500;
    private static final int THREADS = 32;

    private final long first;
    private final long last;

    private NetworkScanner(long first, long last) {
        this.first = first;
        this.last = last;
    }

    public interface ScanListener {
        void onDeviceFound(ScanResult device);

        void onScanFinished(ArrayList devices);
    }

    /**
     * The scanner of the local address's /24 network, or of the range the setting names.
     */
    public static NetworkScanner forLocalAddress(String localAddress) {
        String range = System.getProperty(RANGE_PROPERTY);
        if (range != null && range.contains("-")) {
            String[] bounds = range.split("-", 2);
            return new NetworkScanner(toLong(bounds[0].trim()), toLong(bounds[1].trim()));
        }
        long base = toLong(localAddress) & 0xFFFFFF00L;
        return new NetworkScanner(base + 1, base + 254);
    }

    /**
     * Probes the range and blocks until every address is done; each host found is reported as it
     * answers, then the whole list.
     */
    public void scan(final ScanListener listener) {
        final List<ScanResult> found = Collections.synchronizedList(new ArrayList<ScanResult>());
        ExecutorService pool = Executors.newFixedThreadPool(THREADS);
        for (long ip = first; ip <= last; ip++) {
            final String address = toAddress(ip);
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    int port = probe(address);
                    if (port > 0) {
                        ScanResult result = new ScanResult(address, port);
                        found.add(result);
                        listener.onDeviceFound(result);
                    }
                }
            });
        }
        pool.shutdown();
        try {
            pool.awaitTermination(5, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            pool.shutdownNow();
            Thread.currentThread().interrupt();
        }
        listener.onScanFinished(new ArrayList<>(found));
    }

    private static int probe(String address) {
        for (int port : PORTS) {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(address, port), TIMEOUT);
                return port;
            } catch (IOException e) {
                // not listening there
            } finally {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
        return 0;
    }

    private static long toLong(String address) {
        String[] parts = address.split("\\.");
        if (parts.length != 4) {
            throw new IllegalArgumentException("Not an IPv4 address: " + address);
        }
        long value = 0;
        for (String part : parts) {
            value = (value << 8) | (Integer.parseInt(part) & 0xFF);
        }
        return value;
    }

    private static String toAddress(long ip) {
        return ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
    }
}
