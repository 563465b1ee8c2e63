/*
 * Runs HTTP and HTTPS requests described by a RequestBuilder and caches text responses in
 * SharedPreferences. The static helpers share one path: openConnection resolves the body type,
 * opens the connection, sets headers and writes any body. A reader then collects trimmed lines,
 * streams bytes into a ByteSink, or hands the connection to a ConnectionConfigurer, and the
 * connection is disconnected afterwards. An optional ToggleState is polled between lines, parts
 * and chunks so a caller can stop a transfer. The instance side runs fetchToList on a new thread
 * and posts the result through handler, where it is checked by a ResultListener and stored under
 * RequestKey keys with timestamps.
 */
package app.files2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import app.browser.RequestBuilder;
import app.browser.RequestKey;
import app.browser.Param;
import app.browser.SizeCounter;
import app.browser.ToggleState;
import app.common.BodyType;
import app.common.ByteSink;
import app.common.ConnectionConfigurer;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpClient {

  static final String logTag = "x1.z";

  private final Context context;
  final ToastHandler handler;
  SharedPreferences prefs;

  /**
   * Callbacks for fetchAsync, run from runnables posted to handler. validate decides whether an OK
   * response is stored, onRemoved follows a removal marker, and onError follows any thrown
   * exception. A non-200 status calls none of them.
   */
  public interface ResultListener {
    boolean validate(String result);
    void onRemoved();
    void onError();
  }

  public HttpClient(Context context) {
    this.context = context;
    handler = new ToastHandler(context);
    prefs = AppUtils.getPreferences(context);
  }

  class FetchTask implements Runnable {
    final RequestKey key;
    final RequestBuilder request;
    final ResultListener listener;

    FetchTask(RequestKey key, RequestBuilder request, ResultListener listener) {
      this.key = key;
      this.request = request;
      this.listener = listener;
    }

    @Override
    public void run() {
      // Stamped before the request and with commit, so the last-read time is written synchronously
      // on this worker thread and counts the attempt even when the request fails or returns a
      // non-OK status.
      prefs.edit().putLong(key.getLastReadKey(), System.currentTimeMillis()).commit();
      try {
        List<String> list = new ArrayList<>();
        // No toggle is passed, so this read cannot be stopped early; the lines arrive trimmed,
        // with blank and '#' lines already removed.
        int responseCode = fetchToList(request, null, list);
        if (responseCode == HttpURLConnection.HTTP_OK) {
          StringBuilder builder = new StringBuilder();
          // Example: lines "a" and "b" join to "a\nb"; the trim below then strips only the outer
          // edges.
          for (int i = 0; i < list.size(); i++) {
            builder.append(list.get(i));
            if (i < list.size() - 1) {
              builder.append("\n");
            }
          }
          final String response = builder.toString().trim();
          // The removal check, validation and preference write run through handler rather than on
          // this worker thread.
          handler.post(new Runnable() {
            @Override
            public void run() {
              if (isRemoveMarker(response)) {
                clearEntry(key);
                if (listener != null) {
                  listener.onRemoved();
                }
                return;
              }
              // With no listener, every response that saveResponse accepts is stored.
              if (listener == null || listener.validate(response)) {
                saveResponse(key, response);
              }
            }
          });
        }
      } catch (Exception e) {
        new StringBuilder().append("request error: ").append(key);
        // Any exception, including one from fetchToList, reaches the listener only as onError.
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (listener != null) {
              listener.onError();
            }
          }
        });
      }
    }
  }

  /**
   * A trimmed response equal to this marker means the cached entry is dropped instead of stored.
   */
  final boolean isRemoveMarker(String param) {
    return "_REM".equals(param);
  }

  /**
   * Must run before writeBody, because method and headers can only be set before the output stream
   * is opened. contentLength is ignored for EMPTY requests.
   */
  private static void configureRequest(HttpURLConnection connection, RequestBuilder request, long contentLength)
      throws IOException {
    connection.setRequestProperty("Content-Language", "en-US");
    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.116 Safari/537.36");
    switch (request.getBodyType()) {
      case ENCODED:
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("Content-Length", Long.toString(contentLength));
        break;
      case MULTIPART:
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
        connection.setRequestProperty("Content-Length", Long.toString(contentLength));
        break;
      case EMPTY:
        connection.setRequestMethod("GET");
        break;
      default:
        throw new IllegalArgumentException("Unk. request type: " + request.getBodyType());
    }
    connection.setDoInput(true);
    // Output is enabled only for body types, since HttpURLConnection refuses getOutputStream while
    // doOutput is false.
    connection.setDoOutput(request.getBodyType() == BodyType.ENCODED || request.getBodyType() == BodyType.MULTIPART);

    for (Param file : request.getFiles()) {
      new StringBuilder().append("file param: ").append(file);
    }
    request.getResponse();
  }

  final void saveResponse(RequestKey key, String result) {
    // Blank and marker responses are rejected here as well, so callers without a listener cannot
    // cache them.
    if (AppUtils.isBlank(result) || isRemoveMarker(result)) {
      new StringBuilder().append("Invalid response to save: ").append(result);
      return;
    }
    // Value and last-updated time are written in one edit, so getCheckedAt moves only when content
    // is actually saved.
    prefs.edit().putString(key.getKey(), result)
        .putLong(key.getLastUpdatedKey(), System.currentTimeMillis())
        .apply();
  }

  /**
   * Returns -1 when no fetch has been started for the key.
   */
  public long getLoadedAt(RequestKey key) {
    return prefs.getLong(key.getLastReadKey(), -1);
  }

  /**
   * Returns -1 when no response has been saved for the key.
   */
  public long getCheckedAt(RequestKey key) {
    return prefs.getLong(key.getLastUpdatedKey(), -1);
  }

  /**
   * Returns true when the entry is due for a refresh. Example: if daysSince reports 3 for the last
   * update and updateMin is 2, it returns true. With no update stored, a never-loaded key returns
   * true; otherwise the last-read time is compared with reloadMin.
   */
  public boolean isCacheValid(RequestKey key, int updateMin, int reloadMin) {
    long loadedAt = getLoadedAt(key);
    long checkedAt = getCheckedAt(key);
    if (checkedAt != -1) { // "-1" means nothing updated yet.
      return AppUtils.daysSince(checkedAt) >= updateMin;
    }
    return loadedAt == -1 || AppUtils.daysSince(loadedAt) >= reloadMin;
  }

  /**
   * Keeps the last-read time, so afterwards isCacheValid falls back to comparing it with
   * reloadMin.
   */
  public void clearEntry(RequestKey key) {
    prefs.edit().remove(key.getKey()).remove(key.getLastUpdatedKey()).apply();
  }

  /**
   * Writes the body parts in order; only String, StorageFile and byte[] parts are written and any
   * other type is passed over. A null or empty part list opens no stream.
   */
  private static void writeBody(HttpURLConnection connection, ToggleState toggle, Object... staff)
      throws IOException {
    if (staff == null || staff.length == 0) {
      return;
    }
    DataOutputStream out = null;
    try {
      out = new DataOutputStream(connection.getOutputStream());
        // Write to stream:
      for (Object source: staff) {
        // Once toggle reports enabled, the remaining parts are skipped, but the parts already
        // written are still flushed.
        if (toggle != null && toggle.isEnabled()) break;
        if (source instanceof String) {
          out.writeBytes((String) source);
        } else if (source instanceof StorageFile) {
          out.write(FileUtils.readBytes((StorageFile)source, 2048, toggle));
        } else if (source instanceof byte[]) {
          out.write((byte[])source);
        }
      }
      out.flush();
    } finally {
      // The stream is closed even when a write throws, and the exception still propagates.
      StreamUtils.closeQuietly(out);
    }
  }

  /**
   * Plain http opens directly. https installs a fresh SSLContext as the process-wide default
   * socket factory for HttpsURLConnection on every call, which also affects connections opened
   * elsewhere. Any other protocol throws.
   */
  private static HttpURLConnection createConnection(URL url)
      throws IOException, KeyManagementException, NoSuchAlgorithmException {
    if (url.getProtocol().equalsIgnoreCase("http")) {
      return (HttpURLConnection) url.openConnection();
    } else if (url.getProtocol().equalsIgnoreCase("https")) {
      SSLContext sslContext = null;
      // Before Lollipop the generic "SSL" context is tried first. If it is unavailable, or on
      // newer releases, TLSv1.2 is requested, and its absence surfaces as
      // NoSuchAlgorithmException.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        try {
          sslContext = SSLContext.getInstance("SSL");
        } catch (NoSuchAlgorithmException e) {
          sslContext = null;
        }
      }
      if (sslContext == null) {
        sslContext = SSLContext.getInstance("TLSv1.2");
      }
      // Default trust managers, so server certificates are still verified.
      sslContext.init(null, null, new SecureRandom());
      HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
      return (HttpsURLConnection) url.openConnection();
    } else {
      throw new IllegalArgumentException("No http connection: " + url);
    }
  }

  private static HttpURLConnection openConnection(RequestBuilder request, ToggleState toggle)
      throws IOException, KeyManagementException, NoSuchAlgorithmException {
    String encodedParams;
    List<Object> multipartBody;

    // Resolved before the switch below so that NONE never reaches it.
    if (request.getBodyType() == BodyType.NONE) { // Auto-resolve body type
      request.resolveBodyType();
    }

    final HttpURLConnection connection = createConnection(new URL(request.getUrl()));

    // Each branch computes the body length first, then configures, then writes, so Content-Length
    // matches the prepared bytes.
    switch (request.getBodyType()) {
        case ENCODED:
          encodedParams = request.getEncodedParams();
          if (encodedParams == null) {
            throw new IllegalArgumentException("Malformed params: " + request);
          }
          // Counts bytes in the platform default charset, which is what getBytes() uses.
          configureRequest(connection, request, encodedParams.getBytes().length);
          writeBody(connection, toggle, encodedParams);
          break;
        case MULTIPART:
          SizeCounter sizeCounter = new SizeCounter();
          // getMultipartBody fills sizeCounter while building the parts, so its total is read only
          // after this call.
          multipartBody = request.getMultipartBody(sizeCounter);
          if (multipartBody == null) {
            throw new IllegalArgumentException("Malformed params: " + request);
          }
          configureRequest(connection, request, sizeCounter.getTotal());
          writeBody(connection, toggle, multipartBody.toArray());
          break;
        case EMPTY: {
          // A GET has nowhere to put params, so a request that still has them is refused rather
          // than sent without them.
          if (request.hasParams()) {
            throw new IllegalStateException("Lost params: " + request);
          }
          configureRequest(connection, request, -1);
          break;
        }
        default:
          throw new IllegalArgumentException("Unk. request type: " + request.getBodyType());
      }

    return connection;
  }

  public static int fetchUrlToList(String url, ToggleState toggle, List<String> list)
      throws IOException, KeyManagementException, NoSuchAlgorithmException {
    return fetchToList(RequestBuilder.create(url), toggle, list);
  }

  /**
   * The connection is disconnected in every case, either after readLines has consumed the body or
   * when an exception is thrown.
   */
  public static int fetchToList(RequestBuilder request, ToggleState toggle, List<String> list)
      throws IOException, KeyManagementException, NoSuchAlgorithmException {
    HttpURLConnection connection = null;
    try {
      connection = openConnection(request, toggle);
      return readLines(connection, toggle, list);
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  /**
   * Reads the body only for status 200 and a non-null list; otherwise only the code is returned.
   * Example: body lines "  a ", "", "# c", "b" add "a" and "b". If toggle turns enabled mid-body,
   * the lines read so far are kept.
   */
  private static int readLines(HttpURLConnection connection, ToggleState toggle, List<String> list)
      throws IOException {
    int responseCode = connection.getResponseCode();
    BufferedReader reader = null;
    String line;
    boolean stopped = false;
    if (responseCode == 200 && list != null) {
      try {
        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        while ((line = reader.readLine()) != null) {
          stopped = toggle != null && toggle.isEnabled();
          if (stopped) {
            break;
          }
          line = line.trim();
          if (!line.equals("") && !line.startsWith("#")) {
            list.add(line);
          }
        }
      } finally {
        StreamUtils.closeQuietly(reader);
      }
    }
    new StringBuilder().append("http response code is ").append(responseCode).append(" - stopped is ").append(stopped);
    return responseCode;
  }

  public static int fetchStatus(RequestBuilder request, ToggleState toggle)
      throws IOException, KeyManagementException, NoSuchAlgorithmException {
    // A null list makes readLines skip the body, so only the status is obtained.
    return fetchToList(request, toggle, null);
  }

  public static void executeUrl(String url, ToggleState toggle, ConnectionConfigurer configurer)
      throws IOException, KeyManagementException, NoSuchAlgorithmException {
    executeWith(RequestBuilder.create(url), toggle, configurer);
  }

  /**
   * configurer receives the connection after setup and after any body has been written. It must
   * finish its work before returning, because the connection is disconnected right afterwards.
   */
  public static void executeWith(RequestBuilder request, ToggleState toggle, ConnectionConfigurer configurer)
      throws IOException, KeyManagementException, NoSuchAlgorithmException {
    HttpURLConnection connection = null;
    try {
      connection = openConnection(request, toggle);
      configurer.configure(connection);
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  public static void fetchToSink(RequestBuilder request, ToggleState toggle, ByteSink sink)
      throws IOException, KeyManagementException, NoSuchAlgorithmException {
    HttpURLConnection connection = null;
    try {
      connection = openConnection(request, toggle);
      streamTo(connection, toggle, sink);
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  /**
   * Copies an OK body into sink in chunks of sink.size() bytes, but only after sink.reserve
   * accepts the length from AppUtils.getContentLength. For non-OK codes the body is skipped and
   * the code is passed to setBufferSize.
   */
  private static void streamTo(HttpURLConnection connection, ToggleState toggle, ByteSink sink) throws IOException {
    InputStream input = null;
    final int responseCode = connection.getResponseCode();
    boolean stopped = false;
    if (responseCode == HttpURLConnection.HTTP_OK) {
      boolean error = true;
      try {
        input = connection.getInputStream();
        // Checked before reserve, so a stop here returns with error still true and setAsync
        // receives false.
        stopped = toggle != null && toggle.isEnabled();
        if (stopped) {
          return;
        }
        if (sink.reserve(AppUtils.getContentLength(connection))) {
          final byte[] buf = new byte[sink.size()];
          int n;
          while ((n = input.read(buf)) != -1) {
            stopped = toggle != null && toggle.isEnabled();
            if (stopped) {
              break;
            }
            sink.write(buf, 0, n);
          }
          // Also reached after a mid-body stop, where stopped keeps setAsync false. If reserve
          // refuses, error stays true.
          error = false;
        }
      } finally {
        // true only when the whole body was passed to the sink
        sink.setAsync(!error && !stopped);
        StreamUtils.closeQuietly(input);
      }
    } else {
      sink.setBufferSize(responseCode);
    }
    new StringBuilder().append("http response code is ").append(responseCode);
  }

  /**
   * Each call starts its own thread, with no pooling, and results arrive only through the
   * listener. The key is checked here so that no thread starts for a request whose result could
   * not be stored.
   */
  public void fetchAsync(RequestBuilder request, RequestKey key, ResultListener listener) {
    if (key == null) {
      throw new IllegalArgumentException("No response key: " + request);
    }
    new Thread(new FetchTask(key, request, listener)).start();
  }

  public String getCachedString(RequestKey key) {
    // Returns null when nothing has been saved for the key or after clearEntry.
    return prefs.getString(key.getKey(), null);
  }

  public SharedPreferences getPrefs() {
    return prefs;
  }
}
