package app.analyzer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import app.files.AccessFileSystemView;
import app.files.PasswordHasher;
import app.files.SelfSignedKeyPair;
import app.files.UserManagerImpl;
import app.model.FtpEncryption;
import app.model.FtpMode;
import app.model.FtpProtocol;
import app.model.TransferException;

import com.torvazo.fsexplorer.R;
import com.torvazo.fsexplorer.beans.FtpConnection;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.FileSystemView;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * The app's FTP client against Apache FtpServer on a loopback port, with the app's user manager
 * (passwords kept by PasswordHasher), its file access and, for FTPS, the app's self-signed certificate: a user
 * logs in, lists its home folder, uploads and downloads; a wrong password is refused with the
 * login message.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpClientServerTest {

    private static final char[] KEY_PASSWORD = "key-password".toCharArray();

    private Context context;
    private FtpServer server;
    private File home;
    private int port;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        File dir = Files.createTempDirectory("ftp-test").toFile();
        home = new File(dir, "home");
        assertTrue(home.mkdir());
        write(new File(home, "a.txt"), "alpha".getBytes("UTF-8"));
        write(new File(home, "b.txt"), "beta".getBytes("UTF-8"));

        File userFile = new File(dir, "users.properties");
        assertTrue(userFile.createNewFile());
        UserManagerImpl users = new UserManagerImpl(new PasswordHasher(), userFile, "admin");
        BaseUser user = new BaseUser();
        user.setName("bob");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        users.save(user);

        // The stored password is encrypted, and the manager hands it back for the settings screen.
        String stored = ((BaseUser) users.getUserByName("bob")).getPassword();
        assertTrue(stored != null && !stored.equals("secret"));
        assertEquals("secret", new PasswordHasher().decrypt(stored));

        File keyStoreFile = new File(dir, "keystore.jks");
        SelfSignedKeyPair keyPair = new SelfSignedKeyPair();
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, KEY_PASSWORD);
        keyStore.setEntry("key0", new KeyStore.PrivateKeyEntry(keyPair.getPrivateKey(),
                new Certificate[]{keyPair.getCertificate()}), new KeyStore.PasswordProtection(KEY_PASSWORD));
        try (FileOutputStream out = new FileOutputStream(keyStoreFile)) {
            keyStore.store(out, KEY_PASSWORD);
        }
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keyStoreFile);
        ssl.setKeystorePassword(new String(KEY_PASSWORD));
        ssl.setKeyAlias("key0");
        ssl.setKeyPassword(new String(KEY_PASSWORD));

        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        listener.setSslConfiguration(ssl.createSslConfiguration());
        FtpServerFactory factory = new FtpServerFactory();
        factory.setUserManager(users);
        // as FtpServerManager does: file contents go through the installed FileSystemAccess
        factory.setFileSystem(new NativeFileSystemFactory() {
            @Override
            public FileSystemView createFileSystemView(User user) throws FtpException {
                return new AccessFileSystemView(super.createFileSystemView(user));
            }
        });
        factory.addListener("default", listener.createListener());
        server = factory.createServer();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void plainFtpListsUploadsAndDownloads() throws Exception {
        transfer(FtpProtocol.FTP);
    }

    @Test
    public void explicitFtpsListsUploadsAndDownloads() throws Exception {
        transfer(FtpProtocol.FTPS);
    }

    @Test
    public void wrongPasswordIsRefused() {
        try {
            FtpClient.connect(context, connection(FtpProtocol.FTP, "wrong"));
            fail("login with a wrong password succeeded");
        } catch (TransferException e) {
            assertEquals(context.getString(R.string.login_failed_try_again), e.getMessage());
        }
    }

    private void transfer(FtpProtocol protocol) throws Exception {
        FTPClient client = FtpClient.connect(context, connection(protocol, "secret"));
        try {
            assertTrue(FtpClient.isConnected(client));
            Set<String> names = new HashSet<>();
            for (FTPFile file : FtpClient.listFiles(client, "/", null)) {
                names.add(file.getName());
            }
            assertEquals(new HashSet<>(Arrays.asList("a.txt", "b.txt")), names);

            byte[] data = new byte[100_000];
            new Random(7).nextBytes(data);
            assertTrue(client.storeFile("up.bin", new ByteArrayInputStream(data)));
            assertArrayEquals(data, Files.readAllBytes(new File(home, "up.bin").toPath()));

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            assertTrue(client.retrieveFile("a.txt", out));
            assertEquals("alpha", out.toString("UTF-8"));
        } finally {
            client.disconnect();
        }
    }

    private FtpConnection connection(FtpProtocol protocol, String password) {
        return new FtpConnection(protocol, "127.0.0.1", port, FtpMode.PASSIVE, "bob", password,
                FtpEncryption.EXPLICIT);
    }

    private static void write(File file, byte[] data) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
