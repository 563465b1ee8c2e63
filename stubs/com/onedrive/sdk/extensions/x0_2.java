// Stand-in for the OneDrive SDK for Android 1.x (not served), under the names the app calls it.
// A request type the app only names; never built.
package com.onedrive.sdk.extensions;

public class x0_2 {
}
