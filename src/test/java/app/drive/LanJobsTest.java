/*
 * Drives the app's LAN (SMB) client and LAN scan from MainActivity through Robolectric against a
 * real smbd. The class starts smbd once for all its tests and stops it at the end. A shared share
 * folder lets tests place files and then check the jobs done through the app directly on disk.
 * Each test opens the NETWORK view fresh. The client test performs the file jobs through a saved
 * connection. The password test checks the error toast. The scan test narrows the scan range
 * through a system property and expects one new host entry.
 */
package app.drive;

import static com.torvazo.fsexplorer.JobUi.names;
import static com.torvazo.fsexplorer.JobUi.pressOk;
import static com.torvazo.fsexplorer.JobUi.settle;
import static com.torvazo.fsexplorer.JobUi.tapIcon;
import static com.torvazo.fsexplorer.JobUi.tapText;
import static com.torvazo.fsexplorer.JobUi.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.torvazo.fsexplorer.AppLauncher;
import com.torvazo.fsexplorer.ChooserActivity;
import com.torvazo.fsexplorer.JobUi;
import com.torvazo.fsexplorer.MainActivity;
import com.torvazo.fsexplorer.R;
import com.torvazo.fsexplorer.beans.LanConnection;
import com.torvazo.fsexplorer.beans.NetworkConnection;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.analysis.NetworkFragment;
import app.browser.BrowsableItem;
import app.browser.MenuItem;
import app.explorer.MenuEntry;
import app.files2.ViewIds;
import app.lanscan.NetworkScanner;
import app.model.ConnectionType;
import app.model.LibraryType;

/**
 * LAN jobs from MainActivity as a user does them, against Debian's smbd that the test starts on
 * 127.0.0.1:445 (SMB1 allowed) with a private configuration, one share on a folder the test made
 * and one user: the LAN client through a saved connection (and a wrong password), and the
 * LAN scan on the range the lanscan.range setting points at this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LanJobsTest {

    private static final String PASSWORD = "secret";
    /**
     * The account running the tests becomes the SMB user. smbpasswd -a adds a password for an
     * existing system account, and the share's valid users line names the same account.
     */
    private static final String USER = System.getProperty("user.name");

    /**
     * Static because smbd serves it for every test in the class. Files written by one test stay
     * there for later ones.
     */
    private static File share;
    private static Process smbd;

    private MainActivity activity;

    /** smbd on 127.0.0.1:445 with its config, password database and state in a temp folder. */
    @BeforeClass
    public static void startSmbd() throws Exception {
        // Everything smbd writes (passdb, locks, state, cache, pid, logs) goes under this temp
        // folder, through the directives below.
        File dir = Files.createTempDirectory("smbd").toFile();
        share = new File(dir, "share");
        File state = new File(dir, "state");
        assertTrue(share.mkdir() && state.mkdir());
        File conf = new File(dir, "smb.conf");
        String s = state.getPath();
        Files.write(conf.toPath(), String.join("\n",
                "[global]",
                "  server role = standalone server",
                "  interfaces = 127.0.0.1",
                "  bind interfaces only = yes",
                "  smb ports = 445",
                "  server min protocol = NT1",
                "  ntlm auth = yes",
                "  disable netbios = yes",
                "  passdb backend = tdbsam:" + s + "/passdb.tdb",
                "  private dir = " + s,
                "  lock directory = " + s,
                "  state directory = " + s,
                "  cache directory = " + s,
                "  pid directory = " + s,
                "  ncalrpc dir = " + s + "/ncalrpc",
                "  log file = " + s + "/log.%m",
                "  load printers = no",
                "  printcap name = /dev/null",
                "  disable spoolss = yes",
                "[share]",
                "  path = " + share.getPath(),
                "  read only = no",
                "  valid users = " + USER,
                "").getBytes(StandardCharsets.UTF_8));
        // -s makes smbpasswd read the password from standard input, once and then again as
        // confirmation. Closing the stream ends its input, and exit code 0 confirms the account
        // was added.
        Process add = new ProcessBuilder(tool("smbpasswd"), "-c", conf.getPath(), "-a", "-s", USER)
                .redirectErrorStream(true).redirectOutput(new File(dir, "smbpasswd.log")).start();
        add.getOutputStream().write((PASSWORD + "\n" + PASSWORD + "\n").getBytes(StandardCharsets.UTF_8));
        add.getOutputStream().close();
        assertEquals("smbpasswd", 0, add.waitFor());
        // --foreground keeps smbd as this Process, so stopSmbd can destroy and await it.
        smbd = new ProcessBuilder(tool("smbd"), "--foreground", "-s", conf.getPath())
                .redirectErrorStream(true).redirectOutput(new File(dir, "smbd.log")).start();
        // Polls the port with a 500 ms connect timeout and 100 ms pauses, for 101 attempts (i from
        // 0 to 100). It fails early, showing smbd's log, if the process has exited.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", 445), 500);
                return;
            } catch (java.io.IOException notYet) {
                if (i == 100 || !smbd.isAlive()) {
                    throw new AssertionError("smbd did not start: "
                            + new String(Files.readAllBytes(new File(dir, "smbd.log").toPath()), StandardCharsets.UTF_8));
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * Returns the first executable copy in the listed system folders. Otherwise it returns the
     * bare name, which ProcessBuilder then resolves through PATH.
     */
    private static String tool(String name) {
        for (String dir : new String[]{"/usr/sbin", "/usr/bin", "/sbin", "/bin"}) {
            if (new File(dir, name).canExecute()) return new File(dir, name).getPath();
        }
        return name;
    }

    @AfterClass
    public static void stopSmbd() throws Exception {
        if (smbd != null) {
            smbd.destroy();
            // Waiting for exit ensures the process is gone before the class finishes.
            smbd.waitFor();
        }
    }

    @Before
    public void setUp() {
        AppLauncher.prepareDevice(RuntimeEnvironment.getApplication());
        // the device's storage has room for downloads
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000);
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Valid only while the LAN client fragment is current; otherwise the cast fails.
     */
    private LanFragment lan() {
        return (LanFragment) activity.getFragment();
    }

    private List<String> listed() {
        return RemoteListUi.sortedNames(lan());
    }

    /** Taps a row of the listing (opens a folder). */
    private void open(String name) {
        AbsListView list = lan().getChooserView().getCurrentAbsListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Matches on the full name, because the rows hide extensions while the test passes
            // names such as "share" or file names with extensions.
            if (name.equals(((BrowsableItem) list.getItemAtPosition(i)).getFullName())) {
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("not listed: " + name + " in " + listed());
    }

    private GridView lanGrid() {
        return activity.findViewById(R.id.gridViewLan);
    }

    /** NETWORK → more → add connection → LAN, filled and saved as a user does, then opened. */
    private void openSavedLanConnection(String name, String password) {
        activity = JobUi.open(LibraryType.NETWORK);
        assertTrue(activity.getFragment() instanceof NetworkFragment);
        tapIcon(activity, activity.getString(R.string.more));
        tapText(activity.getString(R.string.add_connection));
        tapText(ConnectionType.LAN.getLabel());
        JobUi.type(R.id.editTextName, name);
        JobUi.type(R.id.editTextServer, "127.0.0.1");
        JobUi.type(R.id.editTextUser, USER);
        JobUi.type(R.id.editTextPassword, password);
        pressOk();
        // The new connection is expected as the last entry of the LAN section; the title check
        // confirms that before it is opened.
        int position = lanGrid().getCount() - 1;
        assertEquals(name, ((MenuEntry) lanGrid().getItemAtPosition(position)).getTitle());
        lanGrid().getOnItemClickListener().onItemClick(lanGrid(), null, position, position);
        waitFor("LAN client", () -> activity.getFragment() instanceof LanFragment);
    }

    // The LAN client through a saved connection to the loopback share
    @Test
    public void lanClientThroughSavedConnection() throws Exception {
        Files.write(new File(share, "a.txt").toPath(), bytes("alpha"));
        Files.write(new File(share, "b.txt").toPath(), bytes("beta"));
        Files.write(new File(share, "c.txt").toPath(), bytes("gamma"));

        openSavedLanConnection("loopback", PASSWORD);
        // the server's shares, then the share's files
        waitFor("shares", () -> listed().contains("share"));
        open("share");
        waitFor("files", () -> listed().equals(Arrays.asList("a.txt", "b.txt", "c.txt")));
        // the rows show the names (extensions hidden, as the default settings have it)
        List<String> rows = Arrays.asList(JobUi.describe(lan().getChooserView().getCurrentAbsListView()).split("\n"));
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("a", "b", "c")));

        // create folder
        assertTrue(lan().navigateTo("made", true));
        waitFor("folder made", () -> new File(share, "made").isDirectory() && listed().contains("made"));

        // upload a file picked from the device
        File local = new File(Files.createTempDirectory("device").toFile(), "up.txt");
        Files.write(local.toPath(), bytes("uploaded bytes"));
        // Calls the fragment's upload directly with a local path, bypassing the file picker.
        lan().uploadFiles(new String[]{local.getPath()});
        // 14 is the byte count of "uploaded bytes": 8 + 1 + 5.
        waitFor("uploaded", () -> new File(share, "up.txt").length() == 14 && listed().contains("up.txt"));
        assertEquals("uploaded bytes", read(new File(share, "up.txt")));

        // rename
        RemoteListUi.tapItemMenu(lan(), "b.txt", R.string.rename);
        JobUi.type(0, "renamed.txt");
        pressOk();
        waitFor("renamed", () -> new File(share, "renamed.txt").isFile() && !new File(share, "b.txt").exists()
                && listed().contains("renamed.txt"));
        assertEquals("beta", read(new File(share, "renamed.txt")));

        // delete, confirmed
        RemoteListUi.tapItemMenu(lan(), "a.txt", R.string.remove);
        pressOk();
        waitFor("deleted", () -> !new File(share, "a.txt").exists() && !listed().contains("a.txt"));

        // download: the user takes the folder the picker shows; the bytes arrive there
        RemoteListUi.tapItemMenu(lan(), "c.txt", R.string.download);
        // The download opens the folder picker. Its intent is captured, the activity is built by
        // hand, and Done accepts the folder it shows.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        ChooserActivity picker = Robolectric.buildActivity(ChooserActivity.class, pick).setup().get();
        settle();
        picker.findViewById(R.id.footBarDone).performClick();
        settle();
        Intent picked = shadowOf(picker).getResultIntent();
        File downloaded = new File(picked.getData().getPath(), "c.txt");
        // Removes any earlier copy before the result is delivered, so the 5-byte check ("gamma")
        // reflects this download.
        downloaded.delete();
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), picked);
        waitFor("downloaded", () -> downloaded.length() == 5);
        assertArrayEquals(bytes("gamma"), Files.readAllBytes(downloaded.toPath()));
        // then the app shows the downloaded file in its folder
        waitFor("download shown", () -> activity.getFragment() instanceof app.chooser2.ChooserFragment
                && names(((app.chooser2.ChooserFragment) activity.getFragment()).getChooserView()).contains("c.txt"));
    }

    // A wrong password shows the authentication message
    @Test
    public void wrongPasswordShowsTheAuthenticationMessage() {
        openSavedLanConnection("bad", "wrong");
        String message = activity.getString(R.string.unknown_username_or_bad_password);
        // String.valueOf turns a missing toast into "null", so polling before any toast appears
        // compares safely instead of throwing.
        waitFor("auth message", () -> message.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A failed login leaves the listing empty.
        assertEquals(0, lan().getChooserView().getItems().length);
    }

    // The LAN scan on the loopback range lists the local smbd as a LAN entry
    @Test
    public void lanScanListsTheLocalSmbd() {
        // Restricts the scan to the single loopback address; the finally block clears the property
        // so later tests scan normally.
        System.setProperty(NetworkScanner.RANGE_PROPERTY, "127.0.0.1-127.0.0.1");
        try {
            activity = JobUi.open(LibraryType.NETWORK);
            // the saved connections the other tests left are listed first
            int saved = lanGrid().getCount();
            // The menu icon in the LAN section's header starts the scan.
            activity.findViewById(R.id.expanderLayoutLan).findViewById(ViewIds.imageViewMenu).performClick();
            // Exactly one new entry is expected, appended after the saved ones, so it is read at
            // index saved.
            waitFor("host listed", () -> lanGrid().getCount() == saved + 1);
            MenuEntry entry = (MenuEntry) lanGrid().getItemAtPosition(saved);
            NetworkConnection connection = (NetworkConnection) entry.getTag();
            assertEquals(ConnectionType.LAN, connection.getType());
            assertEquals("127.0.0.1", ((LanConnection) connection.getData()).getServer());
            // The subtitle is the smb URI of the found host.
            assertEquals("smb://127.0.0.1", entry.getSubtitle());
            assertTrue(JobUi.describe(lanGrid()).contains(connection.getName()));
        } finally {
            System.clearProperty(NetworkScanner.RANGE_PROPERTY);
        }
    }
}
