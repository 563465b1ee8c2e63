// Stand-in for the OneDrive SDK for Android 1.x (not served), under the names the app calls it.
// ICallback: b = failure, c = success.
package a3;

public interface f_2 {
    void b(com.onedrive.sdk.core.b_2 error);

    void c(Object result);
}
