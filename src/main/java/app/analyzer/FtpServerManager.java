package app.analyzer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.torvazo.fsexplorer.R;

import app.common.ChooserException;
import app.database.AppDatabase;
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

import h6.u_2;
import h6.v_2;

import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.ftpserver.listener.nio.NioListener;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class FtpServerManager {

  private static FtpServerManager instance;
  private String address;

  private final Context context;

  private final AppDatabase database;
  private int port;

  private StorageFile keyStoreFile;

  private StorageFile userFile;
  private boolean allowNewUsers = true;

  private final String keyPassword;

  private final String keystorePassword;
  private m6.a_2 server;
  private boolean anonymousLogin;

  private boolean initialized;

  private String certificateAlias;

  private String certificateIssuer;

  private v_2 userManager;

  private b6.i_2 ftpServer;

  private r6.d_2 userManagerFactory;
  private NotificationHelper notificationHelper;
  private boolean sslEnabled;

  private FtpServerManager(Context context) {
    this.context = context;
    this.database = AppDatabase.getInstance();
    this.keyPassword = AppUtils.getAndroidId(context);
    this.keystorePassword = this.keyPassword;
  }

  private void showNotification() {
    Intent viewIntent = AppUiHelper.createViewIntent(this.context, LibraryType.FTP_SERVER, null);
    PendingIntent activityPendingIntent = AppUtils.getActivityPendingIntent(this.context, 0, viewIntent, 134217728);
    this.notificationHelper = new NotificationHelper(this.context, -2);
    this.notificationHelper.getBuilder().p(true).t(R.drawable.ic_notif_ftp_server).k(this.context.getString(R.string.ftp_server_started)).j(getUrl()).i(activityPendingIntent);
    this.notificationHelper.postNotification();
  }

  private void cancelNotification() {
    NotificationHelper notificationHelper = this.notificationHelper;
    if (notificationHelper != null) {
      notificationHelper.cancel();
    }
  }

  private void addKeyEntry(KeyStore keyStore) throws KeyStoreException, CertificateException {
    SelfSignedKeyPair selfSignedKeyPair = new SelfSignedKeyPair();
    keyStore.setEntry("key0", new KeyStore.PrivateKeyEntry(selfSignedKeyPair.getPrivateKey(), new Certificate[]{selfSignedKeyPair.getCertificate()}), new KeyStore.PasswordProtection(this.keyPassword.toCharArray()));
  }

  private void initialize() {
    setAddress(LocalNetwork.getLocalAddress());
    b6.k_2 ftpServerBuilder = new b6.k_2();
    ftpServerBuilder.e(this.userManager);
    b6.b_2 connectionConfigFactory = new b6.b_2();
    connectionConfigFactory.b(this.anonymousLogin);
    ftpServerBuilder.c(connectionConfigFactory.a());
    ftpServerBuilder.d(new f6.a_2() {
      // Grants write permission to every user that lacks it.
      @Override
      public h6.j_2 a(u_2 user) throws h6.k_2 {
        List arrayList = new ArrayList(user.c());
        Iterator it = arrayList.iterator();
        boolean hasWritePermission = false;
        while (true) {
          if (!it.hasNext()) {
            break;
          }
          if (((h6.c_2) it.next()) instanceof s6.h_2) {
            hasWritePermission = true;
            break;
          }
        }
        if (!hasWritePermission) {
          arrayList.add(new s6.h_2());
          ((s6.b_2) user).f(arrayList);
        }
        return super.a(user);
      }
    });
    m6.b_2 nioListenerBuilder = new m6.b_2();
    nioListenerBuilder.d(this.address);
    nioListenerBuilder.c(this.port);
    if (this.sslEnabled) {
      if (!this.keyStoreFile.exists()) {
        FileOutputStream fileOutputStream = null;
        try {
          KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
          char[] charArray = this.keystorePassword.toCharArray();
          keyStore.load(null, charArray);
          addKeyEntry(keyStore);
          fileOutputStream = new FileOutputStream(this.keyStoreFile);
          keyStore.store(fileOutputStream, charArray);
        } catch (Exception e) {
          throw new ChooserException("Unable to create file: " + this.keyStoreFile, e);
        } finally {
          StreamUtils.closeQuietly(fileOutputStream);
        }
      }
      p6.c_2 sslConfigBuilder = new p6.c_2();
      sslConfigBuilder.g(this.keyStoreFile);
      sslConfigBuilder.h(this.keystorePassword);
      sslConfigBuilder.f("X509");
      sslConfigBuilder.d("key0");
      sslConfigBuilder.e(this.keyPassword);
      String str = this.certificateAlias;
      if (str != null) {
        sslConfigBuilder.i(str);
      }
      String str2 = this.certificateIssuer;
      if (str2 != null) {
        sslConfigBuilder.c(str2);
      }
      nioListenerBuilder.e(sslConfigBuilder.a());
      nioListenerBuilder.b(this.allowNewUsers);
    }
    this.server = nioListenerBuilder.a();
    ftpServerBuilder.a("default", this.server);
    this.ftpServer = ftpServerBuilder.b();
  }

  public static FtpServerManager getInstance(Context context) {
    if (instance == null) {
      instance = new FtpServerManager(context);
    }
    return instance;
  }

  public void addUser(String name, String password, String homeDirectory) {
    s6.b_2 baseUser = new s6.b_2();
    baseUser.j(name);
    baseUser.k(password);
    baseUser.h(homeDirectory);
    List arrayList = new ArrayList();
    arrayList.add(new s6.h_2());
    baseUser.f(arrayList);
    saveUser(baseUser);
  }

  public String buildUrl(String str) {
    if (str == null) {
      str = "<PUBLIC_IP>";
    }
    return "ftp://" + str + ":" + getPort();
  }

  public s6.b_2 getUser(String str) {
    try {
      s6.b_2 baseUser = (s6.b_2) this.userManager.getUserByName(str);
      if (baseUser != null && !AppUtils.isBlank(baseUser.getPassword())) {
        baseUser.k(((PasswordHasher) this.userManagerFactory.c()).decrypt(baseUser.getPassword()));
      }
      return baseUser;
    } catch (h6.k_2 unused) {
      return null;
    }
  }

  public boolean isAnonymousUser(String str) {
    return getAnonymousName().equals(str);
  }

  public void setAddress(String str) {
    this.address = str;
  }

  public void setAnonymousLogin(boolean enabled) {
    this.anonymousLogin = enabled;
  }

  public void setPort(int num) {
    if (num == -1) {
      num = AppUtils.randomInRange(1025, 65535);
    }
    this.port = num;
  }

  public void setSslEnabled(boolean enabled) {
    this.sslEnabled = enabled;
  }

  public synchronized void start() throws h6.k_2 {
    if (isRunning()) {
      return;
    }
    initialize();
    this.ftpServer.start();
    showNotification();
  }

  public synchronized void stop() {
    if (!isRunning()) {
      return;
    }
    b6.i_2 ftpServer = this.ftpServer;
    if (ftpServer != null) {
      ftpServer.stop();
    }
    cancelNotification();
    this.server = null;
    this.ftpServer = null;
  }

  public synchronized void forceStop() {
    if (!isRunning()) {
      return;
    }
    m6.a_2 nioListener = this.server;
    if (nioListener != null) {
      // Destroys the listener's socket acceptor directly instead of waiting for a regular stop.
      try {
        Reflection.invokeMethod(NioSocketAcceptor.class, (NioSocketAcceptor) Reflection.readField(NioListener.class, nioListener, "acceptor"), "destroy");
      } catch (Exception unused) {
      }
    }
    cancelNotification();
    this.server = null;
    this.ftpServer = null;
  }

  public void saveUser(s6.b_2 baseUser) {
    try {
      this.userManager.save(baseUser);
    } catch (h6.k_2 unused) {
    }
  }

  public boolean userExists(String str) {
    try {
      return this.userManager.doesExist(str);
    } catch (h6.k_2 unused) {
      return false;
    }
  }

  public String[] listUsers() {
    try {
      return this.userManager.getAllUserNames();
    } catch (h6.k_2 unused) {
      return new String[0];
    }
  }

  public String getKeyStorePath() {
    return StorageUtils.getSelectedStorage().getAbsolutePath();
  }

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

  public boolean isRunning() {
    b6.i_2 ftpServer = this.ftpServer;
    return (ftpServer == null || ftpServer.a()) ? false : true;
  }

  public boolean isValidPort(int num) {
    return num >= 1025 && num <= 65535;
  }

  public void deleteUser(String str) {
    try {
      this.userManager.delete(str);
    } catch (h6.k_2 unused) {
    }
  }

  public void setup() {
    if (isRunning()) {
      return;
    }
    StorageFile configDir = StoragePaths.ensureConfigDir();
    this.userFile = new StorageFile(configDir, "ftp-server-users.properties");
    this.keyStoreFile = new StorageFile(configDir, "ftp-server-keystore.jks");
    if (!this.userFile.exists() && !FileUtils.createFile(this.userFile)) {
      throw new ChooserException("Unable to create file: " + this.userFile);
    }
    this.userManagerFactory = new r6.d_2();
    this.userManagerFactory.d(this.userFile);
    this.userManagerFactory.e(new PasswordHasher());
    this.userManager = new UserManagerImpl(this.userManagerFactory.c(), this.userManagerFactory.b(), "admin");
    addUser(getAnonymousName(), null, getKeyStorePath());
    boolean anonymous = this.database.getConfig(PreferenceKey.FTP_SERVER_ANONYMOUS.value).getBoolean(true);
    boolean ssl = this.database.getConfig(PreferenceKey.FTP_SERVER_SSL.value).getBoolean(false);
    int configuredPort = this.database.getConfig(PreferenceKey.FTP_SERVER_PORT.value).getInt(-1);
    setAnonymousLogin(anonymous);
    setSslEnabled(ssl);
    setPort(configuredPort);
    this.initialized = true;
  }
}
