// Stand-in for the OneDrive SDK for Android 1.x (not served), under the names the app calls it.
// UploadSession: where a chunked upload goes.
package com.onedrive.sdk.extensions;

import java.io.File;

public class UploadSession {

    final LocalDrive drive;
    final File target;

    UploadSession(LocalDrive drive, File target) {
        this.drive = drive;
        this.target = target;
    }

    public LocalDrive getDrive() {
        return drive;
    }

    public File getTarget() {
        return target;
    }

    public m0_2 toItem() {
        return drive.item(target, false);
    }
}
