// Stand-in for the OneDrive SDK for Android 1.x (not served), under the names the app calls it.
// The MSA sign-in helper: e(manual, callback) signs in and hands a client to callback.c, b() signs
// out. The stand-in signs in at once; its drive is the folder named by the system property
// "onedrive.root", or else <files dir>/onedrive.
package u2;

import android.app.Activity;

import com.onedrive.sdk.extensions.LocalDrive;
import com.onedrive.sdk.extensions.d0_2;

import java.io.File;

public class b_2 {

    private final Activity activity;
    private boolean signedIn;

    public b_2(Activity activity) {
        this.activity = activity;
    }

    public void e(boolean manual, a3.f_2 callback) {
        String dir = System.getProperty("onedrive.root");
        File root = dir != null ? new File(dir) : new File(activity.getFilesDir(), "onedrive");
        try {
            d0_2 client = new d0_2(new LocalDrive(root));
            signedIn = true;
            callback.c(client);
        } catch (RuntimeException e) {
            callback.b(new com.onedrive.sdk.core.b_2("Unable to sign in", e,
                    com.onedrive.sdk.core.e_2.AuthenticationFailure));
        }
    }

    public void b() {
        signedIn = false;
    }

    public boolean isSignedIn() {
        return signedIn;
    }
}
