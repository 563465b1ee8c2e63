package app.discovery;

/**
 * A host that answered a LAN scan: its IPv4 address and the port it answered on.
 */
public class ScanResult {

    public final String address;
    public final int port;

    public ScanResult(String address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public String toString() {
        return address + ":" + port;
    }
}
