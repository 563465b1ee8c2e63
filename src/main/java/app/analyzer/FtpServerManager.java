/*
 * Runs an embedded Apache FtpServer and keeps its users in a properties file. setup must run
 * first. It creates the users file and keystore path in the config directory, builds the user
 * manager, saves the anonymous user and loads the anonymous, SSL and port preferences. start then
 * calls initialize, which builds a fresh server and listener from those fields, and posts an
 * ongoing notification. stop and forceStop tear the server down and drop the references. The user
 * methods all share one user manager and swallow its FtpException.
 */
package app.analyzer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.torvazo.fsexplorer.R;

import app.common.ChooserException;
import app.database.AppDatabase;
import app.files.AccessFileSystemView;
import app.files.AppUiHelper;
import app.files.PasswordHasher;
import app.files.SelfSignedKeyPair;
import app.files.StoragePaths;
import app.files.UserManagerImpl;
import app.files2.AppUtils;
import app.files2.FileUtils;
import app.files2.LocalNetwork;
import app.files2.NotificationHelper;
import app.files2.Reflection;
import app.files2.StorageFile;
import app.files2.StorageUtils;
import app.files2.StreamUtils;
import app.model.LibraryType;
import app.model.PreferenceKey;

import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FileSystemView;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.listener.nio.NioListener;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class FtpServerManager {

  /**
   * A system property that, when set, is the address the server listens on instead of the
   * device's network address (e.g. 127.0.0.1 to serve this machine only).
   */
  public static final String ADDRESS_PROPERTY = "ftpserver.address";

  /**
   * Created lazily by getInstance and shared from then on.
   */
  private static FtpServerManager instance;
  private String address;

  private final Context context;

  private final AppDatabase database;
  private int port;

  private StorageFile keyStoreFile;

  private StorageFile userFile;
  /**
   * Nothing in this class changes it, so an SSL listener always expects TLS from the first byte
   * instead of after an explicit upgrade.
   */
  private boolean implicitSsl = true;

  /**
   * Derived from the device's Android ID in the constructor. The keystore password below is the
   * same string, and the two together unlock the generated keystore and its key entry.
   */
  private final String keyPassword;

  private final String keystorePassword;
  /**
   * Kept so that forceStop can reach the listener's socket acceptor.
   */
  private Listener server;
  private boolean anonymousLogin;

  /**
   * Becomes true only at the end of a setup call that completed.
   */
  private boolean initialized;

  private String sslProtocol;

  private String clientAuthentication;

  private UserManager userManager;

  private FtpServer ftpServer;

  private PropertiesUserManagerFactory userManagerFactory;
  private NotificationHelper notificationHelper;
  private boolean sslEnabled;

  private FtpServerManager(Context context) {
    this.context = context;
    this.database = AppDatabase.getInstance();
    this.keyPassword = AppUtils.getAndroidId(context);
    this.keystorePassword = this.keyPassword;
  }

  /**
   * Uses notification id -2 and is ongoing, so the user cannot swipe it away. Its text is the
   * server URL, and tapping it opens the FTP server view.
   */
  private void showNotification() {
    Intent viewIntent = AppUiHelper.createViewIntent(this.context, LibraryType.FTP_SERVER, null);
    PendingIntent activityPendingIntent = AppUtils.getActivityPendingIntent(this.context, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    this.notificationHelper = new NotificationHelper(this.context, -2);
    this.notificationHelper.getBuilder().setOngoing(true).setSmallIcon(R.drawable.ic_notif_ftp_server).setContentTitle(this.context.getString(R.string.ftp_server_started)).setContentText(getUrl()).setContentIntent(activityPendingIntent);
    this.notificationHelper.postNotification();
  }

  private void cancelNotification() {
    NotificationHelper notificationHelper = this.notificationHelper;
    if (notificationHelper != null) {
      notificationHelper.cancel();
    }
  }

  /**
   * Each call generates a new self-signed key pair. The alias "key0" must match the alias
   * initialize gives the SSL configuration.
   */
  private void addKeyEntry(KeyStore keyStore) throws KeyStoreException, CertificateException {
    SelfSignedKeyPair selfSignedKeyPair = new SelfSignedKeyPair();
    keyStore.setEntry("key0", new KeyStore.PrivateKeyEntry(selfSignedKeyPair.getPrivateKey(), new Certificate[]{selfSignedKeyPair.getCertificate()}), new KeyStore.PasswordProtection(this.keyPassword.toCharArray()));
  }

  private void initialize() {
    // A value set in the system property wins over the detected local address. The address is
    // re-read on every start, so a changed network is picked up.
    setAddress(System.getProperty(ADDRESS_PROPERTY, LocalNetwork.getLocalAddress()));
    FtpServerFactory ftpServerBuilder = new FtpServerFactory();
    ftpServerBuilder.setUserManager(this.userManager);
    ConnectionConfigFactory connectionConfigFactory = new ConnectionConfigFactory();
    connectionConfigFactory.setAnonymousLoginEnabled(this.anonymousLogin);
    ftpServerBuilder.setConnectionConfig(connectionConfigFactory.createConnectionConfig());
    // The file system factory runs for each login. It gives the user write permission if they lack
    // it, then wraps the native view in AccessFileSystemView.
    ftpServerBuilder.setFileSystem(new NativeFileSystemFactory() {
      // Grants write permission to every user that lacks it.
      @Override
      public FileSystemView createFileSystemView(User user) throws FtpException {
        // Works on a copy of the authorities and stops scanning at the first WritePermission
        // found.
        List arrayList = new ArrayList(user.getAuthorities());
        Iterator it = arrayList.iterator();
        boolean hasWritePermission = false;
        while (true) {
          if (!it.hasNext()) {
            break;
          }
          if (((Authority) it.next()) instanceof WritePermission) {
            hasWritePermission = true;
            break;
          }
        }
        // The cast assumes the user manager hands out BaseUser objects, as addUser creates them.
        if (!hasWritePermission) {
          arrayList.add(new WritePermission());
          ((BaseUser) user).setAuthorities(arrayList);
        }
        return new AccessFileSystemView(super.createFileSystemView(user));
      }
    });
    ListenerFactory nioListenerBuilder = new ListenerFactory();
    nioListenerBuilder.setServerAddress(this.address);
    nioListenerBuilder.setPort(this.port);
    if (this.sslEnabled) {
      // The keystore is generated only when its file is missing, so later starts reuse the same
      // key and certificate.
      if (!this.keyStoreFile.exists()) {
        FileOutputStream fileOutputStream = null;
        try {
          KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
          char[] charArray = this.keystorePassword.toCharArray();
          // Loading from a null stream creates an empty keystore, which the new key entry is then
          // added to.
          keyStore.load(null, charArray);
          addKeyEntry(keyStore);
          fileOutputStream = new FileOutputStream(this.keyStoreFile);
          keyStore.store(fileOutputStream, charArray);
        } catch (Exception e) {
          // Any failure here aborts initialize, and therefore start, with a ChooserException.
          throw new ChooserException("Unable to create file: " + this.keyStoreFile, e);
        } finally {
          StreamUtils.closeQuietly(fileOutputStream);
        }
      }
      SslConfigurationFactory sslConfigBuilder = new SslConfigurationFactory();
      sslConfigBuilder.setKeystoreFile(this.keyStoreFile);
      sslConfigBuilder.setKeystorePassword(this.keystorePassword);
      sslConfigBuilder.setKeystoreAlgorithm("X509");
      sslConfigBuilder.setKeyAlias("key0");
      sslConfigBuilder.setKeyPassword(this.keyPassword);
      // A null protocol or client-authentication setting leaves the library default in place.
      if (this.sslProtocol != null) {
        sslConfigBuilder.setSslProtocol(this.sslProtocol);
      }
      if (this.clientAuthentication != null) {
        sslConfigBuilder.setClientAuthentication(this.clientAuthentication);
      }
      nioListenerBuilder.setSslConfiguration(sslConfigBuilder.createSslConfiguration());
      nioListenerBuilder.setImplicitSsl(this.implicitSsl);
    }
    this.server = nioListenerBuilder.createListener();
    // The listener is registered under the name "default"; it is the server's only listener.
    ftpServerBuilder.addListener("default", this.server);
    this.ftpServer = ftpServerBuilder.createServer();
  }

  /**
   * Keeps the context from the first call; later calls get the same instance whatever context they
   * pass.
   */
  public static FtpServerManager getInstance(Context context) {
    if (instance == null) {
      instance = new FtpServerManager(context);
    }
    return instance;
  }

  /**
   * Every user created here gets write permission. A save failure is swallowed by saveUser, so the
   * caller gets no sign of it.
   */
  public void addUser(String name, String password, String homeDirectory) {
    BaseUser baseUser = new BaseUser();
    baseUser.setName(name);
    baseUser.setPassword(password);
    baseUser.setHomeDirectory(homeDirectory);
    List arrayList = new ArrayList();
    arrayList.add(new WritePermission());
    baseUser.setAuthorities(arrayList);
    saveUser(baseUser);
  }

  public String buildUrl(String host) {
    if (host == null) {
      host = "<PUBLIC_IP>";
    }
    return "ftp://" + host + ":" + getPort();
  }

  /**
   * Returns the user with the password as plain text, decrypted through the PasswordHasher. A
   * blank password is left as stored, and a lookup failure gives null.
   */
  public BaseUser getUser(String name) {
    try {
      BaseUser baseUser = (BaseUser) this.userManager.getUserByName(name);
      if (baseUser != null && !AppUtils.isBlank(baseUser.getPassword())) {
        baseUser.setPassword(((PasswordHasher) this.userManagerFactory.getPasswordEncryptor()).decrypt(baseUser.getPassword()));
      }
      return baseUser;
    } catch (FtpException unused) {
      return null;
    }
  }

  public boolean isAnonymousUser(String name) {
    return getAnonymousName().equals(name);
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public void setAnonymousLogin(boolean enabled) {
    this.anonymousLogin = enabled;
  }

  /**
   * -1 asks for a random port from randomInRange(1025, 65535). This is what happens when no port
   * preference is saved, since setup reads it with default -1.
   */
  public void setPort(int num) {
    if (num == -1) {
      num = AppUtils.randomInRange(1025, 65535);
    }
    this.port = num;
  }

  public void setSslEnabled(boolean enabled) {
    this.sslEnabled = enabled;
  }

  /**
   * Does nothing if already running. initialize rebuilds the server on each start, so changed
   * settings take effect.
   */
  public synchronized void start() throws FtpException {
    if (isRunning()) {
      return;
    }
    initialize();
    this.ftpServer.start();
    // Posted only after ftpServer.start returns; if start throws, no notification appears.
    showNotification();
  }

  public synchronized void stop() {
    if (!isRunning()) {
      return;
    }
    FtpServer ftpServer = this.ftpServer;
    if (ftpServer != null) {
      ftpServer.stop();
    }
    cancelNotification();
    // Dropping both references makes isRunning false and forces the next start to build a new
    // server.
    this.server = null;
    this.ftpServer = null;
  }

  /**
   * Unlike stop, this does not wait for the server to stop.
   */
  public synchronized void forceStop() {
    if (!isRunning()) {
      return;
    }
    Listener nioListener = this.server;
    if (nioListener != null) {
      // Destroys the listener's socket acceptor directly instead of waiting for a regular stop.
      try {
        // Reads the private "acceptor" field of NioListener by reflection and calls destroy on it;
        // any reflection or destroy error is ignored.
        Reflection.invokeMethod(NioSocketAcceptor.class, (NioSocketAcceptor) Reflection.readField(NioListener.class, nioListener, "acceptor"), "destroy");
      } catch (Exception unused) {
      }
    }
    cancelNotification();
    this.server = null;
    this.ftpServer = null;
  }

  public void saveUser(BaseUser baseUser) {
    try {
      this.userManager.save(baseUser);
    } catch (FtpException unused) {
    }
  }

  public boolean userExists(String name) {
    try {
      return this.userManager.doesExist(name);
    } catch (FtpException unused) {
      return false;
    }
  }

  public String[] listUsers() {
    try {
      return this.userManager.getAllUserNames();
    } catch (FtpException unused) {
      return new String[0];
    }
  }

  /**
   * Returns the absolute path of the selected storage; setup uses it as the anonymous user's home
   * directory.
   */
  public String getKeyStorePath() {
    return StorageUtils.getSelectedStorage().getAbsolutePath();
  }

  /**
   * Text form of the same bounds that isValidPort checks.
   */
  public String getPortRange() {
    return "[1025-65535]";
  }

  public String getAnonymousName() {
    return "anonymous";
  }

  public StorageFile getKeyStoreFile() {
    return this.keyStoreFile;
  }

  public String getUrl() {
    return buildUrl(getAddress());
  }

  public int getPort() {
    return this.port;
  }

  public String getAddress() {
    return this.address;
  }

  public StorageFile getUserFile() {
    return this.userFile;
  }

  public boolean isInitialized() {
    return this.initialized;
  }

  /**
   * Both a missing server and one that has stopped count as not running.
   */
  public boolean isRunning() {
    FtpServer ftpServer = this.ftpServer;
    return (ftpServer == null || ftpServer.isStopped()) ? false : true;
  }

  public boolean isValidPort(int num) {
    return num >= 1025 && num <= 65535;
  }

  public void deleteUser(String name) {
    try {
      this.userManager.delete(name);
    } catch (FtpException unused) {
    }
  }

  public void setup() {
    // Skipped while running, so the users file and user manager are never swapped under a live
    // server.
    if (isRunning()) {
      return;
    }
    StorageFile configDir = StoragePaths.ensureConfigDir();
    this.userFile = new StorageFile(configDir, "ftp-server-users.properties");
    this.keyStoreFile = new StorageFile(configDir, "ftp-server-keystore.jks");
    // Fails fast with a ChooserException when the users file is missing and cannot be created.
    if (!this.userFile.exists() && !FileUtils.createFile(this.userFile)) {
      throw new ChooserException("Unable to create file: " + this.userFile);
    }
    this.userManagerFactory = new PropertiesUserManagerFactory();
    this.userManagerFactory.setFile(this.userFile);
    this.userManagerFactory.setPasswordEncryptor(new PasswordHasher());
    // The user manager reads and writes the same properties file, with the same password encryptor
    // the factory was given.
    this.userManager = new UserManagerImpl(this.userManagerFactory.getPasswordEncryptor(), this.userManagerFactory.getFile(), "admin");
    // Saved again on every setup with a null password and the selected storage as home, so the
    // anonymous account always exists. Whether anonymous logins are accepted depends on the
    // separate anonymousLogin flag.
    addUser(getAnonymousName(), null, getKeyStorePath());
    // Default preferences are: anonymous login on, SSL off, and port -1, which setPort turns into
    // a random port.
    boolean anonymous = this.database.getConfig(PreferenceKey.FTP_SERVER_ANONYMOUS.value).getBoolean(true);
    boolean ssl = this.database.getConfig(PreferenceKey.FTP_SERVER_SSL.value).getBoolean(false);
    int configuredPort = this.database.getConfig(PreferenceKey.FTP_SERVER_PORT.value).getInt(-1);
    setAnonymousLogin(anonymous);
    setSslEnabled(ssl);
    setPort(configuredPort);
    this.initialized = true;
  }
}
