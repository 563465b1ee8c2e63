// Stand-in for the OneDrive SDK for Android 1.x (not served), under the names the app calls it.
// Drive: the account's drive and its quota.
package com.onedrive.sdk.extensions;

public class j_2 {
    public String id;
    public long total;
    public long used;
}
