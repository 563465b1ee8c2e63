// Stand-in for the OneDrive SDK for Android 1.x (not served), under the names the app calls it.
// ItemReference: a = id of the referenced (parent) item, path = "/drive/root:" + its folder path;
// the root's own reference has neither.
package com.onedrive.sdk.extensions;

public class q0_2 {
    public String a;
    public String path;
}
