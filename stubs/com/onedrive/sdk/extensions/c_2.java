// Stand-in for the OneDrive SDK for Android 1.x (not served), under the names the app calls it.
// ChunkedUploadSessionDescriptor.
package com.onedrive.sdk.extensions;

public class c_2 {
}
