/*
 * Opens and reuses one FTP or FTPS control connection, described by an FtpConnection set through
 * setConnection. connectAsync checks the current client with a NOOP. If the client is dead it
 * replaces it through openClient and the static connect, then hands the live client to an
 * ActionTask. disconnect and closeAsync log out and close the client away from the main thread.
 * setConnection must come before the first connect, because openClient passes the stored
 * connection straight to connect.
 */
package app.analyzer;

import android.content.Context;
import android.os.Looper;

import com.torvazo.fsexplorer.R;
import com.torvazo.fsexplorer.beans.FtpConnection;

import app.files2.AppUtils;
import app.files2.ToastHandler;

import app.browser.ToggleState;

import app.model.ActionTask;
import app.model.FtpEncryption;
import app.model.FtpMode;
import app.model.FtpProtocol;
import app.model.TransferException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FtpClient {

  private static final String TAG = "p2.j";

  private final Context context;
  private FtpConnection connection;
  private FTPClient client;

  private final ToastHandler toastHandler;

  public FtpClient(Context context) {
    this.context = context;
    this.toastHandler = new ToastHandler(context);
  }

  private void closeClient() {
    closeQuietly(this.client);
    this.client = null;
  }

  /**
   * Android forbids network work on the main thread. From the main looper the action therefore
   * gets its own new thread; from any other thread it runs inline and the caller waits for it.
   */
  private static void runOffMainThread(Runnable action) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      new Thread(action).start();
    } else {
      action.run();
    }
  }

  /**
   * A client counts as alive only when the server answers NOOP positively. Null or an I/O error,
   * such as a dropped socket, gives false.
   */
  public static boolean isConnected(FTPClient ftpClient) {
    if (ftpClient == null) {
      return false;
    }
    try {
      boolean noop = ftpClient.sendNoOp();
      StringBuilder sb = new StringBuilder();
      sb.append("FTP NOOP command: ");
      sb.append(noop);
      return noop;
    } catch (IOException unused) {
      return false;
    }
  }

  /**
   * Drops the "." and ".." entries. Once interruption is enabled the loop stops and returns only
   * the entries gathered so far, so a cancelled listing comes back partial instead of failing.
   */
  public static FTPFile[] listFiles(FTPClient ftpClient, String path, ToggleState interruption) throws IOException {
    List arrayList = new ArrayList();
    for (FTPFile ftpFileInfo : ftpClient.listFiles(path)) {
      if (interruption == null || !interruption.isEnabled()) {
        if (!AppUtils.containsExact(ftpFileInfo.getName(), ".", "..")) {
          arrayList.add(ftpFileInfo);
        }
      } else {
        break;
      }
    }
    return (FTPFile[]) arrayList.toArray(new FTPFile[0]);
  }

  public static FTPClient connect(Context ctx, FtpConnection connection) throws TransferException {
    FTPClient ftpsClient;
    if (connection.getProtocol() == FtpProtocol.FTP) {
      ftpsClient = new FTPClient();
    } else if (connection.getProtocol() == FtpProtocol.FTPS) {
      ftpsClient = new FTPSClient(connection.getEncryption() == FtpEncryption.IMPLICIT);
    } else {
      // This check runs before the try, so an unknown protocol escapes as
      // IllegalArgumentException, not TransferException.
      throw new IllegalArgumentException("Invalid FtpConnectionType: " + connection.getProtocol());
    }
    // Both timeouts are 10000 ms, so an unreachable host fails after about ten seconds instead of
    // hanging.
    ftpsClient.setConnectTimeout(10000);
    ftpsClient.setDefaultTimeout(10000);
    // Cleared only after every step succeeds; the finally block uses it to close the socket on
    // every failure path.
    boolean failed = true;
    try {
      ftpsClient.setAutodetectUTF8(true);
      ftpsClient.connect(connection.getHost(), connection.getPort());
      String reply = ftpsClient.getReplyString();
      StringBuilder sb = new StringBuilder();
      sb.append("connect reply: ");
      sb.append(reply);
      if (!FTPReply.isPositiveCompletion(ftpsClient.getReplyCode())) {
        throw new TransferException(ctx.getString(R.string.refused_connection_try_again));
      }
      if (connection.getMode() != FtpMode.ACTIVE) {
        if (connection.getMode() == FtpMode.PASSIVE) {
          ftpsClient.enterLocalPassiveMode();
        } else {
          // This throw is inside the try, so the generic catch below wraps it in a
          // TransferException carrying the generic failure message.
          throw new IllegalArgumentException("Invalid FtpConnectionMode: " + connection.getMode());
        }
      } else {
        ftpsClient.enterLocalActiveMode();
      }
      if (!ftpsClient.login(connection.getUser(), connection.getPassword())) {
        throw new TransferException(ctx.getString(R.string.login_failed_try_again));
      }
      // Binary type keeps file bytes unchanged; the default ASCII type may rewrite line endings.
      ftpsClient.setFileType(FTP.BINARY_FILE_TYPE);
      failed = false;
      return ftpsClient;
    } catch (TransferException e) {
      throw e;
    } catch (Exception e) {
      throw new TransferException(ctx.getString(R.string.operation_failed_try_again_later), e);
    } finally {
      if (failed) {
        closeQuietly(ftpsClient);
      }
    }
  }

  /**
   * The method's lock only covers scheduling. The runnable takes the lock again because it may run
   * on a new thread.
   */
  public synchronized void connectAsync(final ActionTask task) {
    runOffMainThread(new Runnable() {
      @Override // java.lang.Runnable
      public void run() {
        FTPClient current;
        synchronized (FtpClient.this) {
          if (!FtpClient.this.isClientConnected()) {
            FtpClient.this.closeClient();
            FtpClient ftpClient = FtpClient.this;
            ftpClient.client = ftpClient.openClient();
          }
          current = FtpClient.this.client;
        }
        // When openClient fails it has already shown a toast, so the task is told it is done
        // without being given a client.
        if (current != null) {
          task.run(current);
        } else {
          task.onDone();
        }
      }
    });
  }

  public synchronized boolean isClientConnected() {
    return isConnected(this.client);
  }

  /**
   * Returns null instead of throwing, after showing the error text as a long toast.
   */
  public synchronized FTPClient openClient() {
    try {
      return connect(this.context, this.connection);
    } catch (TransferException e) {
      this.toastHandler.showLongToast(e.getMessage());
      return null;
    }
  }

  /**
   * The field is cleared at once, so the next connectAsync opens a fresh client while the old one
   * closes in the background.
   */
  public synchronized void disconnect() {
    FTPClient ftpClient = this.client;
    if (ftpClient == null) {
      return;
    }
    closeAsync(ftpClient);
    this.client = null;
  }

  private static void closeQuietly(FTPClient ftpClient) {
    if (ftpClient == null) {
      return;
    }
    try {
      ftpClient.disconnect();
    } catch (Exception unused) {
    }
  }

  /**
   * A failed logout is ignored so that disconnect still runs and the socket is released.
   */
  public static void closeAsync(final FTPClient client) {
    if (client == null) {
      return;
    }
    runOffMainThread(new Runnable() {
      @Override // java.lang.Runnable
      public void run() {
        try {
          client.logout();
        } catch (Exception unused) {
          String str = FtpClient.TAG;
        }
        FtpClient.closeQuietly(client);
      }
    });
  }

  /**
   * Only affects clients opened afterwards; a client that is already open keeps its settings until
   * it is replaced.
   */
  public void setConnection(FtpConnection connection) {
    this.connection = connection;
  }
}
