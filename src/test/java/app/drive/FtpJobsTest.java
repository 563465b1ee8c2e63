/*
 * Drives the app's FTP features from MainActivity through Robolectric and checks each result
 * against real sockets and folders. Two paths use servers the test owns. One checks saved
 * connections in the NETWORK view. The other starts an Apache FtpServer on the loopback address
 * and drives the app's FTP or FTPS client through a saved connection, checking each file job on
 * the server's home folder. The third path configures the app's own FTP server through its
 * settings screens, starts and stops it from its view, and checks it with commons-net FTP and FTPS
 * clients. The activity and server fields are set per test; tearDown stops any server the test
 * started.
 */
package app.drive;

import static com.torvazo.fsexplorer.JobUi.dialog;
import static com.torvazo.fsexplorer.JobUi.findText;
import static com.torvazo.fsexplorer.JobUi.pressOk;
import static com.torvazo.fsexplorer.JobUi.settle;
import static com.torvazo.fsexplorer.JobUi.tapIcon;
import static com.torvazo.fsexplorer.JobUi.tapText;
import static com.torvazo.fsexplorer.JobUi.type;
import static com.torvazo.fsexplorer.JobUi.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.Switch;

import com.torvazo.fsexplorer.AppLauncher;
import com.torvazo.fsexplorer.ChooserActivity;
import com.torvazo.fsexplorer.JobUi;
import com.torvazo.fsexplorer.MainActivity;
import com.torvazo.fsexplorer.R;
import com.torvazo.fsexplorer.SecondaryActivity;
import com.torvazo.fsexplorer.TertiaryActivity;
import com.torvazo.fsexplorer.beans.FtpConnection;
import com.torvazo.fsexplorer.beans.NetworkConnection;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import app.analysis.FtpServerFragment;
import app.analysis.NetworkFragment;
import app.analyzer.FtpServerManager;
import app.database.NetworkConnectionDao;
import app.explorer.MenuEntry;
import app.files.SelfSignedKeyPair;
import app.files.StoragePaths;
import app.files2.StorageUtils;
import app.model.ConnectionType;
import app.model.FtpEncryption;
import app.model.FtpProtocol;
import app.model.LibraryType;

/**
 * FTP jobs from MainActivity as a user does them: saved connections; the FTP
 * and FTPS client through a saved connection to an Apache FtpServer the test starts on 127.0.0.1;
 * the app's own FTP server, set up from its settings screens and used by a
 * commons-net client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FtpJobsTest {

    /**
     * Set by each test through JobUi.open; the helpers below read the current fragment and views
     * from it.
     */
    private MainActivity activity;
    /**
     * Set only by startFtpServer, so tearDown stops it only in tests that started one; the app's
     * own server is stopped from its view instead.
     */
    private FtpServer ftpServer;

    @Before
    public void setUp() {
        AppLauncher.prepareDevice(RuntimeEnvironment.getApplication());
        // the device's storage has room for downloads
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000);
    }

    @After
    public void tearDown() {
        if (ftpServer != null) ftpServer.stop();
    }

    /**
     * Binding to port 0 lets the system pick a free port. The socket closes on return, so the
     * number can then be handed to a server listener.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Apache FtpServer on 127.0.0.1 with user bob (password secret) whose home is the given folder;
     * with tls, the listener offers explicit TLS (AUTH TLS) with a self-signed certificate.
     */
    private int startFtpServer(File home, boolean tls) throws Exception {
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("bob");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        users.save(user);
        int port = freePort();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        if (tls) {
            char[] password = "key-password".toCharArray();
            SelfSignedKeyPair pair = new SelfSignedKeyPair();
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty keystore, which then takes the
            // self-signed key and its one-certificate chain under the alias named to the SSL
            // factory.
            keyStore.load(null, password);
            keyStore.setEntry("key0", new KeyStore.PrivateKeyEntry(pair.getPrivateKey(),
                    new Certificate[]{pair.getCertificate()}), new KeyStore.PasswordProtection(password));
            // SslConfigurationFactory takes a keystore file, so the in-memory store is written to
            // a temporary .jks file first.
            File keyStoreFile = File.createTempFile("keystore", ".jks");
            try (FileOutputStream out = new FileOutputStream(keyStoreFile)) {
                keyStore.store(out, password);
            }
            SslConfigurationFactory ssl = new SslConfigurationFactory();
            ssl.setKeystoreFile(keyStoreFile);
            ssl.setKeystorePassword(new String(password));
            ssl.setKeyAlias("key0");
            ssl.setKeyPassword(new String(password));
            listener.setSslConfiguration(ssl.createSslConfiguration());
        }
        FtpServerFactory factory = new FtpServerFactory();
        factory.setUserManager(users);
        factory.addListener("default", listener.createListener());
        ftpServer = factory.createServer();
        ftpServer.start();
        return port;
    }

    /**
     * Casts the current fragment, so call this only after the FTP client fragment is showing;
     * earlier it fails with a ClassCastException.
     */
    private FileListFragment client() {
        return (FileListFragment) activity.getFragment();
    }

    /**
     * Sorted so assertions compare against a fixed alphabetical list whatever order the view
     * shows.
     */
    private List<String> listedNames() {
        List<String> names = JobUi.names(client().getChooserView());
        Collections.sort(names);
        return names;
    }

    /** Long-presses the listed item, which selects it, then taps the selection's action in the "more" menu. */
    private void tapItemMenu(String name, int titleRes) {
        // A selection left from an earlier job is cleared with back first, so the long-press below
        // selects only this item and the menu acts on it alone.
        if (client().getChooserView().isSelectionActive()) {
            activity.onBackPressed();
            settle();
        }
        AbsListView list = client().getChooserView().getCurrentAbsListView();
        int position = JobUi.names(client().getChooserView()).indexOf(name);
        assertTrue("not listed: " + name, position >= 0);
        // The position is passed as both position and id, because the listener gets no real row
        // view in Robolectric.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        settle();
        JobUi.tapMore(activity, titleRes);
    }

    private GridView grid(ConnectionType type) {
        // Any type other than FTP maps to the FTPS grid.
        return activity.findViewById(type == ConnectionType.FTP ? R.id.gridViewFtp : R.id.gridViewFtps);
    }

    /** The saved connection of the type with the name, or null. */
    private static NetworkConnection saved(ConnectionType type, String name) {
        // Elements come back untyped, hence the casts; the first connection whose name matches is
        // returned.
        for (Object saved : NetworkConnectionDao.getInstance().listByProtocol(type)) {
            if (((NetworkConnection) saved).getName().equals(name)) return (NetworkConnection) saved;
        }
        return null;
    }

    /** The position of the entry with the name in the section of the type, or -1. */
    private int position(ConnectionType type, String name) {
        // A linear scan of the section's entry titles. The -1 result lets tests assert that a
        // renamed or removed entry is gone.
        for (int i = 0; i < grid(type).getCount(); i++) {
            if (((MenuEntry) grid(type).getItemAtPosition(i)).getTitle().equals(name)) return i;
        }
        return -1;
    }

    /** NETWORK → more → add connection → FTP or FTPS, the dialog filled as a user does. */
    private void addConnection(ConnectionType type, String name, String host, int port) {
        JobUi.tapMore(activity, R.string.add_connection);
        tapText(type.getLabel());
        // a new connection starts on its protocol's port
        assertNotNull(findText(dialog().getWindow().getDecorView(), String.valueOf(type == ConnectionType.FTP ? 21 : 990)));
        type(R.id.editTextName, name);
        type(R.id.editTextServer, host);
        type(R.id.editTextPort, String.valueOf(port));
        type(R.id.editTextUser, "bob");
        type(R.id.editTextPassword, "secret");
        if (type == ConnectionType.FTPS) {
            // For FTPS the dialog also shows the explicit choice, which the later check reads back
            // as FtpEncryption.EXPLICIT.
            assertNotNull(findText(dialog().getWindow().getDecorView(), activity.getString(R.string.explicit)));
        }
        // Pressing OK does not guarantee a save: a refused entry leaves the dialog open, as the
        // first test relies on.
        pressOk();
    }

    /** Long-presses the entry of the section of the type and picks the given entry of its menu. */
    private void itemMenu(ConnectionType type, String name, int entryRes) {
        GridView grid = grid(type);
        int position = position(type, name);
        // Long-press on the grid entry opens its context menu; the entry is looked up by title, so
        // the name must be listed.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        settle();
        tapText(activity.getString(entryRes));
    }

    @Test
    public void savedConnectionsAddEditRemove() {
        activity = JobUi.open(LibraryType.NETWORK);
        assertTrue(activity.getFragment() instanceof NetworkFragment);

        // an empty host is refused with its message; the dialog stays and nothing is saved
        addConnection(ConnectionType.FTP, "home", "", 2121);
        assertEquals(activity.getString(R.string.invalid_server), ShadowToast.getTextOfLatestToast());
        dialog();
        assertNull(saved(ConnectionType.FTP, "home"));
        // Only the server and port are retyped in the dialog still open. The name, user and
        // password keep their earlier values, which is why the saved user is checked afterwards.
        type(R.id.editTextServer, "127.0.0.1");
        type(R.id.editTextPort, "2121");
        pressOk();

        // listed, and saved
        assertNotNull(findText(grid(ConnectionType.FTP), "home"));
        FtpConnection data = (FtpConnection) saved(ConnectionType.FTP, "home").getData();
        assertEquals("127.0.0.1", data.getHost());
        assertEquals(2121, data.getPort());
        assertEquals("bob", data.getUser());

        // long-press → edit: the new name and port are saved and listed
        itemMenu(ConnectionType.FTP, "home", R.string.edit);
        type(R.id.editTextName, "office");
        type(R.id.editTextPort, "2122");
        pressOk();
        // After the edit the old name is gone from the grid and from storage, so an edit replaces
        // the entry rather than adding a second one.
        assertEquals(-1, position(ConnectionType.FTP, "home"));
        assertTrue(position(ConnectionType.FTP, "office") >= 0);
        assertNull(saved(ConnectionType.FTP, "home"));
        assertEquals(2122, ((FtpConnection) saved(ConnectionType.FTP, "office").getData()).getPort());

        // long-press → remove, confirmed
        itemMenu(ConnectionType.FTP, "office", R.string.remove);
        pressOk();
        assertEquals(-1, position(ConnectionType.FTP, "office"));
        assertNull(saved(ConnectionType.FTP, "office"));
    }

    @Test
    public void ftpClientThroughSavedConnection() throws Exception {
        useClientThroughSavedConnection(ConnectionType.FTP);
    }

    @Test
    public void ftpsClientThroughSavedConnection() throws Exception {
        useClientThroughSavedConnection(ConnectionType.FTPS);
    }

    /** Saves a connection of the type, opens it and does each file job, checked on the server's folder. */
    private void useClientThroughSavedConnection(ConnectionType type) throws Exception {
        File home = Files.createTempDirectory("ftp-home").toFile();
        Files.write(new File(home, "a.txt").toPath(), bytes("alpha"));
        Files.write(new File(home, "b.txt").toPath(), bytes("beta"));
        Files.write(new File(home, "c.txt").toPath(), bytes("gamma"));
        // TLS is turned on only for FTPS, so the same helper covers both connection types.
        int port = startFtpServer(home, type == ConnectionType.FTPS);

        activity = JobUi.open(LibraryType.NETWORK);
        String name = type.getLabel() + " loopback";
        // saved under another name, then renamed: the edit keeps the port
        addConnection(type, "draft", "127.0.0.1", port);
        itemMenu(type, "draft", R.string.edit);
        type(R.id.editTextName, name);
        pressOk();
        FtpConnection data = (FtpConnection) saved(type, name).getData();
        assertEquals(type == ConnectionType.FTPS ? FtpProtocol.FTPS : FtpProtocol.FTP, data.getProtocol());
        assertEquals(FtpEncryption.EXPLICIT, data.getEncryption());
        assertEquals(port, data.getPort());
        tapText(name);
        // Opening the connection and listing run off the test thread, hence the polling waits
        // rather than direct asserts.
        waitFor("FTP client", () -> activity.getFragment() instanceof FtpClientFragment);
        waitFor("listing", () -> listedNames().equals(Arrays.asList("a.txt", "b.txt", "c.txt")));

        // more → add new → folder, named in its dialog
        JobUi.tapMore(activity, R.string.add_new);
        tapText(activity.getString(R.string.folder));
        type(0, "made");
        pressOk();
        waitFor("folder made", () -> new File(home, "made").isDirectory() && listedNames().contains("made"));

        // more → upload: the picker opens on the device's storage, where two files are picked
        File local = new File(StorageUtils.getSelectedStorage().getPath());
        Files.write(new File(local, "up1.txt").toPath(), bytes("first upload"));
        Files.write(new File(local, "up2.txt").toPath(), bytes("second upload"));
        JobUi.tapMore(activity, R.string.upload_file);
        // The upload action starts the picker for a result. Robolectric does not run that
        // activity, so the test builds it from the captured intent and later hands its result
        // back.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ChooserActivity picker = Robolectric.buildActivity(ChooserActivity.class, pick).setup().get();
        // rows show the base name, the extension apart
        waitFor("picker listing", () -> findText(picker.getWindow().getDecorView(), "up2") != null);
        tapText("up1");
        tapText("up2");
        picker.findViewById(R.id.footBarDone).performClick();
        settle();
        // The picker's result code and intent are delivered by hand, which is what starts the
        // upload.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The expected lengths are the UTF-8 byte counts: "first upload" is 5+1+6 = 12 bytes and
        // "second upload" is 6+1+6 = 13.
        waitFor("uploaded", () -> new File(home, "up1.txt").length() == 12 && new File(home, "up2.txt").length() == 13
                && listedNames().containsAll(Arrays.asList("up1.txt", "up2.txt")));
        assertEquals("first upload", read(new File(home, "up1.txt")));
        assertEquals("second upload", read(new File(home, "up2.txt")));

        // rename
        tapItemMenu("b.txt", R.string.rename);
        type(0, "renamed.txt");
        pressOk();
        waitFor("renamed", () -> new File(home, "renamed.txt").isFile() && !new File(home, "b.txt").exists()
                && listedNames().contains("renamed.txt"));
        // Reading "beta" from the new name shows the file was moved on the server, not recreated
        // empty.
        assertEquals("beta", read(new File(home, "renamed.txt")));

        // download
        File downloaded = new File(StoragePaths.getDownloadsDir().getPath(), "c.txt");
        // Any copy from an earlier run is removed, so the length check of 5 bytes ("gamma") can
        // only pass through this download.
        downloaded.delete();
        tapItemMenu("c.txt", R.string.download);
        waitFor("downloaded", () -> downloaded.length() == 5);
        assertEquals("gamma", read(downloaded));

        // delete, confirmed
        tapItemMenu("a.txt", R.string.remove);
        pressOk();
        waitFor("deleted", () -> !new File(home, "a.txt").exists() && !listedNames().contains("a.txt"));
        // Worked end state: a.txt deleted, b.txt now renamed.txt, c.txt still on the server
        // because downloading copies it, plus made, up1.txt and up2.txt.
        assertEquals(Arrays.asList("c.txt", "made", "renamed.txt", "up1.txt", "up2.txt"), sorted(new ArrayList<>(Arrays.asList(home.list()))));
    }

    /** Opens the FTP server view's settings from its toolbar. */
    private SecondaryActivity openServerSettings() {
        // The toolbar's config icon starts the settings screen. Robolectric only records the
        // intent, so the activity is built from it here.
        tapIcon(activity, activity.getString(R.string.config));
        SecondaryActivity settings = Robolectric.buildActivity(SecondaryActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        settle();
        return settings;
    }

    private static void close(Activity screen) {
        // Finishing and then settling lets the main looper process the close before the next step
        // reads the main view.
        screen.finish();
        settle();
    }

    /** Starts or stops the server with the view's button. */
    private void tapStartStop() {
        // The same button toggles the server, so each call flips it between running and stopped.
        activity.findViewById(R.id.fab).performClick();
        settle();
    }

    private static void assertRefused(int port) throws Exception {
        // A successful connect means something still listens, so the AssertionError is thrown; it
        // is not a ConnectException, so the catch does not swallow it.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            throw new AssertionError("server still accepts connections");
        } catch (ConnectException refused) {
            // expected
        }
    }

    private static List<String> names(FTPClient client) throws Exception {
        List<String> names = new ArrayList<>();
        // Lists the current working directory in the order the server returns it.
        for (FTPFile file : client.listFiles()) names.add(file.getName());
        return names;
    }

    /** A commons-net FTPS client that trusts any certificate (keeping the one served), connected to the port. */
    private static FTPSClient ftps(int port, X509Certificate[] served) throws Exception {
        // The true argument selects implicit mode, so TLS is negotiated as soon as connect opens
        // the socket rather than after an AUTH command.
        FTPSClient client = new FTPSClient(true);
        client.setTrustManager(new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
                // Keeps the leaf certificate of the chain the server presented, so the test can
                // inspect it after connect.
                served[0] = chain[0];
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        });
        client.connect("127.0.0.1", port);
        return client;
    }

    /**
     * Sorts the given list in place and returns that same list, for one-line comparisons.
     */
    private static List<String> sorted(List<String> names) {
        Collections.sort(names);
        return names;
    }

    @Test
    public void ftpServerViewServesUsersAddedInItsSettings() throws Exception {
        // Pins the address the server manager uses to loopback; the view later shows it with the
        // port, which the test checks.
        System.setProperty(FtpServerManager.ADDRESS_PROPERTY, "127.0.0.1");
        File home = Files.createTempDirectory("served").toFile();
        Files.write(new File(home, "shared.txt").toPath(), bytes("served bytes"));
        int port = freePort();

        activity = JobUi.open(LibraryType.FTP_SERVER);
        assertTrue(activity.getFragment() instanceof FtpServerFragment);

        // settings: the port (an invalid one is refused with its message); anonymous login off
        SecondaryActivity settings = openServerSettings();
        tapText(activity.getString(R.string.server_port));
        ((Switch) dialog().findViewById(R.id.switchRandom)).setChecked(false);
        type(R.id.editTextPort, "80");
        pressOk();
        // The dialog stays open after the refused value, so the valid port is typed into it and
        // confirmed again.
        assertEquals(activity.getString(R.string.invalid_port), ShadowToast.getTextOfLatestToast());
        type(R.id.editTextPort, String.valueOf(port));
        pressOk();
        assertNotNull(findText(settings.getWindow().getDecorView(), String.valueOf(port)));
        // The anonymous login row is a toggle: this first tap turns it off, and the tap after the
        // first stop turns it back on.
        tapText(activity.getString(R.string.anonymous_login));

        // the users screen: add a user with its home folder
        tapText(activity.getString(R.string.users));
        // The users screen is another activity started from settings, built by hand from the
        // settings activity's recorded intent.
        TertiaryActivity users = Robolectric.buildActivity(TertiaryActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        settle();
        tapIcon(users, activity.getString(R.string.add_user));
        type(R.id.editTextName, "carol");
        type(R.id.editTextPassword, "pass1234");
        type(R.id.editTextPath, home.getPath());
        pressOk();
        assertNotNull(findText(users.getWindow().getDecorView(), "carol"));
        close(users);
        close(settings);

        // start from the view: the user logs in, lists, uploads and downloads; anonymous is refused
        tapStartStop();
        // The manager is shared with the view, so isRunning and getPort reflect what the button
        // did.
        FtpServerManager server = FtpServerManager.getInstance(activity);
        assertTrue(server.isRunning());
        assertEquals(port, server.getPort());
        assertNotNull(findText(activity.getWindow().getDecorView(), "ftp://127.0.0.1:" + port));

        FTPClient client = new FTPClient();
        client.connect("127.0.0.1", port);
        assertFalse(client.login("anonymous", "guest@example.org"));
        // The rejected anonymous session is dropped, and the user logs in on a new connection.
        client.disconnect();
        client.connect("127.0.0.1", port);
        assertTrue(client.login("carol", "pass1234"));
        // Passive mode makes the client open the data connections to the server; binary type sends
        // the bytes unchanged, so the byte-exact comparisons hold.
        client.enterLocalPassiveMode();
        client.setFileType(FTP.BINARY_FILE_TYPE);
        assertEquals(Collections.singletonList("shared.txt"), names(client));
        assertTrue(client.storeFile("sent.txt", new ByteArrayInputStream(bytes("uploaded by client"))));
        assertEquals("uploaded by client", read(new File(home, "sent.txt")));
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        assertTrue(client.retrieveFile("shared.txt", got));
        assertArrayEquals(bytes("served bytes"), got.toByteArray());
        client.logout();
        client.disconnect();

        // stop from the view: connections are refused
        tapStartStop();
        // Checked both through the manager's state and at the socket level, so a listener left
        // open would fail the test.
        assertFalse(server.isRunning());
        assertRefused(port);

        // settings: anonymous login on, SSL on; the server then speaks TLS with the app's
        // self-signed certificate, and anonymous is let in
        settings = openServerSettings();
        tapText(activity.getString(R.string.anonymous_login));
        tapText("SSL");
        close(settings);
        tapStartStop();
        assertTrue(server.isRunning());
        X509Certificate[] served = new X509Certificate[1];
        FTPSClient secure = ftps(port, served);
        assertTrue(secure.login("anonymous", "guest@example.org"));
        secure.disconnect();
        // Subject equal to issuer shows the served certificate is self-signed. served[0] is filled
        // during the handshake that connect performs.
        assertEquals("CN=FS Explorer FTP Server", served[0].getSubjectX500Principal().getName());
        assertEquals(served[0].getSubjectX500Principal(), served[0].getIssuerX500Principal());
        secure = ftps(port, served);
        assertTrue(secure.login("carol", "pass1234"));
        // PBSZ 0 followed by PROT P asks for an encrypted data channel, which the listing below
        // then uses.
        secure.execPBSZ(0);
        secure.execPROT("P");
        secure.enterLocalPassiveMode();
        // The list includes sent.txt, because the file uploaded in the plain session is still in
        // the home folder.
        assertEquals(Arrays.asList("sent.txt", "shared.txt"), sorted(names(secure)));
        secure.disconnect();
        tapStartStop();
        assertRefused(port);
    }
}
