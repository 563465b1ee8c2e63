// Stand-in for libaums (com.github.mjdev:libaums, not served; a USB stick cannot be had here).
// The attached USB devices of mass-storage class, each with one partition over a folder that
// stands for the stick: the folder named by the system property "libaums.stick.dir", or else
// <cache dir>/usb-stick-<device id>.
package com.github.mjdev.libaums;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.partition.Partition;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UsbMassStorageDevice {

    private final UsbManager usbManager;
    private final UsbDevice usbDevice;
    private final File folder;
    private List<Partition> partitions = Collections.emptyList();

    private UsbMassStorageDevice(UsbManager usbManager, UsbDevice usbDevice, File folder) {
        this.usbManager = usbManager;
        this.usbDevice = usbDevice;
        this.folder = folder;
    }

    public static UsbMassStorageDevice[] getMassStorageDevices(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        List<UsbMassStorageDevice> result = new ArrayList<>();
        if (usbManager != null) {
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                if (isMassStorage(device)) {
                    String dir = System.getProperty("libaums.stick.dir");
                    File folder = dir != null ? new File(dir)
                            : new File(context.getCacheDir(), "usb-stick-" + device.getDeviceId());
                    result.add(new UsbMassStorageDevice(usbManager, device, folder));
                }
            }
        }
        return result.toArray(new UsbMassStorageDevice[0]);
    }

    /**
     * Only the interface class is checked; libaums also requires the SCSI subclass and bulk-only
     * protocol, and it yields one device per matching interface rather than one per USB device.
     */
    private static boolean isMassStorage(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
                return true;
            }
        }
        return false;
    }

    /** Opens the device; it needs the user's permission for it. */
    public void init() throws IOException {
        if (!usbManager.hasPermission(usbDevice)) {
            throw new IllegalStateException("Missing permission to access usb device: " + usbDevice);
        }
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Unable to open the stick's folder: " + folder);
        }
        // A single partition over the folder, labelled with the product name; libaums reads the
        // partition table from the stick itself.
        partitions = Collections.singletonList(new Partition(new FileSystem(folder, usbDevice.getProductName())));
    }

    /**
     * Only drops the partitions; libaums also releases the USB connection.
     */
    public void close() {
        partitions = Collections.emptyList();
    }

    public List<Partition> getPartitions() {
        return partitions;
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }
}
