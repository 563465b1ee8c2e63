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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FtpClient {

  private static final String TAG = "p2.j";

  private final Context context;
  private FtpConnection connection;
  private x5.c_2 client;

  private final ToastHandler toastHandler;

  public FtpClient(Context context) {
    this.context = context;
    this.toastHandler = new ToastHandler(context);
  }

  private void closeClient() {
    closeQuietly(this.client);
    this.client = null;
  }

  private static void runOffMainThread(Runnable action) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      new Thread(action).start();
    } else {
      action.run();
    }
  }

  public static boolean isConnected(x5.c_2 ftpClient) {
    if (ftpClient == null) {
      return false;
    }
    try {
      boolean noop = ftpClient.S0();
      StringBuilder sb = new StringBuilder();
      sb.append("FTP NOOP command: ");
      sb.append(noop);
      return noop;
    } catch (IOException unused) {
      return false;
    }
  }

  public static x5.g_2[] listFiles(x5.c_2 ftpClient, String path, ToggleState interruption) throws IOException {
    List arrayList = new ArrayList();
    for (x5.g_2 ftpFileInfo : ftpClient.I0(path)) {
      if (interruption == null || !interruption.isEnabled()) {
        if (!AppUtils.containsExact(ftpFileInfo.a(), ".", "..")) {
          arrayList.add(ftpFileInfo);
        }
      } else {
        break;
      }
    }
    return (x5.g_2[]) arrayList.toArray(new x5.g_2[0]);
  }

  public static x5.c_2 connect(Context ctx, FtpConnection connection) throws TransferException {
    x5.c_2 ftpsClient;
    if (connection.getProtocol() == FtpProtocol.FTP) {
      ftpsClient = new x5.c_2();
    } else if (connection.getProtocol() == FtpProtocol.FTPS) {
      ftpsClient = new x5.n_2(connection.getEncryption() == FtpEncryption.IMPLICIT);
    } else {
      throw new IllegalArgumentException("Invalid FtpConnectionType: " + connection.getProtocol());
    }
    ftpsClient.o(10000);
    ftpsClient.q(10000);
    boolean failed = true;
    try {
      ftpsClient.T0(true);
      ftpsClient.f(connection.getHost(), connection.getPort());
      String reply = ftpsClient.L();
      StringBuilder sb = new StringBuilder();
      sb.append("connect reply: ");
      sb.append(reply);
      if (!x5.m_2.a(ftpsClient.K())) {
        throw new TransferException(ctx.getString(R.string.refused_connection_try_again));
      }
      if (connection.getMode() != FtpMode.ACTIVE) {
        if (connection.getMode() == FtpMode.PASSIVE) {
          ftpsClient.r0();
        } else {
          throw new IllegalArgumentException("Invalid FtpConnectionMode: " + connection.getMode());
        }
      } else {
        ftpsClient.q0();
      }
      if (!ftpsClient.J0(connection.getUser(), connection.getPassword())) {
        throw new TransferException(ctx.getString(R.string.login_failed_try_again));
      }
      ftpsClient.U0(2);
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

  public synchronized void connectAsync(final ActionTask task) {
    runOffMainThread(new Runnable() {
      @Override // java.lang.Runnable
      public void run() {
        if (!FtpClient.this.isClientConnected()) {
          FtpClient.this.closeClient();
          FtpClient ftpClient = FtpClient.this;
          ftpClient.client = ftpClient.openClient();
        }
        if (FtpClient.this.client != null) {
          task.run(FtpClient.this.client);
        } else {
          task.onDone();
        }
      }
    });
  }

  public synchronized boolean isClientConnected() {
    return isConnected(this.client);
  }

  public synchronized x5.c_2 openClient() {
    try {
      return connect(this.context, this.connection);
    } catch (TransferException e) {
      this.toastHandler.showLongToast(e.getMessage());
      return null;
    }
  }

  public synchronized void disconnect() {
    x5.c_2 ftpClient = this.client;
    if (ftpClient == null) {
      return;
    }
    closeAsync(ftpClient);
    this.client = null;
  }

  private static void closeQuietly(x5.c_2 ftpClient) {
    if (ftpClient == null) {
      return;
    }
    try {
      ftpClient.g();
    } catch (Exception unused) {
    }
  }

  public static void closeAsync(final x5.c_2 client) {
    if (client == null) {
      return;
    }
    runOffMainThread(new Runnable() {
      @Override // java.lang.Runnable
      public void run() {
        try {
          client.K0();
        } catch (Exception unused) {
          String str = FtpClient.TAG;
        }
        FtpClient.closeQuietly(client);
      }
    });
  }

  public void setConnection(FtpConnection connection) {
    this.connection = connection;
  }
}
