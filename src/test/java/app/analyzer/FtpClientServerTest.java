/*
 * Starts Apache FtpServer on a free loopback port before each test, with its users held by the
 * app's UserManagerImpl in a new properties file, and stops it afterwards. The setup adds one
 * user, bob, and checks that the stored password is not the plain text yet decrypts back to it.
 * The test then connects the app's FtpClient as bob with a wrong password and expects a
 * TransferException whose message is the app's login-failed string.
 */
package app.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import app.files.PasswordHasher;
import app.files.UserManagerImpl;
import app.model.FtpEncryption;
import app.model.FtpMode;
import app.model.FtpProtocol;
import app.model.TransferException;
import com.torvazo.fsexplorer.R;
import com.torvazo.fsexplorer.beans.FtpConnection;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

/**
 * The app's FTP client against Apache FtpServer on a loopback port with the app's user manager:
 * the stored password is kept encrypted (PasswordHasher), and a wrong password is refused with the
 * login message. The transfers themselves are in the FTP job tests (app.drive.FtpJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class FtpClientServerTest {

    private Context context;
    private FtpServer server;
    private int port;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The temporary folder holds the user file and is also bob's home directory.
        File dir = Files.createTempDirectory("ftp-test").toFile();
        File userFile = new File(dir, "users.properties");
        // The user file must start out new and empty before the manager stores bob in it.
        assertTrue(userFile.createNewFile());
        UserManagerImpl users = new UserManagerImpl(new PasswordHasher(), userFile, "admin");
        BaseUser user = new BaseUser();
        user.setName("bob");
        user.setPassword("secret");
        user.setHomeDirectory(dir.getPath());
        users.save(user);

        // The stored password is encrypted, and the manager hands it back for the settings screen.
        String stored = ((BaseUser) users.getUserByName("bob")).getPassword();
        assertTrue(stored != null && !stored.equals("secret"));
        assertEquals("secret", new PasswordHasher().decrypt(stored));

        // Port 0 lets the system pick a free port; the socket closes when the try ends, so the FTP
        // listener can bind the same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ListenerFactory listener = new ListenerFactory();
        // The listener accepts only on the loopback address.
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        FtpServerFactory factory = new FtpServerFactory();
        // Login checks go through the app's user manager, so the refusal below comes from its
        // password check.
        factory.setUserManager(users);
        factory.addListener("default", listener.createListener());
        server = factory.createServer();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void wrongPasswordIsRefused() {
        try {
            // A plain FTP connection in passive mode; only the password is wrong.
            FtpClient.connect(context, new FtpConnection(FtpProtocol.FTP, "127.0.0.1", port, FtpMode.PASSIVE,
                    "bob", "wrong", FtpEncryption.EXPLICIT));
            // Reached only if connect returns instead of throwing.
            fail("login with a wrong password succeeded");
        } catch (TransferException e) {
            // The exception's message must be exactly the login_failed_try_again string, the text
            // shown to the user.
            assertEquals(context.getString(R.string.login_failed_try_again), e.getMessage());
        }
    }
}
