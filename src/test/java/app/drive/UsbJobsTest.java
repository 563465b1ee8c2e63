package app.drive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.torvazo.fsexplorer.AppLauncher;
import com.torvazo.fsexplorer.JobUi;
import com.torvazo.fsexplorer.MainActivity;
import com.torvazo.fsexplorer.R;
import com.torvazo.fsexplorer.UsbDeviceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.browser.BrowsableItem;
import app.browser.MenuItem;
import app.model.LibraryType;

/**
 * USB OTG: a mass-storage device is plugged in while Home shows (Robolectric's UsbManager lists
 * it, Android's attach broadcast reaches the app's UsbDeviceService), its card on Home opens the USB
 * view over the libaums stand-in's folder, the view's menus change the stick, and unplugging it
 * takes the card off Home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UsbJobsTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        AppLauncher.prepareDevice(RuntimeEnvironment.getApplication());
        // the device's storage has room for downloads
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000);
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private FileListFragment remote() {
        return (FileListFragment) activity.getFragment();
    }

    private List<String> listedNames() {
        return RemoteListUi.sortedNames(remote());
    }

    private app.chooser2.ChooserFragment chooser() {
        return (app.chooser2.ChooserFragment) activity.getFragment();
    }

    /** A USB stick as Android describes it: one interface of class 8 (mass storage), SCSI, bulk-only. */
    private static UsbDevice massStorageDevice() throws Exception {
        java.lang.reflect.Constructor<android.hardware.usb.UsbEndpoint> endpoint = android.hardware.usb.UsbEndpoint.class
                .getConstructor(int.class, int.class, int.class, int.class);
        android.os.Parcelable[] endpoints = {
                endpoint.newInstance(0x81, android.hardware.usb.UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                endpoint.newInstance(0x02, android.hardware.usb.UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)};
        android.hardware.usb.UsbInterface storage = android.hardware.usb.UsbInterface.class
                .getConstructor(int.class, int.class, String.class, int.class, int.class, int.class)
                .newInstance(0, 0, "storage", 8, 6, 80);
        android.hardware.usb.UsbInterface.class.getMethod("setEndpoints", android.os.Parcelable[].class)
                .invoke(storage, (Object) endpoints);
        android.hardware.usb.UsbConfiguration config = android.hardware.usb.UsbConfiguration.class
                .getConstructor(int.class, String.class, int.class, int.class).newInstance(1, "config", 0x80, 100);
        android.hardware.usb.UsbConfiguration.class.getMethod("setInterfaces", android.os.Parcelable[].class)
                .invoke(config, (Object) new android.os.Parcelable[]{storage});
        Class<?> builder = Class.forName("android.hardware.usb.UsbDevice$Builder");
        Object device = builder.getConstructor(String.class, int.class, int.class, int.class, int.class, int.class,
                String.class, String.class, String.class, android.hardware.usb.UsbConfiguration[].class, String.class,
                boolean.class, boolean.class, boolean.class, boolean.class, boolean.class)
                .newInstance("/dev/bus/usb/001/002", 0x0781, 0x5567, 0, 0, 0, "Maker", "Stick", "1.0",
                        new android.hardware.usb.UsbConfiguration[]{config}, "0001", false, false, false, false, false);
        Class<?> serialReader = Class.forName("android.hardware.usb.IUsbSerialReader");
        Object serial = java.lang.reflect.Proxy.newProxyInstance(serialReader.getClassLoader(), new Class<?>[]{serialReader},
                (proxy, method, args) -> method.getName().equals("getSerial") ? "0001" : null);
        return (UsbDevice) builder.getMethod("build", serialReader).invoke(device, serial);
    }

    private static int usbCard(ListView cards) {
        for (int i = 0; i < cards.getCount(); i++) {
            if (((app.explorer.RecordEntry) cards.getItemAtPosition(i)).getProtocol() == LibraryType.USB_OTG) return i;
        }
        return -1;
    }

    /** The service MainActivity started, created and started as Android does it. */
    private static void runStartedUsbService(Application app) {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (UsbDeviceService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(UsbDeviceService.class, started).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError("MainActivity started no UsbDeviceService");
    }

    // Attach → Home card → USB view: list, add folder, upload, rename, download, delete; detach
    @Test
    public void usbStickIsBrowsedFromHomeUntilDetached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File stick = Files.createTempDirectory("stick").toFile();
        Files.write(new File(stick, "one.txt").toPath(), bytes("one"));
        Files.write(new File(stick, "two.txt").toPath(), bytes("two"));
        byte[] photo = new byte[40_000];
        new java.util.Random(3).nextBytes(photo);
        Files.write(new File(stick, "photo.bin").toPath(), photo);
        System.setProperty("libaums.stick.dir", stick.getPath());

        activity = JobUi.open(null);
        runStartedUsbService(app);
        ListView cards = activity.findViewById(R.id.listViewCards);
        assertEquals(-1, usbCard(cards));

        // the stick is plugged in (the app is allowed to use it): Android lists it and broadcasts it
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbDevice device = massStorageDevice();
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));

        // Home shows the stick's card; a tap opens the USB view listing the stick's folder
        JobUi.waitFor("USB card", () -> usbCard(cards) >= 0);
        int card = usbCard(cards);
        // the card shows whole in Home's one column, with the stick's name
        JobUi.waitFor("USB card shown", () -> {
            View row = cards.getChildAt(card - cards.getFirstVisiblePosition());
            return row != null && row.getBottom() <= cards.getHeight() && JobUi.findText(row, "Stick") != null;
        });
        cards.performItemClick(null, card, card);
        JobUi.waitFor("USB view", () -> activity.getFragment() instanceof UsbOtgFragment);
        JobUi.waitFor("stick listed", () -> listedNames().equals(Arrays.asList("one.txt", "photo.bin", "two.txt")));

        // more → add new → folder
        JobUi.tapMore(activity, R.string.add_new);
        JobUi.tapText(activity.getString(R.string.folder));
        JobUi.type(0, "folder");
        JobUi.pressOk();
        JobUi.waitFor("folder made", () -> new File(stick, "folder").isDirectory() && listedNames().contains("folder"));

        // upload: more → load file (the USB view's name for it), picked in the app's picker from the
        // device's storage
        File local = new File(Environment.getExternalStorageDirectory(), "Outgoing");
        local.mkdirs();
        Files.write(new File(local, "three.txt").toPath(), bytes("three"));
        JobUi.tapMore(activity, R.string.load_file);
        JobUi.pick(activity, "Outgoing", "three.txt");
        JobUi.waitFor("uploaded", () -> new File(stick, "three.txt").length() == 5 && listedNames().contains("three.txt"));
        assertArrayEquals(bytes("three"), Files.readAllBytes(new File(stick, "three.txt").toPath()));

        // rename
        RemoteListUi.tapItemMenu(remote(), "one.txt", R.string.rename);
        JobUi.type(0, "first.txt");
        JobUi.pressOk();
        JobUi.waitFor("renamed", () -> new File(stick, "first.txt").isFile() && !new File(stick, "one.txt").exists()
                && listedNames().contains("first.txt"));
        assertArrayEquals(bytes("one"), Files.readAllBytes(new File(stick, "first.txt").toPath()));

        // download: copy to (the USB view's name for it) a folder of the device picked in the picker
        File received = new File(Environment.getExternalStorageDirectory(), "Received");
        received.mkdirs();
        File downloaded = new File(received, "photo.bin");
        RemoteListUi.tapItemMenu(remote(), "photo.bin", R.string.copy_to);
        JobUi.pick(activity, "Received");
        JobUi.waitFor("downloaded", () -> downloaded.length() == photo.length);
        assertArrayEquals(photo, Files.readAllBytes(downloaded.toPath()));
        // the app goes to the destination with the copy shown; back returns to the stick
        JobUi.waitFor("destination shown", () -> activity.getFragment() instanceof app.browse.FileExplorerFragment
                && JobUi.names(chooser().getChooserView()).contains("photo.bin"));
        activity.onBackPressed();
        JobUi.waitFor("USB view again", () -> activity.getFragment() instanceof UsbOtgFragment
                && listedNames().contains("two.txt"));

        // delete, confirmed
        RemoteListUi.tapItemMenu(remote(), "two.txt", R.string.remove);
        JobUi.pressOk();
        JobUi.waitFor("deleted", () -> !new File(stick, "two.txt").exists() && !listedNames().contains("two.txt"));
        assertEquals(Arrays.asList("first.txt", "folder", "photo.bin", "three.txt"), Arrays.asList(stick.list()).stream().sorted()
                .collect(java.util.stream.Collectors.toList()));

        // back on Home, the stick is pulled out: Android drops it and broadcasts the detach
        activity.onBackPressed();
        JobUi.waitFor("Home", () -> activity.findViewById(R.id.listViewCards) != null
                && usbCard(activity.findViewById(R.id.listViewCards)) >= 0);
        shadowOf(usb).removeUsbDevice(device);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        JobUi.waitFor("USB card removed", () -> usbCard(activity.findViewById(R.id.listViewCards)) < 0);
    }
}
