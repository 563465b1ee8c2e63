package app.lanscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.discovery.ScanResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The LAN scan probes the range the setting names on the SMB ports and reports the hosts that
 * answer, one by one and then as a list: here 127.0.0.1 answers on 445 (the test's socket or a local
 * smbd).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkScannerTest {

    private ServerSocket smb;

    @After
    public void close() throws IOException {
        System.clearProperty(NetworkScanner.RANGE_PROPERTY);
        if (smb != null) {
            smb.close();
        }
    }

    @Test
    public void scanFindsTheHostAnsweringOnTheSmbPort() throws Exception {
        smb = new ServerSocket();
        try {
            smb.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 445));
        } catch (java.net.BindException inUse) {
            // a local smbd already answers there, which serves the scan as well
        }
        System.setProperty(NetworkScanner.RANGE_PROPERTY, "127.0.0.1-127.0.0.3");

        final List<String> found = Collections.synchronizedList(new ArrayList<String>());
        final List<Object> finished = new ArrayList<>();
        NetworkScanner.forLocalAddress("192.168.1.20").scan(new NetworkScanner.ScanListener() {
            @Override
            public void onDeviceFound(ScanResult device) {
                found.add(device.address + ":" + device.port);
            }

            @Override
            public void onScanFinished(ArrayList devices) {
                finished.addAll(devices);
            }
        });

        assertTrue(found.contains("127.0.0.1:445"));
        // every host reported one by one is in the final list, and only hosts of the range
        assertEquals(found.size(), finished.size());
        for (Object device : finished) {
            assertTrue(((ScanResult) device).address.matches("127\\.0\\.0\\.[123]"));
        }
    }
}
