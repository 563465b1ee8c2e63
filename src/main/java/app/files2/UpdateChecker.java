/*
 * Fetches a version record through AppInfoRequester and, when that record names a newer version
 * code than the installed one, tells an UpdateListener. startCheck triggers the fetch, the
 * requester's Checker hands the response to handleResponse, and the time a notice was last shown
 * is kept in the store exposed by getPrefs.
 */
package app.files2;

import android.content.ContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;

// Helper that checks whether there is a new version available.
public class UpdateChecker {

  private final ContextWrapper context;
  private final UpdateListener listener;
  private final AppInfoRequester fetcher;

  public UpdateChecker(ContextWrapper context, String infoUrl, UpdateListener listener) {
    this.context = context;
    this.listener = listener;
    fetcher = new AppInfoRequester(context, "get-version", infoUrl, new AppInfoRequester.Checker() {
      @Override public boolean check(String info) {
        return handleResponse(info);
      }
    });
  }

  /**
   * The response must be Base64 text holding JSON with version-code and version-name;
   * notice-frequency defaults to 1, package-name falls back to this app's package when blank, and
   * user-message may stay null.
   */
  private boolean handleResponse(String info) {
    if (AppUtils.isBlank(info)) {
      return false;
    }

    String data;
    try {
      data = AppUtils.decodeBase64ToString(info);
    } catch (Exception e) {
      // Malformed version response.
      return false;
    }

    try {
      JSONObject jo = new JSONObject(data);
      int newVersionCode = jo.getInt("version-code");
      String newVersionName = jo.getString("version-name");
      int minSkipDays = 1;
      try {
        minSkipDays = jo.getInt("notice-frequency");
      } catch (JSONException ignored) {}
      String packageName = null;
      try {
        packageName = jo.getString("package-name");
      } catch (JSONException ignored) {}
      String message = null;
      try {
        message = jo.getString("user-message");
      } catch (JSONException ignored) {}
      int versionCode = AppUtils.getVersionCode(context);
      if (newVersionCode > versionCode) {
        if (AppUtils.isBlank(packageName)) {
          packageName = context.getPackageName();
        }
        // A positive notice-frequency always fires onNotice, then allows onUpdateAvailable only if
        // the stored time is unset or at least that many days old; with 3 and a notice 1 day ago,
        // only onNotice fires. Zero or less skips both steps and forces the update.
        if (minSkipDays > 0) {
          listener.onNotice(newVersionName, packageName);
          long lastup = getPrefs().getPrefs().getLong("update-display-time", -1);
          if (lastup == -1 || AppUtils.daysSince(lastup) >= minSkipDays) {
            getPrefs().getPrefs().edit().putLong("update-display-time", System.currentTimeMillis()).apply();
          } else {
            return true;
          }
        }
        listener.onUpdateAvailable(newVersionName, minSkipDays <= 0, packageName, message);
      }
      // True whenever the record parsed, even when no newer version exists; an exception thrown by
      // a listener lands in the catch below and makes the result false.
      return true;
    } catch (JSONException ignored) {
      // Data has unexpected format, ignore.
    } catch (Exception e) {
      // Unexpected error checking the version response, ignore.
    }
    return false;
  }

  public void startCheck() {
    fetcher.refresh();
  }

  public HttpClient getPrefs() {
    return fetcher.getStore();
  }

  /** Listens for new version availability and notices. */
  public interface UpdateListener {
    void onUpdateAvailable(String newVersion, boolean forceUpdate, String pack, String message);
    // Called when a newer version exists and notices are enabled.
    void onNotice(String version, String pack);
  }
}
