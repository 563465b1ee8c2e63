// Stand-in for the OneDrive SDK for Android 1.x (not served), under the names the app calls it.
// The root's IItemRequestBuilder: d(path) = getItemWithPath, c(descriptor) = getCreateSession.
package com.onedrive.sdk.extensions;

public class a0_2 extends b3.x0_2 {

    a0_2(LocalDrive drive, String id) {
        super(drive, id);
    }

    public a0_2 d(String path) {
        return new a0_2(drive, e(path).getId());
    }

    public SessionBuilder c(c_2 descriptor) {
        return new SessionBuilder();
    }

    public class SessionBuilder {
        public SessionRequest a() {
            return new SessionRequest();
        }
    }

    /** post(): a session that uploads to this builder's path. */
    public class SessionRequest {
        public UploadSession c() {
            return new UploadSession(drive, drive.file(id));
        }
    }
}
