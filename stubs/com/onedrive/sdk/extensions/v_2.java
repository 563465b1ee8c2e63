// Stand-in for the OneDrive SDK for Android 1.x (not served), under the names the app calls it.
// IDriveRequestBuilder: a = buildRequest (the drive itself), g(id) = getItems(id), getRoot.
package com.onedrive.sdk.extensions;

public class v_2 {

    final LocalDrive drive;

    v_2(LocalDrive drive) {
        this.drive = drive;
    }

    public DriveRequest a() {
        return new DriveRequest();
    }

    public b3.x0_2 g(String id) {
        return new b3.x0_2(drive, id);
    }

    public a0_2 getRoot() {
        return new a0_2(drive, "/");
    }

    /** IDriveRequest: i(callback) = get(callback); as in the SDK, the callback runs on the main thread. */
    public class DriveRequest {
        public void i(a3.f_2 callback) {
            j_2 result = new j_2();
            result.id = "stand-in";
            result.total = drive.getRoot().getTotalSpace();
            result.used = result.total - drive.getRoot().getUsableSpace();
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.c(result));
        }
    }
}
