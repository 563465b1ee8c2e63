package app.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.app.AlertDialog;

import com.torvazo.fsexplorer.AppLauncher;
import com.torvazo.fsexplorer.MainActivity;
import com.torvazo.fsexplorer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.analysis.WifiDirectFragment;
import app.analyzer.ActivityHost;
import app.browser.BrowsableItem;
import app.browser.MenuItem;
import app.files.StoragePaths;
import app.files2.StorageFile;
import app.model.LibraryType;

/**
 * Network jobs from MainActivity as a user does them (the FTP jobs are in FtpJobsTest): J39 Wi-Fi
 * Direct receiving a file that a second endpoint (the same wifidirect classes) sends over loopback;
 * J38 a USB stick attached (Robolectric's UsbManager, the libaums stand-in over a folder) browsed from Home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NetworkJobsTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        AppLauncher.prepareDevice(RuntimeEnvironment.getApplication());
        // the device's storage has room for downloads
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private app.chooser2.ChooserFragment chooser() {
        return (app.chooser2.ChooserFragment) activity.getFragment();
    }

    private List<String> listedNames() {
        List<String> names = new ArrayList<>();
        for (BrowsableItem item : chooser().getChooserView().getItems()) names.add(item.getFullName());
        Collections.sort(names);
        return names;
    }

    private BrowsableItem item(String name) {
        for (BrowsableItem item : chooser().getChooserView().getItems()) {
            if (item.getFullName().equals(name)) return item;
        }
        throw new AssertionError("not listed: " + name + " in " + listedNames());
    }

    /** Taps an entry of an item's menu, as the menu does (its listener with no view). */
    private void tapItemMenu(String name, int titleRes) {
        String title = activity.getString(titleRes);
        for (MenuItem entry : ((FileListFragment) chooser()).toItemList(item(name))) {
            if (entry.getTitle().equals(title)) {
                assertTrue(title, entry.isEnabled());
                entry.getListener().onClick(null);
                settle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private void open(LibraryType type) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("view-type", type);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        settle();
        assertEquals(type, activity.getCurrentEntry().getViewType());
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        throw new AssertionError("timed out: " + what + "; toast: " + ShadowToast.getTextOfLatestToast()
                + "; dialog: " + (dialog != null && dialog.isShowing() ? describe(dialog.getWindow().getDecorView()) : null));
    }

    private static String describe(View root) {
        StringBuilder text = new StringBuilder();
        if (root instanceof TextView) text.append(((TextView) root).getText()).append('|');
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) text.append(describe(((ViewGroup) root).getChildAt(i)));
        }
        return text.toString();
    }

    private static View find(View root, java.util.function.Predicate<View> test) {
        if (test.test(root)) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View withText(View root, String text) {
        View view = find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
        assertNotNull("no view with text " + text, view);
        return view;
    }

    private AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private void accept() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void wifiDirectReceivesAFileSentOverLoopback() throws Exception {
        System.setProperty(WifiDirectFragment.PEER_PROPERTY, "127.0.0.1");
        open(LibraryType.WIFI_DIRECT);
        assertTrue(activity.getFragment() instanceof WifiDirectFragment);
        withText(activity.getWindow().getDecorView(), activity.getString(R.string.download_file)).performClick();
        settle();

        byte[] data = new byte[150_000];
        new java.util.Random(7).nextBytes(data);
        File sent = new File(Files.createTempDirectory("peer").toFile(), "photo.bin");
        Files.write(sent.toPath(), data);
        File arrived = new File(StoragePaths.getDownloadsDir().getPath(), "photo.bin");
        arrived.delete();

        // the second endpoint sends the file to the view over loopback
        wifidirect.ClientConnector peer = new wifidirect.ClientConnector(new ActivityHost(activity), "127.0.0.1", "127.0.0.1");
        peer.sendFile(new StorageFile(sent.getPath()));

        // the view asks where to save: the downloads folder it offers
        waitFor("save dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        accept();
        waitFor("file arrived", () -> arrived.length() == data.length);
        org.junit.Assert.assertArrayEquals(data, Files.readAllBytes(arrived.toPath()));
    }
    /** A USB stick as Android describes it: one interface of class 8 (mass storage), SCSI, bulk-only. */
    private static android.hardware.usb.UsbDevice massStorageDevice() throws Exception {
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
        return (android.hardware.usb.UsbDevice) builder.getMethod("build", serialReader).invoke(device, serial);
    }

    @Test
    public void usbStickAttachedIsBrowsedFromHome() throws Exception {
        File stick = Files.createTempDirectory("stick").toFile();
        Files.write(new File(stick, "one.txt").toPath(), bytes("one"));
        Files.write(new File(stick, "two.txt").toPath(), bytes("two"));
        System.setProperty("libaums.stick.dir", stick.getPath());

        android.hardware.usb.UsbManager usb = (android.hardware.usb.UsbManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.USB_SERVICE);
        android.hardware.usb.UsbDevice device = massStorageDevice();
        shadowOf(usb).addOrUpdateUsbDevice(device, true);

        // the service reacts as on a start: the device is mass storage, so MainActivity is opened
        Robolectric.buildService(com.torvazo.fsexplorer.UsbDeviceService.class).create().startCommand(0, 1);
        Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(launched);
        assertEquals(MainActivity.class.getName(), launched.getComponent().getClassName());
        assertEquals(device, launched.getParcelableExtra("device"));
        controller = Robolectric.buildActivity(MainActivity.class, launched).setup();
        activity = controller.get();

        // Home shows the stick's card; a tap opens the USB view listing the stick's folder
        ListView cards = activity.findViewById(R.id.listViewCards);
        waitFor("USB card", () -> usbCard(cards) >= 0);
        int card = usbCard(cards);
        cards.performItemClick(null, card, card);
        waitFor("USB view", () -> activity.getFragment() instanceof UsbOtgFragment);
        waitFor("stick listed", () -> listedNames().equals(java.util.Arrays.asList("one.txt", "two.txt")));

        assertTrue(((UsbOtgFragment) chooser()).navigateTo("folder", true));
        waitFor("folder made", () -> new File(stick, "folder").isDirectory() && listedNames().contains("folder"));

        // upload a file from the device
        File local = new File(Files.createTempDirectory("device").toFile(), "three.txt");
        Files.write(local.toPath(), bytes("three"));
        ((FileListFragment) chooser()).uploadFiles(new String[]{local.getPath()});
        waitFor("uploaded", () -> new File(stick, "three.txt").length() == 5 && listedNames().contains("three.txt"));
        assertEquals("three", read(new File(stick, "three.txt")));

        tapItemMenu("one.txt", R.string.rename);
        TextView edit = (TextView) find(dialog().getWindow().getDecorView(), v -> v instanceof android.widget.EditText);
        edit.setText("first.txt");
        accept();
        waitFor("renamed", () -> new File(stick, "first.txt").isFile() && !new File(stick, "one.txt").exists());
        assertEquals("one", read(new File(stick, "first.txt")));

        tapItemMenu("two.txt", R.string.remove);
        accept();
        waitFor("deleted", () -> !new File(stick, "two.txt").exists());
        waitFor("delete listed", () -> !listedNames().contains("two.txt"));
    }

    private static int usbCard(ListView cards) {
        for (int i = 0; i < cards.getCount(); i++) {
            if (((app.explorer.RecordEntry) cards.getItemAtPosition(i)).getProtocol() == LibraryType.USB_OTG) return i;
        }
        return -1;
    }
}
