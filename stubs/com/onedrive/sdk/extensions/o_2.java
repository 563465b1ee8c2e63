// Stand-in for the OneDrive SDK for Android 1.x (not served), under the names the app calls it.
// Folder facet: present on folders.
package com.onedrive.sdk.extensions;

public class o_2 {
    public Integer childCount;
}
