// Stand-in for the OneDrive SDK for Android 1.x (not served), under the names the app calls it.
// The sign-in timed out.
package u2;

public class c_2 extends com.onedrive.sdk.core.b_2 {
    public c_2(String message) {
        super(message, null, com.onedrive.sdk.core.e_2.Timeout);
    }
}
