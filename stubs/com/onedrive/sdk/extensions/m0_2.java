// Stand-in for the OneDrive SDK for Android 1.x (not served), under the names the app calls it.
// Item.
package com.onedrive.sdk.extensions;

public class m0_2 extends b3.o_2 {
}
