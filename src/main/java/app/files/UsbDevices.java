/*
 * Finds attached USB devices that expose a SCSI bulk-only mass-storage interface. findUsbDevices
 * walks the UsbManager's device list and keeps each device that isMassStorage accepts.
 * isMassStorage accepts a device only when one matching interface has both a bulk IN endpoint and
 * a bulk OUT endpoint. The StringBuilder lines build text that is never used.
 */
package app.files;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public abstract class UsbDevices {

    /**
     * Returns an empty array when the USB service is unavailable or no device qualifies.
     */
    public static UsbDevice[] findUsbDevices(Context ctx) {
        UsbManager manager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
        List<UsbDevice> usbDevices = new ArrayList<>();
        if (manager != null) {
            for (UsbDevice device : manager.getDeviceList().values()) {
                // debug message; it is built but never output
                new StringBuilder().append("found usb device: ").append(device);
                if (isMassStorage(device)) {
                    usbDevices.add(device);
                }
            }
        }
        return usbDevices.toArray(new UsbDevice[0]);
    }
    
    public static boolean isMassStorage(UsbDevice device) {
        if (device == null) {
            return false;
        }
        // Interfaces are checked in order, and the first interface that qualifies ends the search.
        for (int k = 0; k < device.getInterfaceCount(); k++) {
            UsbInterface intrf = device.getInterface(k);
            new StringBuilder().append("found usb interface: ").append(intrf);
            // is it mass storage?
            if (intrf.getInterfaceClass() == 8 && //  8 MASS STORAGE
                    intrf.getInterfaceSubclass() == 6 && //  6 SCSI
                    intrf.getInterfaceProtocol() == 80) {  // 80 BULK ONLY TRANSPORT
                // These are reset for each matching interface, so endpoints from different
                // interfaces are never paired.
                UsbEndpoint in = null;
                UsbEndpoint out = null;
                for (int a = 0; a < intrf.getEndpointCount(); a++) {
                    UsbEndpoint endpoint = intrf.getEndpoint(a);
                    new StringBuilder().append("found usb endpoint: ").append(endpoint);
                    // Only bulk endpoints count; interrupt and control endpoints are skipped.
                    if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        // Any direction other than OUT is taken as IN, and a later endpoint
                        // overwrites an earlier one of the same direction.
                        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                            out = endpoint;
                        } else {
                            in = endpoint;
                        }
                    }
                }
                // Both directions are required; an interface with only one bulk endpoint does not
                // qualify.
                if (in != null && out != null) {
                    return true;
                }
            }
        }
        // A device whose interfaces never match the class, subclass and protocol triple is
        // rejected.
        return false;
    }
}
