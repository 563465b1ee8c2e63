/*
 * Holds a static enabled flag set by setEnabled and forwards logWtf calls to Android's Log.wtf,
 * with the two-argument form passing a null throwable.
 */
package app.files2;

import android.util.Log;

public abstract class LogUtil {
    static public boolean enabled;
    
    public static void setEnabled (boolean enabled) {
        LogUtil.enabled = enabled;
    }

    
    public static void logWtf(String tag, String msg) {
        logWtf(tag, msg, null);
    }
    
    public static void logWtf(String tag, String msg, Throwable e) {
        Log.wtf(tag, msg, e);
    }
}
