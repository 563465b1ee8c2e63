package app.files2;

/**
 * Constants that name the app in its log output.
 */
public abstract class AppInfo {

    public static final String TAG = "FsExplorer";
}
