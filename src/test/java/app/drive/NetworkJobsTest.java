package app.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.app.AlertDialog;

import com.torvazo.fsexplorer.AppLauncher;
import com.torvazo.fsexplorer.MainActivity;
import com.torvazo.fsexplorer.R;
import com.torvazo.fsexplorer.beans.FtpConnection;
import com.torvazo.fsexplorer.beans.NetworkConnection;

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
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import app.analysis.FtpServerFragment;
import app.analysis.NetworkFragment;
import app.analysis.WifiDirectFragment;
import app.analyzer.ActivityHost;
import app.analyzer.FtpServerManager;
import app.browser.BrowsableItem;
import app.browser.MenuItem;
import app.database.NetworkConnectionDao;
import app.explorer.FtpServerEntry;
import app.files.StoragePaths;
import app.files2.StorageFile;
import app.model.ConnectionType;
import app.model.FtpSetting;
import app.model.LibraryType;

/**
 * Network jobs from MainActivity as a user does them: J34 saved connections; J33 the FTP client
 * through a saved connection to an Apache FtpServer on 127.0.0.1; J37 the app's own FTP server,
 * set up from its settings screens and used by a commons-net client; J39 Wi-Fi Direct receiving a
 * file that a second endpoint (the same wifidirect classes) sends over loopback.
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

    private FtpServer ftpServer;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        if (ftpServer != null) ftpServer.stop();
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** Apache FtpServer on 127.0.0.1 with user bob (password secret) whose home is the given folder. */
    private int startFtpServer(File home) throws Exception {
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
        FtpServerFactory factory = new FtpServerFactory();
        factory.setUserManager(users);
        factory.addListener("default", listener.createListener());
        ftpServer = factory.createServer();
        ftpServer.start();
        return port;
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

    /** Taps the header icon of an activity whose menu entry has the given title. */
    private static void tapIcon(android.app.Activity host, String title) {
        View icon = find(host.getWindow().getDecorView(), v -> v.getTag() instanceof MenuItem
                && title.equals(((MenuItem) v.getTag()).getTitle()) && v.isShown());
        assertNotNull("no icon " + title, icon);
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Clicks the settings row of the given setting. */
    private void clickSetting(ListView list, FtpSetting setting) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof FtpServerEntry
                    && ((FtpServerEntry) list.getItemAtPosition(i)).getServer() == setting) {
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no setting " + setting);
    }

    /** Taps the toolbar's "more" icon and then the entry of its drop-down. */
    private void tapMore(int entryRes) {
        String more = activity.getString(R.string.more);
        View icon = find(activity.getWindow().getDecorView(), v -> v.getTag() instanceof MenuItem
                && more.equals(((MenuItem) v.getTag()).getTitle()) && v.isShown());
        assertNotNull("no more icon", icon);
        icon.performClick();
        settle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View entry = withText(popup.getContentView(), activity.getString(entryRes));
        while (!entry.hasOnClickListeners() && entry.getParent() instanceof View) entry = (View) entry.getParent();
        entry.performClick();
        settle();
    }

    private AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** Picks an entry of the latest choice dialog. */
    private void choose(String label) {
        ListView list = (ListView) find(dialog().getWindow().getDecorView(), v -> v instanceof ListView);
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no choice " + label);
    }

    private void type(int id, String text) {
        ((TextView) dialog().findViewById(id)).setText(text);
    }

    private void accept() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Fills the FTP connection dialog. */
    private void fillFtp(String name, String host, int port, String user, String password) {
        type(R.id.editTextName, name);
        type(R.id.editTextServer, host);
        type(R.id.editTextPort, String.valueOf(port));
        type(R.id.editTextUser, user);
        type(R.id.editTextPassword, password);
    }

    private GridView ftpGrid() {
        return activity.findViewById(R.id.gridViewFtp);
    }

    private NetworkConnection ftpEntry(int position) {
        return (NetworkConnection) ((app.explorer.MenuEntry) ftpGrid().getItemAtPosition(position)).getTag();
    }

    /** NETWORK → more → add connection → FTP, as a user saves it. */
    private void addFtpConnection(String name, String host, int port, String user, String password) {
        tapMore(R.string.add_connection);
        choose(ConnectionType.FTP.getLabel());
        fillFtp(name, host, port, user, password);
        accept();
    }

    @Test
    public void savedConnectionsAddEditRemove() {
        open(LibraryType.NETWORK);
        assertTrue(activity.getFragment() instanceof NetworkFragment);

        // an empty host is refused with its message and nothing is saved
        addFtpConnection("home", "", 2121, "bob", "secret");
        assertEquals(activity.getString(R.string.invalid_server), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        assertTrue(NetworkConnectionDao.getInstance().listByProtocol(ConnectionType.FTP).isEmpty());
        type(R.id.editTextServer, "127.0.0.1");
        type(R.id.editTextPort, "2121");
        accept();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // listed, and saved
        assertEquals(1, ftpGrid().getCount());
        assertEquals("home", ftpEntry(0).getName());
        FtpConnection saved = (FtpConnection) ((NetworkConnection) NetworkConnectionDao.getInstance()
                .listByProtocol(ConnectionType.FTP).get(0)).getData();
        assertEquals("127.0.0.1", saved.getHost());
        assertEquals(2121, saved.getPort());
        assertEquals("bob", saved.getUser());

        // long-press → edit: the new name and port are saved and listed
        ftpGrid().getOnItemLongClickListener().onItemLongClick(ftpGrid(), null, 0, 0);
        settle();
        choose(activity.getString(R.string.edit));
        type(R.id.editTextName, "office");
        type(R.id.editTextPort, "2122");
        accept();
        assertEquals("office", ((app.explorer.MenuEntry) ftpGrid().getItemAtPosition(0)).getTitle());
        NetworkConnection edited = (NetworkConnection) NetworkConnectionDao.getInstance()
                .listByProtocol(ConnectionType.FTP).get(0);
        assertEquals("office", edited.getName());
        assertEquals(2122, ((FtpConnection) edited.getData()).getPort());

        // long-press → remove, confirmed
        ftpGrid().getOnItemLongClickListener().onItemLongClick(ftpGrid(), null, 0, 0);
        settle();
        choose(activity.getString(R.string.remove));
        accept();
        assertEquals(0, ftpGrid().getCount());
        assertTrue(NetworkConnectionDao.getInstance().listByProtocol(ConnectionType.FTP).isEmpty());
    }

    @Test
    public void ftpClientThroughSavedConnection() throws Exception {
        File home = Files.createTempDirectory("ftp-home").toFile();
        Files.write(new File(home, "a.txt").toPath(), bytes("alpha"));
        Files.write(new File(home, "b.txt").toPath(), bytes("beta"));
        Files.write(new File(home, "c.txt").toPath(), bytes("gamma"));
        int port = startFtpServer(home);

        open(LibraryType.NETWORK);
        addFtpConnection("loopback", "127.0.0.1", port, "bob", "secret");
        assertEquals(1, ftpGrid().getCount());
        ftpGrid().getOnItemClickListener().onItemClick(ftpGrid(), null, 0, 0);
        waitFor("FTP client", () -> activity.getFragment() instanceof FtpClientFragment);
        waitFor("listing", () -> listedNames().equals(java.util.Arrays.asList("a.txt", "b.txt", "c.txt")));

        // create folder
        assertTrue(((FtpClientFragment) chooser()).navigateTo("made", true));
        waitFor("folder made", () -> new File(home, "made").isDirectory() && listedNames().contains("made"));

        // upload two files picked from the device
        File local = Files.createTempDirectory("upload").toFile();
        File up1 = new File(local, "up1.txt");
        File up2 = new File(local, "up2.txt");
        Files.write(up1.toPath(), bytes("first upload"));
        Files.write(up2.toPath(), bytes("second upload"));
        ((FileListFragment) chooser()).uploadFiles(new String[]{up1.getPath(), up2.getPath()});
        waitFor("uploaded", () -> new File(home, "up2.txt").isFile() && new File(home, "up1.txt").length() == 12
                && new File(home, "up2.txt").length() == 13);
        assertEquals("second upload", read(new File(home, "up2.txt")));
        waitFor("upload listed", () -> listedNames().contains("up1.txt"));

        // rename
        tapItemMenu("b.txt", R.string.rename);
        TextView edit = (TextView) find(dialog().getWindow().getDecorView(), v -> v instanceof android.widget.EditText);
        edit.setText("renamed.txt");
        accept();
        waitFor("renamed", () -> new File(home, "renamed.txt").isFile() && !new File(home, "b.txt").exists());
        assertEquals("beta", read(new File(home, "renamed.txt")));
        waitFor("rename listed", () -> listedNames().contains("renamed.txt"));

        // download
        File downloaded = new File(StoragePaths.getDownloadsDir().getPath(), "c.txt");
        downloaded.delete();
        tapItemMenu("c.txt", R.string.download);
        waitFor("downloaded", () -> downloaded.length() == 5);
        assertEquals("gamma", read(downloaded));

        // delete, confirmed
        tapItemMenu("a.txt", R.string.remove);
        accept();
        waitFor("deleted", () -> !new File(home, "a.txt").exists());
        waitFor("delete listed", () -> !listedNames().contains("a.txt"));
    }

    @Test
    public void ftpServerViewServesAUserAddedInItsSettings() throws Exception {
        System.setProperty(FtpServerManager.ADDRESS_PROPERTY, "127.0.0.1");
        File home = Files.createTempDirectory("served").toFile();
        Files.write(new File(home, "shared.txt").toPath(), bytes("served bytes"));
        int port = freePort();

        open(LibraryType.FTP_SERVER);
        assertTrue(activity.getFragment() instanceof FtpServerFragment);

        // settings: the port (an invalid one is refused with its message)
        tapIcon(activity, activity.getString(R.string.config));
        ActivityController<com.torvazo.fsexplorer.SecondaryActivity> settings = Robolectric.buildActivity(
                com.torvazo.fsexplorer.SecondaryActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        settle();
        ListView rows = (ListView) find(settings.get().getWindow().getDecorView(), v -> v instanceof ListView);
        clickSetting(rows, FtpSetting.PORT);
        ((android.widget.Switch) dialog().findViewById(R.id.switchRandom)).setChecked(false);
        type(R.id.editTextPort, "80");
        accept();
        assertEquals(activity.getString(R.string.invalid_port), ShadowToast.getTextOfLatestToast());
        type(R.id.editTextPort, String.valueOf(port));
        accept();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the users screen: add a user with its home folder
        clickSetting(rows, FtpSetting.USERS);
        ActivityController<com.torvazo.fsexplorer.TertiaryActivity> users = Robolectric.buildActivity(
                com.torvazo.fsexplorer.TertiaryActivity.class, shadowOf(settings.get()).getNextStartedActivity()).setup();
        settle();
        tapIcon(users.get(), activity.getString(R.string.add_user));
        type(R.id.editTextName, "carol");
        type(R.id.editTextPassword, "pass1234");
        type(R.id.editTextPath, home.getPath());
        accept();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        users.pause().stop().destroy();
        settings.pause().stop().destroy();

        // start from the view
        activity.findViewById(R.id.fab).performClick();
        settle();
        FtpServerManager server = FtpServerManager.getInstance(activity);
        assertTrue(server.isRunning());
        assertEquals(port, server.getPort());

        org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();
        client.connect("127.0.0.1", port);
        assertTrue(client.login("carol", "pass1234"));
        client.enterLocalPassiveMode();
        client.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
        List<String> names = new ArrayList<>();
        for (org.apache.commons.net.ftp.FTPFile file : client.listFiles()) names.add(file.getName());
        assertEquals(Collections.singletonList("shared.txt"), names);
        assertTrue(client.storeFile("sent.txt", new java.io.ByteArrayInputStream(bytes("uploaded by client"))));
        assertEquals("uploaded by client", read(new File(home, "sent.txt")));
        java.io.ByteArrayOutputStream got = new java.io.ByteArrayOutputStream();
        assertTrue(client.retrieveFile("shared.txt", got));
        assertEquals("served bytes", new String(got.toByteArray(), StandardCharsets.UTF_8));
        client.logout();
        client.disconnect();

        // stop from the view: connections are refused
        activity.findViewById(R.id.fab).performClick();
        settle();
        assertFalse(server.isRunning());
        try (java.net.Socket socket = new java.net.Socket("127.0.0.1", port)) {
            throw new AssertionError("server still accepts connections");
        } catch (java.net.ConnectException refused) {
            // expected
        }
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
}
