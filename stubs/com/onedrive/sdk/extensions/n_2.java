// Stand-in for the OneDrive SDK for Android 1.x (not served), under the names the app calls it.
// File facet: present on files.
package com.onedrive.sdk.extensions;

public class n_2 {
}
