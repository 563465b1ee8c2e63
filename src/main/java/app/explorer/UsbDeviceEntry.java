/*
 * List row that keeps a USB device's IntentAction and name, built through ListItemInfo's
 * no-argument constructor.
 */
package app.explorer;

import app.model.IntentAction;

public class UsbDeviceEntry extends ListItemInfo {

    private final IntentAction usbFile;

    private final String deviceName;

    public UsbDeviceEntry(IntentAction usbFile, String deviceName) {
        this.usbFile = usbFile;
        this.deviceName = deviceName;
    }

    public IntentAction getUsbFile() {
        return usbFile;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
