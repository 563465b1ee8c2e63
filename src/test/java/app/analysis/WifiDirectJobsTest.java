/*
 * Drives the Wi-Fi Direct screen of MainActivity under Robolectric against a second endpoint the
 * test builds itself, with real sockets on loopback port 8899. setUp prepares the device, reports
 * free space, sets the peer property and creates the Received folder that every save dialog is
 * answered with. Each test opens the screen through openWifiDirect, then receives or sends. When
 * receiving, the peer offers a file, saveInto answers the save dialog and assertArrived compares
 * bytes. When sending, sendFromView picks the file through the app's chooser. tearDown stops the
 * peer server and the activity, then waits until nothing listens on 8899, because every test needs
 * that fixed port.
 */
package app.analysis;

import static com.torvazo.fsexplorer.JobUi.describe;
import static com.torvazo.fsexplorer.JobUi.dialog;
import static com.torvazo.fsexplorer.JobUi.dialogText;
import static com.torvazo.fsexplorer.JobUi.find;
import static com.torvazo.fsexplorer.JobUi.pressOk;
import static com.torvazo.fsexplorer.JobUi.settle;
import static com.torvazo.fsexplorer.JobUi.tapText;
import static com.torvazo.fsexplorer.JobUi.type;
import static com.torvazo.fsexplorer.JobUi.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.AbsListView;

import com.torvazo.common.comps.ChooserView;
import com.torvazo.fsexplorer.AppLauncher;
import com.torvazo.fsexplorer.ChooserActivity;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import app.analyzer.ActivityHost;
import app.browser.BrowsableItem;
import app.files2.StorageFile;
import app.files2.ToastHandler;
import app.model.LibraryType;
import wifidirect.ClientConnector;
import wifidirect.ConnectionServer;
import wifidirect.FileSender;

/**
 * Wi-Fi Direct from MainActivity (drawer EXPERIMENTAL, its WIFI_DIRECT entry). The peer is a
 * second endpoint made in the test from the same wifidirect classes; the system property
 * wifidirect.peer points the view at this machine, so the transfers run over loopback sockets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WifiDirectJobsTest {

    /**
     * Kept so tearDown can run the activity through pause, stop and destroy; it stays null when a
     * test fails before openWifiDirect.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Set only by the sending test; tearDown shuts it down when present.
     */
    private ConnectionServer peerServer;
    /**
     * Folder typed into each save dialog, under external storage; the refusal test lists it and
     * expects no entries.
     */
    private File chosen;

    @Before
    public void setUp() {
        AppLauncher.prepareDevice(RuntimeEnvironment.getApplication());
        // the device's storage has room for the received files
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000);
        // Set before openWifiDirect builds the activity, so the screen starts with the peer
        // address already in place.
        System.setProperty(WifiDirectFragment.PEER_PROPERTY, "127.0.0.1");
        chosen = new File(Environment.getExternalStorageDirectory(), "Received");
        // Created up front so chosen.list() returns an empty array, not null, when nothing
        // arrives.
        chosen.mkdirs();
    }

    @After
    public void tearDown() {
        // The null checks cover tests that never started a peer server or failed before building
        // the activity.
        if (peerServer != null) peerServer.shutdown();
        if (controller != null) controller.pause().stop().destroy();
        // The next test binds or connects to the same fixed port, so this waits until a connect
        // there fails.
        waitFor("port 8899 free", () -> !listening());
    }

    /** Whether something accepts connections on the Wi-Fi Direct port of this machine. */
    private static boolean listening() {
        // A fresh socket for each probe, closed by try-with-resources whether connect succeeds or
        // throws.
        try (Socket socket = new Socket()) {
            // The 1000 ms timeout bounds one probe; a closed loopback port is normally refused at
            // once.
            socket.connect(new InetSocketAddress("127.0.0.1", 8899), 1000);
            return true;
        } catch (java.io.IOException e) {
            // Refused and timed out both count as not listening.
            return false;
        }
    }

    /** Drawer EXPERIMENTAL, then its Wi-Fi Direct entry. */
    private void openWifiDirect() {
        // A launcher-style MAIN intent; the "view-type" extra carries the EXPERIMENTAL drawer
        // group whose entries the next tap picks from.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("view-type", LibraryType.EXPERIMENTAL);
        // setup() takes the activity through create, start and resume, so the drawer content is on
        // screen.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        settle();
        tapText(main.getString(R.string.wifi_direct));
        // The message shows the actual fragment if the tap landed elsewhere.
        assertTrue(String.valueOf(main.getFragment()), main.getFragment() instanceof WifiDirectFragment);
    }

    /**
     * Writes size bytes from a Random seeded with seed, so each file's content is repeatable;
     * creates dir when missing.
     */
    private static File file(File dir, String name, int size, int seed) throws Exception {
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), data);
        return file;
    }

    /** Waits for the save dialog (another than the last one), types the chosen folder, presses OK. */
    private Dialog saveInto(File folder, Dialog previous) {
        // The latest dialog must differ from previous: the earlier, already answered dialog can
        // still be the latest and hold the same question text. With null, any matching dialog
        // passes.
        waitFor("save dialog", () -> ShadowDialog.getLatestDialog() != previous
                && dialogText().contains(main.getString(R.string.where_want_to_save_wifi_direct_file)));
        Dialog shown = dialog();
        type(R.id.editTextPath, folder.getPath());
        pressOk();
        // Returned so the caller can pass it as previous when waiting for the next save dialog.
        return shown;
    }

    private static void assertArrived(File sent, File folder) throws Exception {
        File arrived = new File(folder, sent.getName());
        // The received file grows while it is written, so the bytes are compared only after its
        // length reaches the sent length.
        waitFor(sent.getName() + " arrived", () -> arrived.length() == sent.length());
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(arrived.toPath()));
    }

    /** The view's "Send file": the app's file picker, where the user walks into the folder and picks. */
    private void sendFromView(File file) {
        // The tap starts the picker for a result; Robolectric records the intent instead of
        // launching it, so the chooser is built by hand from that same intent.
        tapText(main.getString(R.string.send_file));
        Intent pick = shadowOf(main).getNextStartedActivity();
        ChooserActivity chooser = Robolectric.buildActivity(ChooserActivity.class, pick).setup().get();
        settle();
        ChooserView view = (ChooserView) find(chooser.getWindow().getDecorView(), v -> v instanceof ChooserView);
        // Two taps: into the file's parent folder (e.g. Outbox), then on the file; the parent must
        // be listed where the chooser opens.
        tapRow(view, file.getParentFile().getName());
        tapRow(view, file.getName());
        // Done ends the pick; the result code and intent are then read from the chooser's shadow.
        chooser.findViewById(R.id.footBarDone).performClick();
        settle();
        // Delivers that result to main as the answer to the pick intent, the step Android performs
        // when the chooser finishes.
        shadowOf(main).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        settle();
    }

    private static void tapRow(ChooserView view, String name) {
        // The list can fill after the tap that opened it, so this waits for the row first; with no
        // matching item the loop below ends without a click.
        waitFor("row " + name, () -> com.torvazo.fsexplorer.JobUi.names(view).contains(name));
        AbsListView rows = view.getCurrentAbsListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (name.equals(((BrowsableItem) rows.getAdapter().getItem(i)).getFullName())) {
                // Clicks with no row view, passing the index as both position and id.
                rows.performItemClick(null, i, i);
                settle();
                return;
            }
        }
    }

    @Test
    public void receivesTwoFilesSentByAPeerIntoTheChosenFolder() throws Exception {
        openWifiDirect();
        // The download entry puts the screen into receiving mode; the wait below proves it accepts
        // on 8899.
        tapText(main.getString(R.string.download_file));
        waitFor("view listens", WifiDirectJobsTest::listening);

        File peerDir = Files.createTempDirectory("peer").toFile();
        // Seeds 7 and 8 give the two files different, repeatable bytes; 150,000 and 3,000 bytes.
        File photo = file(peerDir, "photo.bin", 150_000, 7);
        File notes = file(peerDir, "notes.txt", 3_000, 8);

        // the second endpoint sends two files to the view; the view asks where to save each
        ClientConnector peer = new ClientConnector(new ActivityHost(main), "127.0.0.1", "127.0.0.1");
        peer.sendFile(new StorageFile(photo.getPath()));
        // null as previous: the first save dialog of the test is accepted as soon as it shows.
        Dialog first = saveInto(chosen, null);
        assertArrived(photo, chosen);
        peer.sendFile(new StorageFile(notes.getPath()));
        // first is passed so the wait ignores the photo's answered dialog and finds the one for
        // notes.
        saveInto(chosen, first);
        assertArrived(notes, chosen);
    }

    @Test
    public void fetchesBothFilesWhenTwoOffersArriveInOneRead() throws Exception {
        openWifiDirect();
        File peerDir = Files.createTempDirectory("peer").toFile();
        File photo = file(peerDir, "photo.bin", 150_000, 11);
        File notes = file(peerDir, "notes.txt", 3_000, 12);
        // A random id for each offer, so the fetch handler can tell from the request which file is
        // asked for.
        String photoId = UUID.randomUUID().toString(), notesId = UUID.randomUUID().toString();

        // the test is the offering peer: it writes both offers at once on the control connection
        FileSender sender = new FileSender(new ActivityHost(main), new ToastHandler(main));
        // The test holds port 8899 on loopback itself, so the view side connects to this socket;
        // backlog 50.
        ServerSocket server = new ServerSocket(8899, 50, InetAddress.getByName("127.0.0.1"));
        // Serves one control connection, then exactly two fetch connections in the order they
        // arrive; each connection is closed by its try-with-resources.
        Thread peer = new Thread(() -> {
            try (Socket control = server.accept()) {
                control.getInputStream().read(new byte[1024]); // "address:127.0.0.1"
                // Both headers go into one buffer and leave in a single write, so the view
                // receives the two offers together.
                ByteArrayOutputStream offers = new ByteArrayOutputStream();
                sender.writeHeader(offers, new StorageFile(photo.getPath()), photoId);
                sender.writeHeader(offers, new StorageFile(notes.getPath()), notesId);
                control.getOutputStream().write(offers.toByteArray());
                for (int i = 0; i < 2; i++) {
                    try (Socket fetch = server.accept()) {
                        byte[] buffer = new byte[1024];
                        // A single read is taken as the whole request line and decoded as UTF-8.
                        String line = new String(buffer, 0, fetch.getInputStream().read(buffer), "UTF-8");
                        // A line ending in "uuid:" plus the photo's id selects the photo; any
                        // other line is answered with notes.
                        File asked = line.endsWith("uuid:" + photoId) ? photo : notes;
                        sender.handleResponse(fetch.getOutputStream(), line, new StorageFile(asked.getPath()));
                    }
                }
            } catch (java.io.IOException e) {
                // the server socket was closed at the end of the test
            }
        });
        peer.start();
        // The finally closes the server socket, which ends the peer thread's blocked accept and
        // frees the port for tearDown's wait.
        try {
            // Starts the view side's connector toward the test's listening socket.
            new ClientConnector(new ActivityHost(main), "127.0.0.1", "127.0.0.1").start();
            // both offers ask at once, so their save dialogs show together, one above the other
            String ask = main.getString(R.string.where_want_to_save_wifi_direct_file);
            // Collects showing dialogs whose window text contains the save question; an answered
            // dialog stops showing and drops out.
            Supplier<List<Dialog>> asking = () -> ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                    && describe(d.getWindow().getDecorView()).contains(ask)).collect(Collectors.toList());
            // Both offers must be asking before either is answered.
            waitFor("two save dialogs", () -> asking.get().size() == 2);
            // The list is taken once, so answering the first dialog does not change what the loop
            // walks.
            for (Dialog shown : asking.get()) {
                // Marks this dialog as the latest one before typing into it and pressing OK, one
                // dialog after the other.
                ShadowDialog.setLatestDialog(shadowOf(shown));
                type(R.id.editTextPath, chosen.getPath());
                pressOk();
            }
            assertArrived(photo, chosen);
            assertArrived(notes, chosen);
        } finally {
            server.close();
        }
    }

    @Test
    public void sendsAFileFromTheViewToAReceivingPeer() throws Exception {
        // Made before the activity opens, in Outbox under external storage, so sendFromView can
        // tap Outbox and then report.bin.
        File sent = file(new File(Environment.getExternalStorageDirectory(), "Outbox"), "report.bin", 120_000, 9);
        openWifiDirect();

        // the second endpoint receives: it listens on the Wi-Fi Direct port
        peerServer = new ConnectionServer(new ActivityHost(main));
        peerServer.start();
        // The view's send must not start before the peer accepts.
        waitFor("peer listens", WifiDirectJobsTest::listening);

        sendFromView(sent);
        // Here the receiving peer, not the view, asks where to save; null accepts its first
        // dialog.
        saveInto(chosen, null);
        assertArrived(sent, chosen);
        // The sending side reports success through a toast once the transfer is done.
        waitFor("sent message", () -> main.getString(R.string.operation_complete).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sendingWithNoPeerListeningShowsItsMessage() throws Exception {
        File sent = file(new File(Environment.getExternalStorageDirectory(), "Outbox"), "report.bin", 1_000, 10);
        openWifiDirect();
        // Guards the premise: the previous test's tearDown freed the port and nothing here started
        // a listener.
        assertTrue(!listening());
        sendFromView(sent);
        waitFor("refused message", () -> main.getString(R.string.operation_failed_try_again)
                .equals(ShadowToast.getTextOfLatestToast()));
        // The folder exists since setUp, so list() gives an array whose length shows that nothing
        // arrived.
        assertEquals(0, chosen.list().length);
    }
}
