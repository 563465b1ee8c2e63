// Stand-in for the OneDrive SDK for Android 1.x (not served), under the names the app calls it.
// IItemRequest with an expand option: its get() includes children and thumbnails.
package com.onedrive.sdk.extensions;

public class z_2 extends b3.w0_2 {

    public z_2(LocalDrive drive, String id) {
        super(drive, id);
    }

    @Override
    public m0_2 get() {
        return drive.item(drive.existing(id), true);
    }
}
