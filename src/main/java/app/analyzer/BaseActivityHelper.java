/*
 * Gives helper classes a shared base. From the host it takes the activity, the shared database and
 * preferences instances, and a toast handler bound to that activity.
 */
package app.analyzer;

import android.app.Activity;

import app.database.AppDatabase;

import app.files.AppPrefs;

import app.files2.ToastHandler;

public abstract class BaseActivityHelper {
  protected final Activity activity;
  protected final ToastHandler connectionHelper;
  protected final AppPrefs environment;
  protected final ActivityHost host;
  protected final AppDatabase settings;

  /**
   * Every field is set here, so host.getActivity() must already return an activity when a helper
   * is built.
   */
  public BaseActivityHelper(ActivityHost host) {
    this.host = host;
    this.activity = host.getActivity();
    this.settings = AppDatabase.getInstance();
    this.environment = AppPrefs.getInstance();
    this.connectionHelper = new ToastHandler(this.activity);
  }
}
