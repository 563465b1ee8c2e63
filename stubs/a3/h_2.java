// Stand-in for the OneDrive SDK for Android 1.x (not served), under the names the app calls it.
// IProgressCallback: a(current, max) reports the bytes sent so far.
package a3;

public interface h_2 extends f_2 {
    void a(long current, long max);
}
